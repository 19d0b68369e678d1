/*
 * A Bluetooth test screen that asks the device for its file list, collects the reply fragments,
 * and shows the decoded list in a RecyclerView. sendStartReadCmd clears the shared buffer and
 * counters and sends the request. The registered listener then appends each fragment's payload to
 * dataBuffer and, on the end marker, hands the joined bytes to parseZipPacket. That method checks
 * a 16-byte header, keeps its CRC in headerCrc, and passes the body to parseFileList, which
 * decompresses the JSON and fills the list. onCrcCheck later sends headerCrc back to the device
 * and shows the device's status.
 */
package com.jieli.test;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jieli.aimate.R;
import com.jieli.aimate.bean.FileList;
import com.jieli.aimate.bean.FileListItem;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

public class FileTransTestActivity extends BaseActivity {

    @BindView(R.id.rc_file_trans_test)
    public RecyclerView rcFileTransTest;

    /**
     * Set just before the request is sent; the end-of-data log subtracts it to report the elapsed
     * milliseconds.
     */
    public long startTime;
    /**
     * Only incremented when a reply is rejected, so it counts bad packets since the last request.
     */
    public int packetCount;
    /**
     * Payload bytes from every fragment since the last request, in arrival order; boxed bytes are
     * copied into an array only when the end marker arrives.
     */
    public final List<Byte> dataBuffer = new ArrayList<>();

