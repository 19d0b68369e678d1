/*
 * Converts between byte buffers and beans. Attributes are packed to, and parsed from, back-to-back
 * LTV records. A storage-list buffer parses into SDCardBean entries. Both parsers move a position
 * through the buffer and stop at the first record that would read past its end, returning the
 * records already complete.
 */
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.filebrowse.bean.SDCardBean;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage list (public attribute 2): records [index, type (0 SD, 1 USB, 3 line-in), devHandler
 * (int32), name length, name (UTF-8)].
 * <p>
 * LTV records: [length (type + value), type, value...]. Attributes and ADV settings use them.
 */
public class ParseDataUtil {
    public static byte[] packLTVPacket(int type, byte[] value) {
        int len = value == null ? 0 : value.length;
        byte[] out = new byte[len + 2];
        // The length byte counts the type byte plus the value. For example, a 3-byte value gives
        // [4, type, v0, v1, v2]. The count is cast to a byte, so the value must be at most 254
        // bytes for the length to hold.
        out[0] = (byte) (len + 1);
        out[1] = (byte) type;
        if (len > 0) System.arraycopy(value, 0, out, 2, len);
        return out;
    }

    public static byte[] packAttrBeans(List<AttrBean> attrs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (attrs != null) {
            for (AttrBean attr : attrs) {
                // Records are written in list order with nothing between them; a null list gives
                // an empty array.
                byte[] ltv = packLTVPacket(attr.getType(), attr.getAttrData());
                out.write(ltv, 0, ltv.length);
            }
        }
        return out.toByteArray();
    }

    /** Reads LTV records from offset on; a record running past the end ends the list. */
    public static List<AttrBean> parseAttrBeans(byte[] data, int offset) {
        List<AttrBean> list = new ArrayList<>();
        int pos = offset;
        // The check pos + 1 < length ensures that both the length byte and the type byte exist.
        while (data != null && pos + 1 < data.length) {
            int len = data[pos] & 0xff;
            // A zero length would make no progress, and a length past the end means truncated
            // data, so either one ends parsing. For example, [3, 5, 0xA, 0xB] at offset 0 gives
            // len 3, type 5 and value [0xA, 0xB]; pos then becomes 4 and the loop stops.
            if (len < 1 || pos + 1 + len > data.length) break;
            byte[] value = new byte[len - 1];
            System.arraycopy(data, pos + 2, value, 0, value.length);
            list.add(new AttrBean(data[pos + 1], value));
            pos += 1 + len;
        }
        return list;
    }

    public static List<SDCardBean> coverAttrBeanDataToSdCardBean(byte[] data) {
        List<SDCardBean> list = new ArrayList<>();
        int pos = 0;
        while (data != null && pos + 7 <= data.length) {
            // Each record has a fixed 7-byte head: index, type, four devHandler bytes, and the
            // name length at pos + 6.
            int nameLen = data[pos + 6] & 0xff;
            if (pos + 7 + nameLen > data.length) break;
            SDCardBean bean = new SDCardBean();
            bean.setIndex(data[pos] & 0xff);
            bean.setType(data[pos + 1] & 0xff);
            bean.setDevHandler(CHexConver.bytesToInt(new byte[]{data[pos + 2], data[pos + 3], data[pos + 4], data[pos + 5]}));
            bean.setName(new String(data, pos + 7, nameLen, Charset.forName("UTF-8")));
            list.add(bean);
            // For example, a name length of 3 makes a 10-byte record, so the next record starts 10
            // bytes on.
            pos += 7 + nameLen;
        }
        return list;
    }
}
