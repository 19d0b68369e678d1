/*
 * Shows a list of device settings built from the advertising info read from the connected
 * Bluetooth device, and lets the user rename the device or open sub-screens for single entries.
 * updateDataFromDevice sends an async query, and its callback turns the response into rows via
 * buildSettingsItems and hands them to updateAdapter, which creates the adapter once and replaces
 * its data afterwards. Row clicks go by name to the rename dialog or the LED screen, otherwise by
 * item code to a sub-settings screen. Results from those screens come back through
 * onActivityResult, which either patches one row in place or reloads everything from the device.
 */
package com.jieli.ac693x.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jieli.ac693x.settings.model.DeviceSettingsItem;
import com.jieli.ac693x.util.UIHelper;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.InputTextDialog;
import com.jieli.aimate.utils.ProductUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.command.SetADVInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.parameter.SetADVInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.SetADVResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;
import com.jieli.component.utils.ToastUtil;
import com.jieli.component.utils.ValueUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class DeviceSettingsActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public DeviceSettingsAdapter adapter;
    public InputTextDialog inputDialog;
    /**
     * Last successful query response; replaced on each reload and null until the first one
     * arrives.
     */
    public ADVInfoResponse advInfoResponse;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6537 matches the request code used when opening a sub-settings screen from
        // itemClickListener; resultCode is not checked for either request code.
        if (requestCode == 6537) {
            if (null != data) {
                // With returned data only the edited row is patched; a missing bundle or item is
                // ignored rather than triggering a reload.
                Bundle bundle = data.getBundleExtra("fragment_bundle");
                if (null != bundle) {
                    DeviceSettingsItem item = bundle.getParcelable("device_settings");
                    if (null != item) applyItemChange(item);
                }
            } else {
                // No data at all, for example after backing out of the sub-screen, falls back to a
                // full reload from the device.
                updateDataFromDevice();
            }
        } else if (requestCode == 6538) {
            // 6538 is the code passed when opening the LED settings screen; its result always
            // triggers a full reload.
            updateDataFromDevice();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        initViews();
        updateDataFromDevice();
    }

    @Override
    public void onDestroy() {
        dismissInputDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dismisses only if showing, then drops the reference so showInputDialog builds a new dialog
     * next time; calling it again does nothing.
     */
    public final void dismissInputDialog() {
        if (null != inputDialog) {
            if (inputDialog.isShow()) inputDialog.dismiss();
            inputDialog = null;
        }
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.device_settings_content_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The back button reports RESULT_OK to the caller before closing.
        UIHelper.updateTopBar(this, getString(R.string.device_settings), R.mipmap.ic_back, v -> {
            setResult(RESULT_OK);
            finish();
        }, -1, null);
    }

    public final void updateDataFromDevice(){
        // The callback acts only on status 0; any other status changes nothing, and an error code
        // only writes a log line, so the current list stays as it was.
        BluetoothClient.getInstance().sendCommandAsync(new GetADVInfoCmd(new GetADVInfoParam(-1)), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                if (commandBase.getStatus() == 0) {
                    GetADVInfoCmd getADVInfoCmd = (GetADVInfoCmd) commandBase;
                    JL_Log.e(TAG, "updateDataFromDevice :: onCommandResponse = " + getADVInfoCmd);
                    advInfoResponse = (ADVInfoResponse) getADVInfoCmd.getResponse();
                    List<DeviceSettingsItem> list = buildSettingsItems(advInfoResponse);
                    // false means replace rather than append, so repeated reloads do not duplicate
                    // rows.
                    updateAdapter(list, false);
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {
                JL_Log.e(TAG, "updateDataFromDevice :: onErrCode = " + baseError);
            }
        });
    }

    /**
     * Needs initViews to have run first so recyclerView is set. A null list, which
     * buildSettingsItems returns for a null response, becomes an empty list and forces replace
     * mode, clearing the rows. The adapter is created only on the first call, with the click
     * listener attached; later calls reuse it and either append or replace its data. setAdapter
     * runs every time, rebinding the view even when the adapter already existed.
     */
    public final void updateAdapter(List<DeviceSettingsItem> list, boolean isAddItem) {
        if (null == list) {
            list = new ArrayList<>();
            isAddItem = false;
        }
        if (null == adapter) {
            adapter = new DeviceSettingsAdapter(list);
            adapter.setOnItemClickListener(itemClickListener);
        } else {
            if (isAddItem) {
                adapter.addData(list);
            } else {
                adapter.setNewData(list);
            }
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Finds the first row whose name equals the returned item's name, copies the edit into it, and
     * redraws the list only if something changed. For code 2 the row's action is updated only when
     * the key names match; a null action on either side moves on to the next row with that name.
     * For codes 3, 4 and 5 the display value and its numeric code are copied across. Any other
     * code changes nothing.
     */
    public final void applyItemChange(DeviceSettingsItem item) {
        if (null == adapter || null == item) return;
        DeviceSettingsItem.ActionItem actionItem = item.getAction();
        boolean isChanged = false;
        for (DeviceSettingsItem dsItem : adapter.getData()) {
            if (dsItem.getName().equals(item.getName())) {
                switch (item.getCode()) {
                    case 2: {
                        DeviceSettingsItem.ActionItem ai = dsItem.getAction();
                        if (null == actionItem || null == ai) continue;
                        if (actionItem.getKeyName().equals(ai.getKeyName())) {
                            ai.setActionCode(actionItem.getActionCode());
                            ai.setAction(actionItem.getAction());
                            isChanged = true;
                            break;
                        }
                    }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        dsItem.setValue(item.getValue());
                        dsItem.setValueCode(item.getValueCode());
                        isChanged = true;
                        break;
                }
                // Stops after the first update, so later rows with the same name are left alone.
                if (isChanged) break;
            }
        }

        if (isChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the dialog once and reuses it while the reference is kept; content is passed in only
     * when the dialog is first built.
     */
    public final void showInputDialog(String content){
        if(null == inputDialog){
            inputDialog = new InputTextDialog.Builder()
                    .setWidth(0.9f)
                    .setCancelable(false)
                    .setTitle(getString(R.string.named))
                    .setInputText(content)
                    .setLeftText(getString(R.string.cancel))
                    .setLeftColor(getResources().getColor(R.color.text_settings_value))
                    .setRightText(getString(R.string.confirm))
                    .setRightColor(getResources().getColor(R.color.main_color_blue))
                    .setOnInputTextListener(inputTextListener)
                    .create();
        }
        inputDialog.updateEditText();
        inputDialog.updateDialog();
        // Shows it only if not already visible and the activity is not finishing, so no fragment
        // transaction runs on a closing activity.
        if(!inputDialog.isShow() && !isFinishing()) inputDialog.show(getSupportFragmentManager(), "input_text_dialog");
    }

    /**
     * Matches a click by display name first, comparing against localized strings, so the name, LED
     * and firmware rows never reach the code switch. Other rows open the sub-settings screen only
     * for codes 2, 4 and 5, passing the clicked item under the same key onActivityResult reads
     * back; any other code does nothing.
     */
    public BaseRecyclerAdapter.ItemClickListener itemClickListener = (rvAdapter, view, position) -> {
        if (adapter == null) return;
        DeviceSettingsItem item = adapter.getItem(position);
        if (null == item) return;
        String name = item.getName();
        if (getString(R.string.named).equals(name)) {
            showInputDialog(item.getValue());
        } else if (getString(R.string.led_settings).equals(name)) {
            LedSettingsActivity.startLedSettingsActivity(DeviceSettingsActivity.this, 6538, item);
        } else if(getString(R.string.firmware_update).equals(name)){
            // the firmware update item opens nothing here
        } else {
            switch (item.getCode()) {
                case 2:
                case 4:
                case 5: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device_settings", item);
                    SettingsSubActivity.startSubSettings(DeviceSettingsActivity.this, 6537, DeviceSettingsFragment.class.getSimpleName(), bundle);
                }
                break;
            }
        }
    };

    public InputTextDialog.OnInputTextListener inputTextListener = new InputTextDialog.OnInputTextListener() {
        @Override
        public void onDismiss() {
            dismissInputDialog();
        }

        @Override
        public void onInputText(String editStr) {

        }

        @Override
        public void onInputFinish(String inputStr) {
            JL_Log.e(TAG, "set name : " + inputStr);
            // Packs the typed name's bytes as one LTV entry tagged 1; getBytes uses the platform
            // default charset.
            byte[] ltvData = ParseDataUtil.packLTVPacket(1, inputStr.getBytes());
            BluetoothClient.getInstance().sendCommandAsync(new SetADVInfoCmd(new SetADVInfoParam(ltvData)), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase command) {
                    // Reloads only when both the command status and the response result are 0; a
                    // missing response counts as failure and shows the same toast.
                    if (command.getStatus() == 0) {
                        SetADVResponse response = ((SetADVInfoCmd) command).getResponse();
                        if (null != response && response.getResult() == 0) {
                            updateDataFromDevice();
                        } else {
                            // Same toast text as the error path below, also shown for a non-zero
                            // command status.
                            ToastUtil.showToastShort("\u8bbe\u7f6e\u8bbe\u5907\u540d\u5931\u8d25");
                        }
                    } else {
                        ToastUtil.showToastShort("\u8bbe\u7f6e\u8bbe\u5907\u540d\u5931\u8d25");
                    }
                }

                @Override
                public void onErrCode(BaseError baseError) {
                    JL_Log.e(TAG, "set device name failed. " + baseError);
                    ToastUtil.showToastShort("\u8bbe\u7f6e\u8bbe\u5907\u540d\u5931\u8d25");
                }
            });
            // Dismissed right after sending, without waiting for the reply; the outcome shows up
            // later as a reload or a toast.
            dismissInputDialog();
        }
    };

    /**
     * Returns null for a null response. Rows are added in a fixed order: name if present, work
     * mode and mic channel each only if greater than 0, LED settings if its list is non-null,
     * firmware update if ProductUtil reports it is needed. All use item type 0, and every row
     * after the name gets a 30 dp top margin. Example: name present, work mode 0, mic channel 2,
     * no LED list and no update needed give two rows, name then mic channel.
     */
    public final List<DeviceSettingsItem> buildSettingsItems(ADVInfoResponse response){
        if(null == response) return null;

        List<DeviceSettingsItem> list = new ArrayList<>();
        if (null != response.getDeviceName()) {
            DeviceSettingsItem item = new DeviceSettingsItem();
            item.setName(getString(R.string.named));
            item.setValue(response.getDeviceName());
            item.setShowIcon(true);
            item.setCode(1);
            item.setItemType(0);
            list.add(item);
        }

        DeviceSettingsItem defaultModeItem = new DeviceSettingsItem();
        int defaultMode = response.getWorkModel();

        if(defaultMode > 0) {
            defaultModeItem.setItemType(0);
            defaultModeItem.setShowIcon(true);
            defaultModeItem.setName(getString(R.string.work_mode));
            defaultModeItem.setMargins(new int[]{0, ValueUtil.dp2px(getApplicationContext(), 30), 0, 0});
            defaultModeItem.setCode(5);
            defaultModeItem.setValueCode(defaultMode);
            // The display text is looked up per product from vid, uid and pid, while the raw mode
            // number stays in valueCode for the sub-screen.
            defaultModeItem.setValue(ProductUtil.getWorkModeName(getApplicationContext(), response.getVid(), response.getUid(), response.getPid(), defaultMode));
            list.add(defaultModeItem);
        }

        DeviceSettingsItem defaultMicItem = new DeviceSettingsItem();
        int defaultMIC = response.getMicChannel();
        if(defaultMIC > 0) {
            defaultMicItem.setItemType(0);
            defaultMicItem.setShowIcon(true);
            defaultMicItem.setCode(4);
            defaultMicItem.setMargins(new int[]{0, ValueUtil.dp2px(getApplicationContext(), 30), 0, 0});
            defaultMicItem.setName(getString(R.string.mic_channel));
            defaultMicItem.setValueCode(defaultMIC);
            defaultMicItem.setValue(ProductUtil.getMicChannelName(getApplicationContext(), response.getVid(), response.getUid(), response.getPid(), defaultMIC));
            list.add(defaultMicItem);
        }

        if (null != response.getLedSettingsList()) {
            DeviceSettingsItem item = new DeviceSettingsItem();
            item.setItemType(0);
            item.setMargins(new int[]{0, ValueUtil.dp2px(getApplicationContext(), 30), 0, 0});
            item.setShowIcon(true);
            item.setCode(3);
            item.setName(getString(R.string.led_settings));
            list.add(item);
        }

        boolean needOTA = ProductUtil.isNeedOta(getApplicationContext(), response.getVid(), response.getUid(), response.getPid());
        if(needOTA){
            // No code is set here; clicks on this row are matched by name and open nothing.
            DeviceSettingsItem item = new DeviceSettingsItem();
            item.setItemType(0);
            item.setMargins(new int[]{0, ValueUtil.dp2px(getApplicationContext(), 30), 0, 0});
            item.setShowIcon(true);
            item.setName(getString(R.string.firmware_update));
            list.add(item);
        }

        return list;
    }
}
