/*
 * Home screen for a connected Bluetooth device. On creation it sends one GetADVInfoCmd, and the
 * reply sets the title, product logo, battery rows and a list of key-action settings. While the
 * screen is resumed, messageHandler drives a battery poll: each queryBatteryQuantity reply
 * schedules the next message 326. Pausing, a connection callback with status 0 or 2, or a
 * disconnected client stops the poll. Tapping a settings row opens a further settings screen, and
 * when that screen returns with its request code, fetchAdvInfo runs again to refresh everything.
 * bindViews must run before the update methods, since they write to the view fields it fills.
 */
package com.jieli.ac693x.home;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.ac693x.settings.DeviceSettingsActivity;
import com.jieli.ac693x.settings.DeviceSettingsAdapter;
import com.jieli.ac693x.settings.DeviceSettingsFragment;
import com.jieli.ac693x.settings.SettingsSubActivity;
import com.jieli.ac693x.settings.model.DeviceSettingsItem;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.utils.AppUtil;
import com.jieli.aimate.utils.ProductUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetADVInfoCmd;
import com.jieli.bluetooth.bean.parameter.GetADVInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.FileUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.ActivityManager;
import com.jieli.component.utils.SystemUtil;
import com.jieli.component.utils.ToastUtil;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jl_http.bean.ProductModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;

