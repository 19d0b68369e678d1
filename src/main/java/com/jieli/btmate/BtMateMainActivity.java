/*
 * Main screen for the btmate device: a bottom tab bar and a ViewPager show matching pages, both
 * built from the device's feature flags in BluetoothClient, with settings always last. Connection
 * events rebuild the tabs and, on connect, select the tab for the device's current function;
 * function-change events select it again. Picking a tab either switches the page directly or, for
 * FM while the device is in another function, only sends a switch-mode command. A play-control
 * listener animates the right-hand icon with play state and starts or pauses playback control as
 * the mode changes.
 */
package com.jieli.btmate;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.eq.EqFragment;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.music.device.FileBrowseFragment;
import com.jieli.aimate.music.local.LocalMusicFragment;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.btmate.radio.RadioFragment;
import com.jieli.btmate.ui.RightMenuView;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.utils.ToastUtil;
import com.roughike.bottombar.BottomBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.OnTabSelectListener;
import unnamed.ScreenSize;
import unnamed.SkinResources;
import unnamed.TabFilter;

public class BtMateMainActivity extends BaseActivity implements TabFilter, OnTabSelectListener {

    @BindView(R.id.bar_btmate_main)
    BottomBar barBtmateMain;
    @BindView(R.id.viewpage_btmate_main)
    ViewPager viewpageBtmateMain;
    @BindView(R.id.tv_btmate_common_title)
    TextView tvBtmateCommonTitle;
    @BindView(R.id.iv_btmate_common_rigth)
    ImageView ivBtmateCommonRigth;
    @BindView(R.id.right_menu_view)
    RightMenuView rightMenuView;

    private CommonFragmentViewPageAdapter pagerAdapter;


    /**
     * Last known device function code, set to 255 when no device info exists at start.
     * selectTabForFun maps 0 to the BT tab, 1 and 3 to the music tab, and 4 to the FM tab.
     */
    private int deviceFunction;
    private long lastBackPressTime;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private final long exitIntervalMs = 2000;


    private final PlayControlCallback playControlCallback = new PlayControlCallback() {

        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
            // Reads the mode from PlayControlImpl rather than the parameter. Mode 3 pauses the
            // play controller and every other mode starts it.
            if (PlayControlImpl.getInstance().getMode() == 3) {
                PlayControlImpl.getInstance().onPause();
            } else {
                PlayControlImpl.getInstance().onStart();
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            setRightIconPlaying(isPlay);
        }
    };

