package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.interfaces.lrc.LrcReadOperator;

/**
 * Asks the device, through the Bluetooth manager, for the lyrics of the song it plays; they come
 * as lyric data. A refusal fails the read with the reply's status.
 */
public class LrcReadOperatorImpl implements LrcReadOperator {

    @Override
    public boolean sendLrcReadCmd() {
        JL_BluetoothManager manager = JL_BluetoothManager.getInstance(null);
        if (manager.getConnectedDevice() == null) return false;
        manager.sendCommandAsync(new CommandBase(FileBrowseUtil.OP_START_LRC_GET, "StartLrcGetCmd"), 3000,
                new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase cmd) {
                        if (cmd.getStatus() != 0) FileBrowseManager.getInstance().onLrcReadFailed(cmd.getStatus());
                    }

                    @Override
                    public void onErrCode(BaseError error) {
                        FileBrowseManager.getInstance().onLrcReadFailed(3);
                    }
                });
        return true;
    }
}
