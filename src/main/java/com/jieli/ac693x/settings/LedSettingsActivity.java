/*
 * Shows the LED settings of the connected device as a list, one row per LED scene with its current
 * effect. The parent settings item arrives in the launching Intent's bundle. setSettingsItem
 * stores it, buildItems turns the device info cached in DeviceStatusManager into rows, and
 * showItems binds those rows to the RecyclerView. When no info is cached, requestAdvInfo asks the
 * device and rebuilds the rows after a zero status. Tapping a row opens SettingsSubActivity for
 * result under code 6537. onActivityResult then merges the returned row back through
 * updateItemValue, or re-requests the info when nothing comes back.
 */
package com.jieli.ac693x.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jieli.ac693x.settings.model.DeviceSettingsItem;
import com.jieli.ac693x.util.UIHelper;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.utils.ProductUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.utils.ValueUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

/**
 * LED设置
 */
public class LedSettingsActivity extends BaseActivity {

    /**
     * Filled lazily by getBluetoothClient from the BluetoothClient singleton and dropped in
     * onDestroy; read it through that getter, since the field itself may still be null.
     */
    public BluetoothClient bluetoothClient;
    /**
     * Last non-null parent item given to setSettingsItem; requestAdvInfo rebuilds the list from it
     * once the device answers, and its code decides whether any rows are built.
     */
    public DeviceSettingsItem settingsItem;
    public RecyclerView recyclerView;
    /**
     * Created on the first showItems call and reused afterwards, so the click listener set at
     * creation stays attached across rebuilds.
     */
    public DeviceSettingsAdapter adapter;