    private final BluetoothEventCallbackImpl bluetoothCallback = new BluetoothEventCallbackImpl() {

        @Override
        public void onConnection(BluetoothDevice bluetoothDevice, int status) {
            super.onConnection(bluetoothDevice, status);
            // Rebuilt on every connection change because the feature flags that choose the tabs
            // come from the connected device.
            rebuildTabs();
            // Status 1 is treated as connected. Any other status hides the right icon and the
            // right menu.
            if (status == 1) {
                TargetInfoResponse response = DeviceStatusManager.getInstance().getDeviceInfo(bluetoothDevice);
                if (response != null) {
                    // Without cached device info no tab is selected here, and the bar keeps the
                    // state rebuildTabs left.
                    selectTabForFun(response.getCurFunction());
                }
            } else {
                ivBtmateCommonRigth.setVisibility(View.INVISIBLE);
                rightMenuView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDeviceFunChange(byte btDevice) {
            super.onDeviceFunChange(btDevice);
            selectTabForFun(btDevice);
        }
    };

    //选中TAB
    private void selectTabForFun(byte fun) {
        // Stored even when no tab matches, so later updateRightViews calls in onTabSelected use
        // this code.
        this.deviceFunction = fun;
        int resId;
        // Code 3 selects the same music tab as code 1 but pauses playback control instead of
        // starting it. Unknown codes give -1, which matches no tab.
        switch (fun) {
            case 0:
                resId = R.id.bar_bt;
                PlayControlImpl.getInstance().onStart();
                break;
            case 1:
                resId = R.id.bar_musiu;
                PlayControlImpl.getInstance().onStart();
                break;
            case 3:
                resId = R.id.bar_musiu;
                PlayControlImpl.getInstance().onPause();
                break;
            case 4:
                resId = R.id.bar_fm;
                PlayControlImpl.getInstance().onPause();
                break;
            default:
                resId = -1;
                break;
        }
        ScreenSize tab = barBtmateMain.getTabWithId(resId);
        // Returns when the tab for this function was filtered out or the code was unknown, leaving
        // page, title and right views unchanged.
        if (tab == null) {
            return;
        }
        int pos = barBtmateMain.findPositionForTabWithId(resId);
        selectPageWithTitle(pos, barBtmateMain.getTabAtPosition(pos).getTitle());
        updateRightViews(this.deviceFunction, resId);
        // Also records the position as the bar's default tab.
        barBtmateMain.setDefaultTabPosition(pos);
    }

    private void setupMainUi() {

        // The filter must be installed before rebuildTabs calls setItems, so only enabled tabs are
        // created.
        barBtmateMain.setTabFilter(this);
        barBtmateMain.setActiveTabColor(SkinResources.getColor(this, R.color.main_color));

        pagerAdapter = new CommonFragmentViewPageAdapter(getSupportFragmentManager());
        viewpageBtmateMain.setAdapter(pagerAdapter);
        // A limit of 5 keeps every page alive, since at most five pages are ever added.
        viewpageBtmateMain.setOffscreenPageLimit(5);

        rebuildTabs();

        barBtmateMain.setOnTabSelectListener(this);

        // The starting tab comes from the function read in onCreate.
        selectTabForFun((byte) deviceFunction);
    }

    private void rebuildTabs() {


        // Pages are added in the order BT, music, FM, EQ, settings. Tab positions are used as page
        // positions, so the pages line up only if the bar's XML lists its tabs in that same order.
        pagerAdapter.clean();
        if (BluetoothClient.getInstance().isBtEnable()) {
            pagerAdapter.add(LocalMusicFragment.newInstance());
        }
        if (BluetoothClient.getInstance().isMusicEnable()) {
            pagerAdapter.add(FileBrowseFragment.newInstance());
        }
        if (BluetoothClient.getInstance().isFmEnable()) {
            pagerAdapter.add(RadioFragment.newInstance());
        }
        if (BluetoothClient.getInstance().isEqEnable()) {
            pagerAdapter.add(EqFragment.newInstance(false));
        }
        pagerAdapter.add(BTMateSettingFragment.newInstance());
        // setItems runs the filter below. The title then comes from the first remaining tab, and
        // settings is never filtered out.
        barBtmateMain.setItems(R.xml.bottom_bar);
        ScreenSize tab0 = barBtmateMain.getTabAtPosition(0);
        tvBtmateCommonTitle.setText(tab0.getTitle());

    }

    @Override
    public List<ScreenSize> filter(List<ScreenSize> listTabs) {
        Logcat.e("sen", "bottom filter");
        //设置过滤条件
        List<ScreenSize> resultTabs = new ArrayList<>();
        for (ScreenSize tab : listTabs) {
            if (tab.getId() == R.id.bar_bt && BluetoothClient.getInstance().isBtEnable()) {
                resultTabs.add(tab);
            } else if (tab.getId() == R.id.bar_musiu && BluetoothClient.getInstance().isMusicEnable()) {
                resultTabs.add(tab);
            } else if (tab.getId() == R.id.bar_setting) {
                resultTabs.add(tab);
            } else if (tab.getId() == R.id.bar_eq && BluetoothClient.getInstance().isEqEnable()) {
                resultTabs.add(tab);
            } else if (tab.getId() == R.id.bar_fm && BluetoothClient.getInstance().isFmEnable()) {
                resultTabs.add(tab);
            }
        }


        return resultTabs;
    }

    @Override
    public void onBackPressed() {
        // A registered custom back handler gets the press first; the double-press logic runs only
        // if none is set or it returns false.
        if (mCustomBackPress == null || !mCustomBackPress.onBack()) {
            Date date = new Date();
            long now = date.getTime();
            // Example: presses 1500 ms apart exit. Presses 2500 ms apart show the toast again and
            // restart the window from the second press.
            if (now - lastBackPressTime > exitIntervalMs) {
                lastBackPressTime = date.getTime();
                ToastUtil.showToastShort(R.string.double_tap_to_exit);
            } else {
                setResult(RESULT_OK);
                finish();
                // Ends the whole process after finishing the activity.
                System.exit(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_mate_main);
        ButterKnife.bind(this);
        // The 255 fallback matches no tab in selectTabForFun, so the start page stays at the one
        // rebuildTabs set.
        if (BluetoothClient.getInstance().getDeviceInfo() != null) {
            deviceFunction = BluetoothClient.getInstance().getDeviceInfo().getDeviceFun();
        } else {
            deviceFunction = 255;
        }
        setupMainUi();
        // Both listeners are removed in onDestroy.
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().registerEventListener(bluetoothCallback);
        viewpageBtmateMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                View view = findViewById(R.id.btmate_main_top);
                // Hides the top bar while the scrolled page's tab is FM. The match is by tab title
                // text, compared without case, not by id.
                boolean equalsIgnoreCase = barBtmateMain.getTabAtPosition(i).getTitle().equalsIgnoreCase(getString(R.string.btmate_bar_fm));
                view.setVisibility(equalsIgnoreCase ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onDestroy() {
        BluetoothClient.getInstance().unregisterEventListener(bluetoothCallback);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);

        super.onDestroy();
    }

    @Override
    public void onTabSelected(int tabId) {
        int function;
        // Maps tab ids back to function codes, the reverse of selectTabForFun. Tabs without a
        // function get 255.
        switch (tabId) {
            case R.id.bar_bt:
                function = 0;
                break;
            case R.id.bar_musiu:
                function = 1;
                break;
            case R.id.bar_fm:
                function = 4;
                break;
            default:
                function = 255;
                break;
        }

        ScreenSize tab = (ScreenSize) barBtmateMain.findViewById(tabId);
        int pos = barBtmateMain.findPositionForTabWithId(tabId);
        Logcat.e("sen", "----pos-----" + pos + "\tfun=" + function);
        // Choosing FM while the device reports another function only sends the switch command, and
        // the page and title stay as they were. Otherwise the page switches at once.
        if (tabId == R.id.bar_fm && BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() != 4) {
            sendSwitchModeCmd((byte) function);
        } else {
            selectPageWithTitle(pos, tab.getTitle());
            updateRightViews(deviceFunction, tabId);
        }

    }


    @OnClick({R.id.iv_btmate_common_rigth})
    public void onViewClicked() {

        // Modes 0, 1 and 3 open the music detail screen; any other mode does nothing.
        byte mode = PlayControlImpl.getInstance().getMode();
        switch (mode) {
            case 0:
            case 1:
                startActivity(new Intent(this, MusicDetailActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, MusicDetailActivity.class));
                break;
        }
    }

    private void selectPageWithTitle(int pos, String title) {
        // Switches without scroll animation, so the title and the page change together.
        viewpageBtmateMain.setCurrentItem(pos, false);
        tvBtmateCommonTitle.setText(title);

    }

    private void setRightIconPlaying(boolean playing) {
        if (ivBtmateCommonRigth.getDrawable() != null) {
            // Treats any drawable set on the icon as an AnimationDrawable.
            AnimationDrawable drawable = (AnimationDrawable) ivBtmateCommonRigth.getDrawable();
            if (playing) {
                drawable.start();
            } else {
                drawable.stop();
            }
        }
    }

    private void sendSwitchModeCmd(byte fun) {

        // The response and error callbacks do not change the UI.
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchModeCmd(fun), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                commandBase.getStatus();
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }


    /**
     * The right menu shows only on the BT and music tabs. The icon shows only on the settings or
     * EQ tab with a function code below 2: code 1 on EQ shows it, code 4 on settings hides it.
     */
    private void updateRightViews(int fun, int tabId) {
        if (tabId == R.id.bar_bt || tabId == R.id.bar_musiu) {
            rightMenuView.setVisibility(View.VISIBLE);
        } else {
            rightMenuView.setVisibility(View.GONE);
        }

        if (tabId == R.id.bar_setting || tabId == R.id.bar_eq) {
            ivBtmateCommonRigth.setVisibility(fun >= 2 ? View.GONE : View.VISIBLE);
        } else {
            ivBtmateCommonRigth.setVisibility(View.GONE);
        }
    }
}