    public final BluetoothEventCallbackImpl eventListener = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);

        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase response) {
            super.onDeviceCommand(device, response);
            // Only custom commands with id 255 are handled; the cast below relies on that id.
            if (255 == response.getId()) {
                CustomCmd customCmd = (CustomCmd) response;
                if (customCmd.getParam() == null || customCmd.getParam().getData() == null) {
                    Logcat.e("sen", "param or data is null-->" + (++packetCount) + "\tlen=" + receivedLength);
                    return;
                }
                byte[] data = customCmd.getParam().getData();
                // The payload must be at least 4 bytes and carry CODE_FILE_SYS in its third byte;
                // the fourth byte then selects fragment or end.
                if (data.length < 4 || data[2] != CODE_FILE_SYS) {
                    Logcat.e("sen", "param or data is less than 4-->" + (++packetCount));
                    return;
                }
                if (data[3] == 1) {//文件数据片段
                    // Bytes 0 to 3 are the packet header, so only bytes from index 4 on belong to
                    // the file data; a 20-byte packet adds 16 to receivedLength.
                    for (int i = 4; i < data.length; i++) {
                        dataBuffer.add(data[i]);
                    }
                    receivedLength += data.length - 4;
                    BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rcFileTransTest.getAdapter();
                    FileListItem item = new FileListItem();
                    item.setName("receive file data-->" + receivedLength);
                    if (adapter != null) adapter.addData(item);
                } else if (data[3] == 2) {//数据接收结束
                    // The buffer is not cleared here, so a second end marker without a new request
                    // would parse the same bytes again.
                    byte[] dd = new byte[dataBuffer.size()];
                    for (int i = 0; i < dd.length; i++) {
                        dd[i] = dataBuffer.get(i);
                    }
                    parseZipPacket(dd);
                    Logcat.e("sen", "stopreceive file data-->" + receivedLength + "\ttake time-->" + (new Date().getTime() - startTime));

                }

                // For type 2 commands the data is cleared before the command is passed to
                // tryToResponse.
                if (customCmd.getType() == 2) {
                    customCmd.getParam().setData(null);
                    BluetoothClient.getInstance().tryToResponse(customCmd);
                }
            }
        }
    };


    private static final int CODE_FILE_SYS = 0x18;
    /**
     * Running count of payload bytes stored in dataBuffer, reset by sendStartReadCmd.
     */
    public int receivedLength = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_trans_test);
        ButterKnife.bind(this);
        rcFileTransTest.setLayoutManager(new LinearLayoutManager(this));
        rcFileTransTest.setAdapter(new MyAdapter());
        // The adapter is set before the listener is registered, so incoming fragments can always
        // find it.
        BluetoothClient.getInstance().registerEventListener(eventListener);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the activity is torn down so callbacks stop touching the destroyed
        // views.
        BluetoothClient.getInstance().unregisterEventListener(eventListener);
        super.onDestroy();
    }

    @OnClick({R.id.btn_start_read_file})
    public void startReadCmd() {
        sendStartReadCmd();
    }

    @OnClick({R.id.btn_unzip})
    public void unzip() {
        // Reads json3.zip from the external storage root and runs it through the same parsing path
        // as received data, without any Bluetooth traffic.
        String path = Environment.getExternalStorageDirectory().getPath();
        byte[] data = FileUtil.getBytes(path + File.separator + "json3.zip");
        parseZipPacket(data);
    }

    public final void parseFileList(byte[] data) {
        try {
            byte[] bytes = FileUtil.uncompress(data);//解压数据
            // Decoded with the platform default charset.
            String json = (new String(bytes));
            Logcat.e("sen", " src2: " + CHexConver.byte2HexStr(data, data.length));
            // The decompressed text is treated as a bare value and wrapped under a "root" key so
            // Gson can map it onto FileList.
            json = "{\"root\":" + json + "}";
            Logcat.e("sen", "decompressForZip utf-8 : " + json);
            Gson gson = new Gson();
            FileList fl = gson.fromJson(json, FileList.class);
            Logcat.e("sen", " file list  ---> : " + fl.toString());
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rcFileTransTest.getAdapter();
            if (adapter != null) adapter.setNewData(fl.getRoot());
        } catch (IOException e) {
            e.printStackTrace();
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rcFileTransTest.getAdapter();
            FileListItem item = new FileListItem();
            item.setName("file list decompress failed");
            if (adapter != null) {
                adapter.getData().clear();
                adapter.addData(item);
            }
        }
    }

    /**
     * 发送文件列表获取请求命令
     */
    public final void sendStartReadCmd() {
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rcFileTransTest.getAdapter();
        // Old rows, buffer, counters and start time are all reset before sending, so fragments
        // from this request are not mixed with earlier ones.
        if (adapter != null) adapter.getData().clear();
        packetCount = 0;
        startTime = new Date().getTime();
        // Same first three bytes as the CRC check in onCrcCheck; only the fourth byte differs (0
        // here, 3 there).
        byte[] param = new byte[4];
        param[0] = 0x00;
        param[1] = 0x01;
        param[2] = CODE_FILE_SYS;
        param[3] = 0x00;
        CommandBase cmd = CommandBuilder.buildCustomCmd(param);
        dataBuffer.clear();
        receivedLength = 0;
        BluetoothClient.getInstance().sendCommandAsync(cmd, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                Logcat.e("sen", "------sendStartReadCmd---" + cmd.toString());
            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }

    /**
     * Big-endian value of the first two header bytes of the last packet that reached
     * parseZipPacket; onCrcCheck sends it back to the device.
     */
    public int headerCrc;

    /**
     * 解析带zip的数据包
     *
     * @param data 接收到的数据
     */
    public final void parseZipPacket(byte[] data) {
        Logcat.i("sen", " data len--> " + data.length);
        // Anything shorter than the 16-byte header is ignored.
        if (data.length < 16) {
            return;
        }
        // The sum of all bytes after the CRC is only logged, truncated to 16 bits; it is not
        // compared with crc.
        int temp = 0;
        for (int i = 2; i < data.length; i++) {
            temp += (data[i] & 0xff);
        }
        Logcat.i("sen", " temp--> " + (temp & 0xffff));
        // Header layout: bytes 0-1 CRC high byte first, byte 2 version, byte 3 zip flag, bytes 4-7
        // body length, bytes 8-15 timestamp in milliseconds; the body starts at byte 16.
        int crc = (data[0] & 0xff) << 8 | (data[1] & 0xff);
        headerCrc = crc;
        long version = data[2];
        long flag_zip = ((long) data[3]);
        long len = 0;

        byte[] temp2 = new byte[4];
        System.arraycopy(data, 4, temp2, 0, 4);
        len = CHexConver.bytesToInt(temp2);

        byte[] temp3 = new byte[8];
        System.arraycopy(data, 8, temp3, 0, 8);
        long timestamp = bytes2Long(temp3);
        Logcat.e("sen", " crc--> " + crc + "\tlen=" + len + "\tzip=" + flag_zip + "\tver=" + version + "\ttime=" + new Date(timestamp).toString());
        byte[] byte_data = new byte[data.length - 16];
        // The declared length must equal the bytes after the header; for example, a 116-byte
        // packet needs len 100, otherwise nothing is parsed.
        if (byte_data.length != len) {
            JL_Log.e("sen", " data len is error ");
            return;
        }
        System.arraycopy(data, 16, byte_data, 0, byte_data.length);
        parseFileList(byte_data);
    }

    /**
     * Reads the first 8 bytes as a big-endian unsigned value, shifting in one byte at a time;
     * {0,0,0,0,0,0,1,2} gives 258.
     */
    public static long bytes2Long(byte[] b) {
        long temp;
        long res = 0;
        for (int i = 0; i < 8; i++) {
            res <<= 8;
            temp = b[i] & 0xff;
            res |= temp;
        }
        return res;
    }

    @OnClick({R.id.btn_src_check})
    public void onCrcCheck() {
        byte[] param = new byte[6];
        param[0] = 0x00;
        param[1] = 0x01;
        param[2] = 0x18;
        param[3] = 0x03;
        // headerCrc is sent high byte first; 0x1234 becomes 0x12, 0x34.
        param[4] = (byte) ((headerCrc >> 8) & 0xff);
        param[5] = (byte) (headerCrc & 0xff);
        CommandBase cmd = CommandBuilder.buildCustomCmd(param);
        // Sent directly through JL_BluetoothManager with 3000 as the timeout argument, not through
        // BluetoothClient as the file request is.
        JL_BluetoothManager.getInstance(ContextUtil.getContext()).sendCommandAsync(cmd, 3000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                Logcat.e("sen", "------sendStartReadCmd---" + cmd.toString());
                BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rcFileTransTest.getAdapter();
                if (adapter != null) adapter.getData().clear();
                FileListItem item = new FileListItem();
                // Statuses 0 to 3 each get a message; any other status still adds a row, but with
                // no name set.
                if (cmd.getStatus() == 0) {
                    item.setName("crc 缓存校验成功，不需要重新读取");
                } else if (cmd.getStatus() == 1) {
                    item.setName("crc 缓存校验失败，需要重新读取");
                } else if (cmd.getStatus() == 2) {
                    item.setName("crc 缓存校验失败，列表文件读取失败");
                } else if (cmd.getStatus() == 3) {
                    item.setName("crc 缓存校验失败，设备忙");
                }
                if (adapter != null) adapter.addData(item);
            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }

    /**
     * One text row per item, showing the item's name in the stock single-line layout.
     */
    private class MyAdapter extends BaseRecyclerAdapter<FileListItem, RecyclerViewHolder> {

        public MyAdapter() {
            super(android.R.layout.simple_list_item_1, new ArrayList<FileListItem>());
        }

        @Override
        public void convert(RecyclerViewHolder holder, FileListItem item) {
            holder.setText(android.R.id.text1, item.getName());
        }
    }
}
