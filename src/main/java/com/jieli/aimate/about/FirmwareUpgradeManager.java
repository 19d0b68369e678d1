/*
 * Drives a firmware upgrade over the connected Bluetooth link as a chain of commands, each sent
 * only after the previous one answers. startOTA loads the whole file into memory and sends the
 * inquiry. Each response or error is moved to the main handler, where onResponse picks the next
 * command from the id of the answered one and moves offset through the file. The isOTA, cancel and
 * rebooting flags, shared with the connection listener, decide whether a response still matters,
 * whether to abort, and whether a drop counts as success.
 */
package com.jieli.aimate.about;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 固件升级
 * <p>
 * Sends the upgrade file (app files dir: upgrade/update.ufw) to the connected device:
 * 226 inquire (file header, the device checks it fits), 227 enter update mode (file length),
 * 228 blocks (offset u32 + data), 229 exit update mode (CRC16 of the file, the device checks it),
 * 231 reboot (the device leaves and comes back with the new firmware).
 */
public class FirmwareUpgradeManager {
    private static final String TAG = "FirmwareUpgradeManager";
    public static final String UPGRADE_FILE = "upgrade" + File.separator + "update.ufw";
    private static final int HEADER_SIZE = 32;
    private static final int BLOCK_SIZE = 256;
    private static final int TIMEOUT_MS = 5000;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile FirmwareUpgradeManager instance;

    private IUpgradeCallback callback;
    private byte[] file;
    /**
     * Bytes already sent. sendNextBlock advances it before the block is answered, so progress
     * taken on that answer covers the block just confirmed.
     */
    private int offset;
    private boolean isOTA;
    private boolean cancel;
    private boolean rebooting;
    private long startTime;

