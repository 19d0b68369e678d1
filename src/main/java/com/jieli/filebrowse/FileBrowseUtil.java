package com.jieli.filebrowse;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.filebrowse.bean.PathData;

import java.util.List;

/**
 * Path requests as device commands.
 */
public class FileBrowseUtil {
    /** Opcodes of the browse request and of the lyric request. */
    public static final int OP_START_FILE_BROWSE = 12;
    public static final int OP_START_LRC_GET = 15;

    /**
     * The path request as a command: [type, readNum, startIndex (2 bytes), devHandler (4 bytes),
     * path count, each cluster (4 bytes)], big-endian.
     */
    public static CommandBase buildPathDataCmd(final PathData pathData) {
        return new CommandWithParam<>(OP_START_FILE_BROWSE, "StartFileBrowseCmd", new BaseParameter() {
            @Override
            public byte[] getParamData() {
                List<Integer> path = pathData.getPath();
                int count = path == null ? 0 : path.size();
                byte[] data = new byte[9 + 4 * count];
                data[0] = pathData.getType();
                data[1] = pathData.getReadNum();
                data[2] = (byte) (pathData.getStartIndex() >> 8);
                data[3] = (byte) pathData.getStartIndex();
                putInt(data, 4, pathData.getDevHandler());
                data[8] = (byte) count;
                for (int i = 0; i < count; i++) putInt(data, 9 + 4 * i, path.get(i));
                return data;
            }
        });
    }

    /**
     * The path request as the frame bytes written to the device.
     */
    public static byte[] coverPathDataToCmd(PathData pathData) {
        CommandBase command = buildPathDataCmd(pathData);
        command.setOpCodeSn(BluetoothUtil.autoIncSN());
        return ParseHelper.packSendBasePacket(ParseHelper.convert2BasePacket(command, 1));
    }

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }
}
