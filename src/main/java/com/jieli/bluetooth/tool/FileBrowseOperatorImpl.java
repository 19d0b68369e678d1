/*
 * Builds the command from the PathData with FileBrowseUtil, sends it asynchronously with a 3000 ms
 * timeout, and returns without waiting: true means sent, not answered. Only type 0 requests report
 * failure back to FileBrowseManager; for other types, both error paths stay silent.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.interfaces.FileBrowseOperator;

/**
 * Sends FileBrowseManager's path requests through the Bluetooth manager. A refused folder read is
 * reported as a failed read; the entries themselves come as file data.
 */
public class FileBrowseOperatorImpl implements FileBrowseOperator {

    @Override
    public boolean sendPathDataCmd(final PathData pathData) {
        JL_BluetoothManager manager = JL_BluetoothManager.getInstance(null);
        // With no connected device, nothing is sent and false is returned.
        if (manager.getConnectedDevice() == null) return false;
        manager.sendCommandAsync(FileBrowseUtil.buildPathDataCmd(pathData), 3000, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                // The non-zero status becomes the failure reason, cut to a byte.
                if (cmd.getStatus() != 0 && pathData.getType() == 0) {
                    FileBrowseManager.getInstance().onFileReadFailed((byte) cmd.getStatus());
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                if (pathData.getType() == 0) {
                    // A timeout or a failed write is reported as reason 3, whatever the
                    // BaseError's own code.
                    FileBrowseManager.getInstance().onFileReadFailed((byte) 3);
                }
            }
        });
        return true;
    }
}