public class ADVHomeActivity extends BaseActivity {
    public TextView topBarCenterTv;
    public ImageView topBarLeftImg, topBarRightImg;
    public TextView deviceStatusTv;
    public TextView leftDeviceNameTv;
    public ImageView leftBatteryImg;
    public TextView leftBatteryTv;
    public TextView rightDeviceNameTv;
    public ImageView rightBatteryImg;
    public TextView rightBatteryTv;
    public TextView chargingBinNameTv;
    public ImageView chargingBinBatteryImg;
    public TextView chargingBinBatteryTv;
    public ImageView productLogoImg;
    public RecyclerView settingsMenu;
    public DeviceSettingsAdapter settingsAdapter;
    public BluetoothClient bluetoothClient;
    /**
     * Set in onPause and cleared in onResume. A command callback that arrives after onPause can
     * still queue message 326; this flag makes that message send no command, which ends the loop.
     */
    private boolean isPaused;

    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 326 is acted on, and not once the activity is finishing or
            // destroyed, so late callbacks cannot start a query for a dead screen. Returning false
            // lets the Handler's own handleMessage run as well.
            if (msg != null && !isFinishing() && !isDestroyed()) {
                switch (msg.what) {
                    case 326:
                        if (!isPaused) queryBatteryQuantity();
                        break;
                }
            }
            return false;
        }
    });

    public DeviceSettingsAdapter.ItemClickListener settingsItemClickListener = new DeviceSettingsAdapter.ItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            // Clicks are ignored while no device is connected, so no settings page opens without a
            // link.
            if (!BluetoothClient.getInstance().isConnected()) return;
            if (settingsAdapter != null) {
                DeviceSettingsItem item = settingsAdapter.getItem(position);
                if (null == item) return;
                String itemName = item.getName();
                int itemCode = item.getCode();
                // The "more" row is matched by its display name, not its code (buildSettingItems
                // gives it code 4).
                if (getString(R.string.more).equals(itemName)) {
                    Intent intent = new Intent(ADVHomeActivity.this, DeviceSettingsActivity.class);
                    startActivityForResult(intent, 1247);
                } else if (itemCode == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device_settings", item);
                    SettingsSubActivity.startSubSettings(ADVHomeActivity.this, 6537, DeviceSettingsFragment.class.getSimpleName(), bundle);
                }
            }
        }
    };

    public final BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Status 0 or 2 drops any pending poll message; other statuses leave the loop alone,
            // and device commands are ignored.
            if (status == 0 || status == 2) {
                messageHandler.removeMessages(326);
            }
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {

        }
    };

    public View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the title only shows a toast; the top-bar images open the connect screen
            // that AppUtil.getConnectActivityClass chooses.
            if (v == topBarCenterTv) {
                ToastUtil.showToastShort(R.string.no_switch_device_tip);
            } else if (v == topBarRightImg || v == topBarLeftImg) {
                Class clazz = AppUtil.getConnectActivityClass();
                startActivity(new Intent(ADVHomeActivity.this, clazz));
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The base class's custom back handler gets the first chance. If it is absent or does not
        // consume the press, a false isFastDoubleClick only shows a toast asking for another tap.
        // A true one clears all activities, waits one second and ends the process.
        if (mCustomBackPress == null || !mCustomBackPress.onBack()) {
            if (AppUtil.isFastDoubleClick()) {
                setResult(RESULT_OK);
                ActivityManager.getInstance().popAllActivity();
                finish();
                SystemClock.sleep(1000);
                System.exit(0);
            } else {
                ToastUtil.showToastShort(R.string.double_tap_to_exit);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both settings screens launched from the list report back here. Whatever the resultCode,
        // the full device info is fetched again so edited key settings show in the list.
        switch (requestCode) {
            case 1247:
            case 6537:
                fetchAdvInfo();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.setImmersiveStateBar(getWindow(), true);
        setContentView(R.layout.activity_advhome);
        bindViews();
        // The title is seeded from the connected device's Bluetooth name so it shows before the
        // command reply, which may replace it with the device-reported name.
        BluetoothDevice device = BluetoothClient.getInstance().getConnectedDevice();
        if (device != null) {
            setTopBarTitle(device.getName());
        }
        bluetoothClient = BluetoothClient.getInstance();
        // The listener registered here is removed in onDestroy through the same bluetoothClient
        // field.
        bluetoothClient.registerEventListener(bluetoothEventCallback);
        fetchAdvInfo();
    }

    @Override
    public void onDestroy() {
        bluetoothClient.unregisterEventListener(bluetoothEventCallback);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isPaused = true;
        // Removing the pending poll stops the loop while the screen is hidden; onResume restarts
        // it.
        messageHandler.removeMessages(326);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Removing first leaves only one poll message queued, even if a delayed one from an
        // earlier callback is still pending. The immediate send then queries at once.
        messageHandler.removeMessages(326);
        messageHandler.sendEmptyMessage(326);
    }

    /**
     * 更新设备名称
     *
     * @param name 设备名称
     */
    public final void setTopBarTitle(String name) {
        if (topBarCenterTv != null) {
            // A null name leaves the current title as it is rather than clearing it. Before
            // bindViews has set topBarCenterTv, nothing happens.
            if (name != null) {
                topBarCenterTv.setVisibility(View.VISIBLE);
                topBarCenterTv.setText(name);
            }
        }
    }

    /**
     * 查询电量
     */
    public final void queryBatteryQuantity() {
        // When disconnected it returns without rescheduling, so polling stays stopped until the
        // next onResume.
        if (!bluetoothClient.isConnected()) {
            JL_Log.e(TAG, "getBatteryQuantityFromDevice :: error :  device is disconnected.");
            return;
        }
        bluetoothClient.sendCommandAsync(new GetADVInfoCmd(new GetADVInfoParam(65)), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                JL_Log.i(TAG, "getBatteryQuantityFromDevice cmd : " + commandBase);
                // Each reply schedules the next poll. Status 0 updates the battery rows and polls
                // again after 1000 ms. Status 3 retries after 500 ms. Any other status schedules
                // nothing, which ends the loop.
                if (commandBase.getStatus() == 0) {
                    GetADVInfoCmd cmd = (GetADVInfoCmd) commandBase;
                    ADVInfoResponse response = (ADVInfoResponse) cmd.getResponse();
                    updateBatteryViews(response);
                    messageHandler.removeMessages(326);
                    messageHandler.sendEmptyMessageDelayed(326, 1000L);
                } else if (commandBase.getStatus() == 3) {
                    messageHandler.removeMessages(326);
                    messageHandler.sendEmptyMessageDelayed(326, 500L);
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {
                JL_Log.e(TAG, "getBatteryQuantityFromDevice :: onErrCode : " + baseError);
                // On error the pending message is cleared, and a retry after 500 ms is queued only
                // while still connected.
                messageHandler.removeMessages(326);
                if (bluetoothClient.isConnected()) {
                    messageHandler.sendEmptyMessageDelayed(326, 500L);
                }
            }
        });
    }

    /**
     * 查询设备数据
     */
    public final void fetchAdvInfo() {
        // Sends the full info request through the singleton client. On status 0 the single
        // response feeds the title, logo, battery rows and settings list in turn. Any other
        // status, or an error, leaves the screen unchanged.
        BluetoothClient.getInstance().sendCommandAsync(new GetADVInfoCmd(new GetADVInfoParam(-1)), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                if (commandBase.getStatus() == 0) {
                    GetADVInfoCmd cmd = (GetADVInfoCmd) commandBase;
                    ADVInfoResponse response = cmd.getResponse();
                    if (response.getDeviceName() != null) {
                        setTopBarTitle(response.getDeviceName());
                    }
                    updateProductLogo(response);
                    updateBatteryViews(response);
                    bindSettingItems(buildSettingItems(response));
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {
                JL_Log.e(TAG, "updateDataFromDevice :: onErrCode = " + baseError);
            }
        });
    }


    /**
     * 绑定控件监听
     */
    public final void bindViews() {
        topBarCenterTv = findViewById(R.id.adv_top_bar_center_tv);
        topBarLeftImg = findViewById(R.id.adv_top_bar_left_img);
        topBarRightImg = findViewById(R.id.adv_top_bar_right_img);
        // The right top-bar image is hidden, and only the left image gets the click listener.
        topBarRightImg.setVisibility(View.INVISIBLE);
        deviceStatusTv = findViewById(R.id.adv_device_status_tv);
        leftDeviceNameTv = findViewById(R.id.left_device_name);
        leftBatteryImg = findViewById(R.id.left_battery_quantity_img);
        leftBatteryTv = findViewById(R.id.left_battery_quantity_tv);

        rightDeviceNameTv = findViewById(R.id.right_device_name);
        rightBatteryImg = findViewById(R.id.right_battery_quantity_img);
        rightBatteryTv = findViewById(R.id.right_battery_quantity_tv);

        chargingBinNameTv = findViewById(R.id.charging_bin_device_name);
        chargingBinBatteryImg = findViewById(R.id.charging_bin_battery_quantity_img);
        chargingBinBatteryTv = findViewById(R.id.charging_bin_battery_quantity_tv);
        productLogoImg = findViewById(R.id.adv_home_product_logo);
        settingsMenu = findViewById(R.id.adv_home_settings_menu);
        // The list needs a layout manager before bindSettingItems attaches an adapter; without
        // one, RecyclerView lays out no rows.
        settingsMenu.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        topBarLeftImg.setOnClickListener(topBarClickListener);
    }


    /**
     * 更新电池信息
     *
     * @param response ADVInfoResponse
     */
    public final void updateBatteryViews(ADVInfoResponse response) {
        if (response != null) {
            int leftQuantity = response.getLeftDeviceQuantity();
            int rightQuantity = response.getRightDeviceQuantity();
            int chargingBinQuantity = response.getChargingBinQuantity();
            String leftDev, rightDev, chargingBinDev;
            // The product type comes from vid/uid/pid. For "sound_box" the two units are labelled
            // first and second and the charging-bin label is blank; otherwise they are left, right
            // and charging bin.
            String productType = ProductUtil.getProductType(getApplicationContext(), response.getVid(), response.getUid(), response.getPid());
            if ("sound_box".equals(productType)) {
                leftDev = getString(R.string.sound_box_first);
                rightDev = getString(R.string.sound_box_second);
                chargingBinDev = "";
            } else {
                leftDev = getString(R.string.headset_left);
                rightDev = getString(R.string.headset_right);
                chargingBinDev = getString(R.string.headset_charging_bin);
            }
            // A quantity of zero or less counts as absent: the name becomes null so
            // setDeviceNameText hides it, and updateBatteryIndicator hides the battery views for
            // the same value. For example, left 80 with right 0 shows only the left name and
            // "80%".
            leftDev = leftQuantity > 0 ? leftDev : null;
            setDeviceNameText(leftDeviceNameTv, leftDev);
            updateBatteryIndicator(leftBatteryTv, leftBatteryImg, response.isLeftCharging(), leftQuantity);

            rightDev = rightQuantity > 0 ? rightDev : null;
            setDeviceNameText(rightDeviceNameTv, rightDev);
            updateBatteryIndicator(rightBatteryTv, rightBatteryImg, response.isRightCharging(), rightQuantity);

            chargingBinDev = chargingBinQuantity > 0 ? chargingBinDev : null;
            setDeviceNameText(chargingBinNameTv, chargingBinDev);
            // The charging-bin row uses the device-wide charging flag, not a per-unit one.
            updateBatteryIndicator(chargingBinBatteryTv, chargingBinBatteryImg, response.isDeviceCharging(), chargingBinQuantity);
        }
    }

    /**
     * 更新商品封面
     *
     * @param response ADVInfoResponse
     */
    public final void updateProductLogo(ADVInfoResponse response) {
        if (productLogoImg != null) {
            if (response == null) {
                productLogoImg.setImageResource(R.mipmap.ic_default_product_logo);
                return;
            }
            // The logo is a cached design file found by vid/uid/pid and the logo model. If no file
            // exists at that path, the default logo is shown.
            String path = ProductUtil.findCacheDesign(getApplicationContext(), response.getVid(), response.getUid(), response.getPid(), ProductModel.MODEL_PRODUCT_LOGO.getValue());
            if (FileUtil.checkFileExist(path)) {
                // GIF files load as GifDrawable and all others as Bitmap. Both use the default
                // logo as placeholder, automatic disk caching and no memory cache. They go through
                // the application-context RequestManager, not one tied to this activity.
                if (ProductUtil.isGifFile(path)) {
                    RequestManager imageManager = Glide.with(getApplicationContext());
                    imageManager.applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.ic_default_product_logo));

                    RequestBuilder<GifDrawable> imageRequest = imageManager.asGif();
                    imageRequest.load(path);
                    imageRequest.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC));
                    imageRequest.apply(RequestOptions.skipMemoryCacheOf(true));
                    imageRequest.into(productLogoImg);
                } else {
                    RequestManager imageManager = Glide.with(getApplicationContext());
                    imageManager.applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.ic_default_product_logo));

                    RequestBuilder<Bitmap> imageRequest = imageManager.asBitmap();
                    imageRequest.load(path);
                    imageRequest.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC));
                    imageRequest.apply(RequestOptions.skipMemoryCacheOf(true));
                    imageRequest.into(productLogoImg);
                }
            } else {
                productLogoImg.setImageResource(R.mipmap.ic_default_product_logo);
            }
        }
    }


    /**
     * 生成nms列表
     *
     * @param response ADVInfoResponse
     * @return List<DeviceSettingsItem>
     */
    public final List<DeviceSettingsItem> buildSettingItems(ADVInfoResponse response) {
        if (null == response) {
            // A null result here becomes an empty list in bindSettingItems.
            return null;
        }
        List<DeviceSettingsItem> nmsItems = new ArrayList<>();
        List<ADVInfoResponse.KeySettings> keySettingsList = response.getKeySettingsList();
        // If the device sent no key settings, the result is an empty list without even the "more"
        // row.
        if (null != keySettingsList) {
            List<DeviceSettingsItem> items = new ArrayList<>();
            for (ADVInfoResponse.KeySettings settings : keySettingsList) {
                // Each key setting becomes one row named after its action (lookup type 2); a
                // setting whose action name is null adds no row.
                String actionName = ProductUtil.getKeySettingsName(getApplicationContext(), response.getVid(), response.getUid(), response.getPid(), 2, settings.getAction());
                if (null != actionName) {
                    boolean ifAdd = false;
                    // Rows that share an action name are grouped: the first gets item type 1,
                    // later ones type 2 with hideLine set. For example, actions A, A, B give types
                    // 1, 2, 1.
                    for (DeviceSettingsItem item : items) {
                        if (actionName.equals(item.getName())) {
                            ifAdd = true;
                            break;
                        }
                    }
                    DeviceSettingsItem item = new DeviceSettingsItem();
                    if (!ifAdd) item.setItemType(1);
                    else {
                        item.setHideLine(true);
                        item.setItemType(2);
                    }
                    item.setName(actionName);
                    item.setNameCode(settings.getAction());
                    item.setCode(2);
                    DeviceSettingsItem.ActionItem action = new DeviceSettingsItem.ActionItem();

                    // The key name and function name come from the same lookup with types 1 and 3;
                    // the raw key number and function code are stored alongside them.
                    String keyName = ProductUtil.getKeySettingsName(getApplicationContext(), response.getVid(), response.getUid(), response.getPid(), 1, settings.getKeyNum());
                    action.setKeyName(keyName);
                    action.setKeyNum(settings.getKeyNum());
                    action.setActionCode(settings.getFunction());
                    String function = ProductUtil.getKeySettingsName(getApplicationContext(), response.getVid(), response.getUid(), response.getPid(), 3, settings.getFunction());
                    action.setAction(function);
                    item.setAction(action);
                    item.setShowIcon(true);

                    items.add(item);
                }
            }
            if (items.size() > 0) {
                nmsItems.addAll(items);
            }
            // The closing "more" row has item type 0, code 4 and a top margin of 30 dp converted
            // to pixels; clicks find it by this name.
            DeviceSettingsItem item = new DeviceSettingsItem();
            item.setItemType(0);
            item.setShowIcon(true);
            item.setCode(4);
            item.setMargins(new int[]{0, ValueUtil.dp2px(getApplicationContext(), 30), 0, 0});
            String more = getString(R.string.more);
            item.setName(more);
            nmsItems.add(item);
        }
        return nmsItems;
    }

    /**
     * 绑定nms到view
     *
     * @param nmsItems 设备功能nms列表
     */
    public final void bindSettingItems(List<DeviceSettingsItem> nmsItems) {
        // Null becomes an empty list so the adapter never gets null. The adapter is created once,
        // with its click listener, and later calls only replace its data.
        if (nmsItems == null) nmsItems = new ArrayList<>();
        if (settingsAdapter == null) {
            settingsAdapter = new DeviceSettingsAdapter(nmsItems);
            settingsAdapter.setOnItemClickListener(settingsItemClickListener);
        } else {
            settingsAdapter.setNewData(nmsItems);
        }
        settingsMenu.setAdapter(settingsAdapter);
    }

    public final void updateBatteryIndicator(TextView batteryTv, ImageView batteryImg, boolean isCharging, int quantity) {
        if (batteryTv != null) {
            if (quantity > 0) {
                // Values above 100 are clamped, and a charging unit shows the charging icon at any
                // level. Otherwise the icon steps every 25: 60 gives ic_battery_50, 99 gives
                // ic_battery_75, and only 100 gives ic_battery_100.
                quantity = quantity > 100 ? 100 : quantity;
                batteryTv.setVisibility(View.VISIBLE);
                String text = quantity + "%";
                batteryTv.setText(text);
                int drawableId = isCharging ? R.mipmap.ic_battery_charging :
                        quantity < 25 ? R.mipmap.ic_battery_0 :
                                quantity < 50 ? R.mipmap.ic_battery_25 :
                                        quantity < 75 ? R.mipmap.ic_battery_50 :
                                                quantity < 100 ? R.mipmap.ic_battery_75 : R.mipmap.ic_battery_100;
                if (batteryImg != null) {
                    batteryImg.setVisibility(View.VISIBLE);
                    batteryImg.setImageResource(drawableId);
                }
            } else {
                // Zero or negative hides both views with GONE, while setDeviceNameText uses
                // INVISIBLE for the name label.
                batteryTv.setVisibility(View.GONE);
                if (batteryImg != null) {
                    batteryImg.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void setDeviceNameText(TextView view, String name) {
        if (view != null) {
            if (name != null) {
                view.setVisibility(View.VISIBLE);
                view.setText(name);
            } else {
                // INVISIBLE keeps the label's space in the layout, and the old text is cleared.
                view.setVisibility(View.INVISIBLE);
                view.setText("");
            }
        }
    }
}