    /**
     * Does nothing without an activity. The item travels as a parcelable under "device_settings"
     * inside a bundle stored under "fragment_bundle", the keys initViews reads back. Without an
     * item no bundle is added, and the new screen closes itself at once. Only a positive
     * requestCode starts for result, so 0 or -1 gives a plain start.
     */
    public static void startLedSettingsActivity(Activity activity, int requestCode, DeviceSettingsItem deviceSettingsItem) {
        if (null == activity) return;
        Intent intent = new Intent(activity, LedSettingsActivity.class);
        if (null != deviceSettingsItem) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("device_settings", deviceSettingsItem);
            intent.putExtra("fragment_bundle", bundle);
        }
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_settings);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != bluetoothClient) {
            bluetoothClient = null;
        }
    }

    /**
     * GetADVInfoParam(-1) is sent asynchronously, and a response with status 0 rebuilds the list
     * from the stored settingsItem so buildItems can read the info it was missing. Any other
     * status is ignored, and an error callback is only logged.
     */
    public final void requestAdvInfo() {
        CommandBase cmd = new GetADVInfoCmd(new GetADVInfoParam(-1));
        getBluetoothClient().sendCommandAsync(cmd, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                if (commandBase.getStatus() == 0) {
                    // setSettingsItem returns early while settingsItem is still null, so a reply
                    // that arrives before any item was set changes nothing.
                    setSettingsItem(settingsItem);
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {
                JL_Log.e(TAG, "getAdvInfoFromDevice :: " + baseError);
            }
        });
    }

    public final BluetoothClient getBluetoothClient() {
        if (null == bluetoothClient) {
            bluetoothClient = BluetoothClient.getInstance();
        }
        return bluetoothClient;
    }

    /**
     * The layout manager must be set here before showItems attaches the adapter. The back arrow
     * and a missing bundle both end the screen with RESULT_OK, so the caller sees the same result
     * either way.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.led_settings_contain_view);
        LinearLayoutManager llManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llManager);
        String title = getString(R.string.led_settings);

        UIHelper.updateTopBar(this, title, R.mipmap.ic_back, v -> {
            setResult(RESULT_OK);
            finish();
        }, -1, null);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getBundleExtra("fragment_bundle");
            if (null != bundle) {
                DeviceSettingsItem settingsItem = bundle.getParcelable("device_settings");
                // A bundle without a device_settings item yields null here, which setSettingsItem
                // ignores, leaving an empty screen rather than finishing.
                setSettingsItem(settingsItem);
                return;
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Null is ignored, keeping the previous item and rows. Otherwise the rows are rebuilt in full,
     * and a null list from buildItems becomes an empty list in showItems.
     */
    public final void setSettingsItem(DeviceSettingsItem settingsItem) {
        if (null == settingsItem) return;
        this.settingsItem = settingsItem;
        List<DeviceSettingsItem> items = buildItems(settingsItem);
        showItems(items);
    }

    /**
     * Matches on nameCode, which on this screen is the LED scene, and copies only the display
     * value and valueCode into the first matching row; other fields of the returned item are
     * ignored. The adapter is refreshed only when a row matched, so an unknown scene leaves the
     * list unchanged.
     */
    public final void updateItemValue(DeviceSettingsItem item) {
        if (adapter == null || item == null) return;
        boolean changed = false;
        for (DeviceSettingsItem settingsItem : adapter.getData()) {
            if (settingsItem.getNameCode() == item.getNameCode()) {
                settingsItem.setValue(item.getValue());
                settingsItem.setValueCode(item.getValueCode());
                changed = true;
                break;
            }
        }
        if (changed) adapter.notifyDataSetChanged();
    }

    /**
     * Null input shows an empty list. The adapter is set on the RecyclerView on every call,
     * including when it was only given new data.
     */
    public final void showItems(List<DeviceSettingsItem> items) {
        if (items == null) items = new ArrayList<>();
        if (adapter == null) {
            adapter = new DeviceSettingsAdapter(items);
            adapter.setOnItemClickListener(itemClickListener);
        } else {
            adapter.setNewData(items);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null, meaning no rows, in two cases: when no info is cached for the connected
     * device, which also starts requestAdvInfo, and when the parent item's code is not 3. A null
     * LED list gives an empty list.
     */
    public final List<DeviceSettingsItem> buildItems(DeviceSettingsItem settingsItem) {
        ADVInfoResponse infoResponse = DeviceStatusManager.getInstance().getAdvInfo(getBluetoothClient().getConnectedDevice());
        if (null == infoResponse) {
            requestAdvInfo();
            return null;
        }
        int code = settingsItem.getCode();
        if (code != 3) {
            return null;
        }
        List<DeviceSettingsItem> items = new ArrayList<>();
        List<ADVInfoResponse.LedSettings> list = infoResponse.getLedSettingsList();
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                ADVInfoResponse.LedSettings ledSettings = list.get(i);
                DeviceSettingsItem item = new DeviceSettingsItem();
                item.setCode(settingsItem.getCode());
                item.setItemType(DeviceSettingsItem.SETTINGS_LAYOUT_ONE);
                // Every row after the first gets a top gap of 30 dp, converted to pixels, in slot
                // 1 of the margin array. The first row keeps null margins, so three scenes give
                // gaps above rows two and three only.
                if (i != 0) {
                    item.setMargins(new int[]{0, ValueUtil.dp2px(getApplicationContext(), 30), 0, 0});
                }
                // Both labels come from ProductUtil.getLedSettingsName with the device's vid, uid
                // and pid: selector 1 with the scene gives the row name, and selector 2 with the
                // effect gives the value. The raw scene and effect are kept as nameCode and
                // valueCode, for matching and for the sub screen.
                item.setName(ProductUtil.getLedSettingsName(getApplicationContext(),
                        infoResponse.getVid(), infoResponse.getUid(), infoResponse.getPid(), 1, ledSettings.getScene()));
                item.setNameCode(ledSettings.getScene());
                String value = ProductUtil.getLedSettingsName(getApplicationContext(),
                        infoResponse.getVid(), infoResponse.getUid(), infoResponse.getPid(), 2, ledSettings.getEffect());
                item.setValue(value);
                item.setValueCode(ledSettings.getEffect());
                item.setShowIcon(true);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6537 is the request code the row click uses, so only results from that sub screen are
        // handled, whatever the resultCode. A returned item updates its row in place.
        if (requestCode == 6537) {
            if (null != data) {
                Bundle bundle = data.getBundleExtra("fragment_bundle");
                if (null != bundle) {
                    DeviceSettingsItem settingsItem = bundle.getParcelable("device_settings");
                    if (null != settingsItem) {
                        updateItemValue(settingsItem);
                    }
                }
            } else {
                requestAdvInfo(); //没有数据返回 重新从设备获取
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lambda's own adapter parameter shadows the field, hence the qualified
     * LedSettingsActivity.this.adapter. Positions beyond the current data are ignored. The clicked
     * row is handed to SettingsSubActivity for DeviceSettingsFragment under the same
     * device_settings key that onActivityResult reads back.
     */
    public BaseRecyclerAdapter.ItemClickListener itemClickListener = (adapter, view, position) -> {
        if (null == LedSettingsActivity.this.adapter || position >= LedSettingsActivity.this.adapter.getData().size()) {
            return;
        }
        DeviceSettingsItem settingsItem = LedSettingsActivity.this.adapter.getItem(position);
        if (null != settingsItem) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("device_settings", settingsItem);
            SettingsSubActivity.startSubSettings(LedSettingsActivity.this,
                    6537, DeviceSettingsFragment.class.getSimpleName(), bundle);
        }
    };
}
