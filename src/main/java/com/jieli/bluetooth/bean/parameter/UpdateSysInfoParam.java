/*
 * Builds and reads a payload made of one function byte followed by packed attributes. getParamData
 * packs attrBeanList through ParseDataUtil and puts function in front of it. parseParamData does
 * the reverse: it takes the function from byte 0 and the attributes from offset 1.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A function and its attributes: [function, LTV attrs...]. Used by the device push (9) and by
 * the set-sys-info command.
 */
public class UpdateSysInfoParam extends BaseParameter {
    public byte function;
    public List<AttrBean> attrBeanList = new ArrayList<>();

    public UpdateSysInfoParam() {
    }

    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        this.function = function;
        // Keeps the caller's list reference, so later changes to that list show up in the next
        // getParamData.
        this.attrBeanList = attrBeanList;
    }

    public byte getFunction() {
        return function;
    }

    public List<AttrBean> getAttrBeanList() {
        return attrBeanList;
    }

    @Override
    public byte[] getParamData() {
        byte[] attrs = ParseDataUtil.packAttrBeans(attrBeanList);
        // One extra byte holds the function; for example, 5 packed attribute bytes give a 6-byte
        // payload with the attributes at indexes 1 to 5.
        byte[] data = new byte[attrs.length + 1];
        data[0] = function;
        System.arraycopy(attrs, 0, data, 1, attrs.length);
        return data;
    }

    @Override
    public void parseParamData(byte[] data) {
        // Null or empty data leaves both fields as they were, so a reused instance keeps its
        // previous function and list.
        if (data != null && data.length > 0) {
            function = data[0];
            attrBeanList = ParseDataUtil.parseAttrBeans(data, 1);
        }
    }
}