    public static FirmwareUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (FirmwareUpgradeManager.class) {
                if (instance == null) {
                    instance = new FirmwareUpgradeManager();
                }
            }
        }
        return instance;
    }

    public boolean isOTA() {
        return isOTA;
    }

    /**
     * @return seconds since the upgrade started
     */
    public long getTotalTime() {
        // Zero before any upgrade has started; for example, 95 500 ms elapsed gives 95 s, with the
        // remainder dropped.
        return startTime == 0 ? 0 : (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public void resetTotalTime() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void startOTA(IUpgradeCallback callback) {
        // A second start while one is running is ignored, and its callback is not stored.
        if (isOTA) return;
        this.callback = callback;
        if (BluetoothClient.getInstance().getConnectedDevice() == null) {
            callback.onError(new BaseError(4, 16385, "device is not connected"));
            return;
        }
        try {
            // The file is read whole into memory; a missing or empty file ends here, before any
            // flag is set or listener registered.
            file = readFile(new File(ContextUtil.getContext().getExternalFilesDir(null), UPGRADE_FILE));
        } catch (IOException e) {
            callback.onError(new BaseError(4, 16385, "no upgrade file: " + e.getMessage()));
            return;
        }
        isOTA = true;
        cancel = false;
        rebooting = false;
        offset = 0;
        resetTotalTime();
        // Registered before the first command so a drop during the upgrade is seen; finish
        // unregisters it.
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        callback.onStartOTA();
        // The inquiry carries the first 32 bytes, or the whole file when it is shorter.
        byte[] header = new byte[Math.min(HEADER_SIZE, file.length)];
        System.arraycopy(file, 0, header, 0, header.length);
        send(new InquireUpdateCmd(new CustomCommonParam(header)));
    }

    public void cancelOTA() {
        // Only sets a flag; the abort happens when the next response arrives in onResponse.
        if (isOTA) cancel = true;
    }

    private void send(CommandBase cmd) {
        BluetoothClient.getInstance().sendCommandAsync(cmd, TIMEOUT_MS, commandCallback);
    }

    private static CommandBase command(int id, String name, byte[] data) {
        return new CommandWithParam<>(id, name, new CustomCommonParam(data));
    }

    private void sendNextBlock() {
        // The last block may be short; for example, a 600-byte file goes out as 256, 256 and 88
        // bytes at offsets 0, 256 and 512.
        int len = Math.min(BLOCK_SIZE, file.length - offset);
        byte[] data = new byte[4 + len];
        System.arraycopy(CHexConver.intToBytes(offset), 0, data, 0, 4);
        System.arraycopy(file, offset, data, 4, len);
        offset += len;
        send(command(228, "UpdateBlockCmd", data));
    }

    private final CommandCallback commandCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(final CommandBase cmd) {
            // Answers are handled on the main handler, so the response steps run one after another
            // there rather than on the thread that delivered them.
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onResponse(cmd);
                }
            });
        }

        @Override
        public void onErrCode(final BaseError error) {
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // An error that arrives after the upgrade has ended, by cancel or disconnect,
                    // is ignored.
                    if (!isOTA) return;
                    finish();
                    if (callback != null) callback.onError(error);
                }
            });
        }
    };

    private void onResponse(CommandBase cmd) {
        // Late answers after finish, such as the answer to the exit command sent on cancel, stop
        // here.
        if (!isOTA) return;
        JL_Log.i(TAG, "ota response : " + cmd);
        // Any non-zero status fails the upgrade, and so does an inquiry answer with no response or
        // with a non-zero can-update flag.
        if (cmd.getStatus() != 0 || (cmd instanceof InquireUpdateCmd
                && (((InquireUpdateCmd) cmd).getResponse() == null || ((InquireUpdateCmd) cmd).getResponse().getCanUpdateFlag() != 0))) {
            finish();
            callback.onError(new BaseError(4, 16385, "device refused " + cmd.getName()));
            return;
        }
        // Once the exit or reboot step has been answered, cancel no longer applies and the upgrade
        // runs to its end.
        if (cancel && cmd.getId() != 229 && cmd.getId() != 231) {
            // leaving update mode without the check value makes the device drop what it took in
            finish();
            send(command(229, "ExitUpdateModeCmd", new byte[0]));
            callback.onCancelOTA();
            return;
        }
        switch (cmd.getId()) {
            case 226:
                send(command(227, "EnterUpdateModeCmd", CHexConver.intToBytes(file.length)));
                break;
            case 227:
            case 228:
                // Percentage of bytes sent; for example, 512 of 1 024 bytes gives 50.0.
                if (cmd.getId() == 228) callback.onProgress(offset * 100f / file.length);
                // 227 and 228 share this step: after entering update mode, and after each block,
                // the next block is sent until offset reaches the file length, and then the exit
                // command carries the checksum.
                if (offset < file.length) {
                    sendNextBlock();
                } else {
                    int crc = crc16(file);
                    // The CRC goes out high byte first, so 0x29B1 is sent as 0x29, 0xB1.
                    send(command(229, "ExitUpdateModeCmd", new byte[]{(byte) (crc >> 8), (byte) crc}));
                }
                break;
            case 229:
                // Set before the reboot command is sent, so any disconnect from here on is treated
                // as success.
                rebooting = true;
                send(command(231, "RebootDeviceCmd", new byte[0]));
                break;
            case 231:
                finish();
                callback.onStopOTA();
                break;
        }
    }

    private void finish() {
        isOTA = false;
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
    }

    private final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (isOTA && (status == 0 || status == 2)) {
                finish();
                // the device leaves to reboot, often before its answer to the reboot command
                if (rebooting) {
                    callback.onStopOTA();
                } else {
                    callback.onError(new BaseError(4, 0xff01, "device disconnected during the upgrade"));
                }
            }
        }
    };

    private static byte[] readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            if (out.size() == 0) throw new IOException("empty file");
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * CRC-16/CCITT (poly 0x1021, init 0xFFFF).
     */
    public static int crc16(byte[] data) {
        // For example, the ASCII text 123456789 gives 0x29B1.
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                // Each byte shifts through 8 rounds, with the polynomial fed back whenever bit 15
                // falls out. Bits above 16 build up in the int but never reach the lower bits, and
                // the final mask cuts them off.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
