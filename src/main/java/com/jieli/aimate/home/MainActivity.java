/*
 * Main screen: a bottom bar and a pager whose pages depend on whether a Bluetooth device is
 * connected, plus a side drawer and a top-right icon that animates while music plays.
 * HomeBluetoothController calls onBluetoothConnection or onBluetoothDisconnection, which rebuild
 * the pager through initViewPager with three pages (music, speech, skills) or the skills page
 * alone. Theme and play-state changes reach the activity through observers registered in onCreate
 * and removed in onDestroy. The bottom-bar handler maps each tab to a pager index valid only for
 * the current page set, so it and initViewPager must change together.
 */
package com.jieli.aimate.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.music.MusicFragment;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.speech.SpeechFragment;
import com.jieli.aimate.tipdialog.RadioAnimView;
import com.jieli.aimate.tool.SkillsFragment;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.RecordImageButton;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.ui.widget.NoScrollViewPager;
import com.jieli.component.utils.ToastUtil;

import java.util.Date;

import unnamed.SkinEntity;
import unnamed.SkinObserver;
import unnamed.SkinResources;
import unnamed.ThemeManager;

public class MainActivity extends BaseActivity {
    @BindView(R.id.tab_skill)
    public TextView tabSkill;
    @BindView(R.id.tab_music)
    public TextView tabMusic;
    @BindView(R.id.bottom_center)
    public RecordImageButton tabSpeech;
    @BindView(R.id.top_center_tv)
    public TextView topCenterTv;
    @BindView(R.id.top_center_view)
    public LinearLayout topCenterView;
    @BindView(R.id.top_right_view)
    public ImageView topRightView;
    @BindView(R.id.nav_view)
    public NavigationView navView;
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    @BindView(R.id.main_viewpager)
    public NoScrollViewPager mainPager;
    public DrawerLayoutController drawerController;
    public HomeBluetoothController bluetoothController;
    public CommonFragmentViewPageAdapter pagerAdapter;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
     * first press.
     */
    public long lastBackPressTime;
    public final long DOUBLE_TAP_INTERVAL = 2000;
    /**
     * Reapplies skinned pieces after a theme switch: the mic drawable is reloaded from the skin
     * resources, and the top-right icon's visibility and animation are re-derived from the
     * connection and play state.
     */
    public final SkinObserver skinObserver = new SkinObserver() {
        @Override
        public void updateSkin(SkinEntity entity, Object tag) {
            tabSpeech.setImageDrawable(SkinResources.getDrawable(MainActivity.this, R.drawable.ic_bottom_bar_mic));
            setTopRightVisible(BluetoothClient.getInstance().isConnected());
            updatePlayAnimation(PlayControlImpl.getInstance().isPlay());
        }
    };
    public final PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onPlayStateChange(boolean isPlay) {
            updatePlayAnimation(isPlay);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Both controllers must exist before initViews, which reads the connection state from
        // bluetoothController and installs drawerController as the drawer menu listener.
        bluetoothController = new HomeBluetoothController(this);
        drawerController = new DrawerLayoutController(drawerLayout, this);
        initViews();
        drawerController.setNavigationView(navView);
        tabSpeech.setImageDrawable(SkinResources.getDrawable(this, R.drawable.ic_bottom_bar_mic));
        ThemeManager.getInstance().addObserver(skinObserver);
        // Clicking the skill tab runs onBottomBarClick, selecting the skills page for whichever
        // page set initViews built.
        tabSkill.performClick();
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        setTopRightVisible(BluetoothClient.getInstance().isConnected());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release detaches both Bluetooth callbacks and clears their activity reference.
        if (bluetoothController != null) {
            bluetoothController.release();
        }
        ThemeManager.getInstance().removeObserver(skinObserver);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play state may have changed while another screen was in front, so the animation is
        // resynced on each resume.
        updatePlayAnimation(PlayControlImpl.getInstance().isPlay());
    }

    public final void initViews() {
        navView.refreshDrawableState();
        navView.setNavigationItemSelectedListener(drawerController);
        updateNavMenu();
        // With recording turned off the button acts as a tap target: a tap goes through
        // onBottomBarClick like the other tabs, and a long press only logs and dismisses the radio
        // animation view.
        tabSpeech.setNotNeedRecord(true);
        tabSpeech.setRecordButtonListener(new RecordImageButton.RecordButtonListener() {
            @Override
            public void onClick() {
                onBottomBarClick(tabSpeech);
            }

            @Override
            public void onLongClick() {
                Logcat.e("ada ", " long click isPlay=\t isplay=" + PlayControlImpl.getInstance().isPlay());
            }

            @Override
            public void onLongClickFinish() {

                Logcat.e("ada", "onLongClickFinish:" + (AiManager.getInstance().getSpeechAiHandler() != null));
                RadioAnimView.getInstance().dismissView();
            }


            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordEnd(String pcmPath) {
            }

            @Override
            public void onRecordError(int errorCode, String errorMsg) {
            }
        });
        pagerAdapter = new CommonFragmentViewPageAdapter(getSupportFragmentManager());
        initViewPager(bluetoothController.isConnected());
        // A limit of 3 keeps every page of the three-page set alive when switching between them.
        mainPager.setOffscreenPageLimit(3);
        mainPager.setAdapter(pagerAdapter);

        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the topCenterView block, while pages 1 and 2 show the text title
                // instead; for example, position 2 gives the skill title and position 1 the
                // speech-record title.
                topCenterTv.setVisibility(position < 1 ? View.INVISIBLE : View.VISIBLE);
                topCenterView.setVisibility(position > 0 ? View.INVISIBLE : View.VISIBLE);
                topCenterTv.setText(getString(position == 2 ? R.string.tab_skill : R.string.speech_record));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void updatePlayAnimation(boolean isPlay) {
        // Only a visible icon is animated; setTopRightVisible hides it while disconnected, and the
        // skin observer and onResume re-run this once the state may have changed.
        if (topRightView.getVisibility() != View.VISIBLE) return;
        if (topRightView != null && topRightView.getDrawable() != null) {
            // Assumes the icon's drawable is an AnimationDrawable; the cast fails for any other
            // drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) topRightView.getDrawable();
            if (isPlay) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }

    public final void updateNavMenu() {
        if (navView != null) {
            // Items are hidden by their position in the menu, not by id, so reordering the drawer
            // menu changes which entries disappear.
            navView.getMenu().getItem(1).setVisible(false);
            navView.getMenu().getItem(3).setVisible(false);
            navView.getMenu().getItem(4).setVisible(false);
            navView.getMenu().getItem(5).setVisible(false);
            navView.getMenu().getItem(6).setVisible(false);
            boolean ble = DeviceAddrManager.getInstance().isChangeBleForUpgrade();
            String title = String.format(getString(R.string.protocol_settings), ble ? "BLE" : "SPP");
            navView.getMenu().findItem(R.id.change_protocol).setTitle(title);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for the parameter screen's request code 546, and only when a connected device
        // reports device info that is not St SDK; resultCode is not examined.
        if (546 == requestCode && null != BluetoothClient.getInstance().getDeviceInfo()
                && !BluetoothClient.getInstance().getDeviceInfo().isStSdk() && BluetoothClient.getInstance().isConnected()) {
            int type;
            String license = "";
            // When app-side parameters are enabled, the NLP platform type comes from ParamSettings
            // and license keeps its initial value; otherwise both type and license come from the
            // connected device.
            if (ParamSettings.getInstance().isEnableAppParam()) {
                type = ParamSettings.getInstance().getNlpPlatform();
                AiManager.getInstance().initSpeechAiManager(type, license);
            } else {
                type = BluetoothClient.getInstance().getDeviceInfo().getType();
                license = BluetoothClient.getInstance().getDeviceInfo().getLicense();
                AiManager.getInstance().initSpeechAiManager(type, license);

            }
            // Rebuilds the connected page set, replacing each fragment with a new instance.
            initViewPager(true);
        }
    }

    /**
     * 设置top-right view是否可见
     */
    public final void setTopRightVisible(boolean isShow) {
        Log.e(tag, "---------updateMusicIcPlayView -------------" + "isShow=  " + isShow + "\t thread=" + Thread.currentThread().getName());
        if (topRightView != null) {
            // INVISIBLE keeps the icon's layout space, so the title bar does not shift when the
            // connection changes.
            topRightView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The custom back handler, when present, gets first refusal; returning true consumes the
        // press.
        if (mCustomBackPress == null || !mCustomBackPress.onBack()) {
            // Two presses within DOUBLE_TAP_INTERVAL exit. Example: a press at 10000 ms after a
            // stored 0 gives 10000 > 2000, so the time is stored and the toast shown; a press at
            // 11500 ms then gives 1500, not above 2000, so the app exits.
            if (new Date().getTime() - lastBackPressTime > DOUBLE_TAP_INTERVAL) {
                lastBackPressTime = new Date().getTime();
                ToastUtil.showToastShort(R.string.double_tap_to_exit);
            } else {
                setResult(Activity.RESULT_OK);
                // All tracked activities are finished before the process is ended with
                // System.exit.
                ActivityManager.getInstance().popAllActivity();
                System.exit(0);
            }
        }
    }

    /**
     * 设备已连接
     */
    public void onBluetoothConnection() {
        Log.i(tag, "---------onBluetoothConnection -------------");
        initViewPager(true);
    }

    /**
     * 设备已断开连接
     */
    public void onBluetoothDisconnection() {
        Log.i(tag, "---------onBluetoothDisconnection -------------");
        initViewPager(false);
    }

    @OnClick({R.id.tab_music, R.id.tab_skill, R.id.bottom_center})
    public void onBottomBarClick(View view) {
        // Clears all three selections first; while disconnected, the skill tab is the highlighted
        // one whichever tab was tapped.
        tabMusic.setSelected(false);
        tabSkill.setSelected(false);
        tabSpeech.setSelected(false);

        if (bluetoothController.isConnected()) {
            view.setSelected(true);
        } else {
            tabSkill.setSelected(true);
        }
        // Connected indices are music 0, speech 1 and skills 2. When disconnected the pager holds
        // only skills at index 0, so music and speech just show a toast and leave the page
        // unchanged.
        switch (view.getId()) {
            case R.id.tab_music:
                if (bluetoothController.isConnected()) {
                    mainPager.setCurrentItem(0, false);
                } else {
                    ToastUtil.showToastShort(getString(R.string.bt_not_connect_device));
                }
                break;
            case R.id.tab_skill:
                if (bluetoothController.isConnected()) {
                    mainPager.setCurrentItem(2, false);
                } else {
                    mainPager.setCurrentItem(0, false);
                }
                break;
            case R.id.bottom_center:
                if (bluetoothController.isConnected()) {
                    mainPager.setCurrentItem(1, false);
                } else {
                    ToastUtil.showToastShort(getString(R.string.bt_not_connect_device));
                }
                break;
        }
    }

    @OnClick({R.id.top_right_view, R.id.top_left_view})
    public void onTopItemClick(View view) {
        Log.e(tag, "--------------top tab press-------");
        switch (view.getId()) {
            case R.id.top_left_view:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.top_right_view:
                startActivity(new Intent(this, MusicDetailActivity.class));
                break;
        }
    }

    /**
     * 初始化ViewPager
     */
    public final void initViewPager(boolean isShow) {
        Log.e(tag, "---------initViewPage -------------" + isShow);
        // Empties the adapter before adding, so each call replaces the page set with new fragment
        // instances rather than appending to it.
        pagerAdapter.clean();
        if (isShow) {
            pagerAdapter.add(MusicFragment.newInstance());
            pagerAdapter.add(SpeechFragment.newInstance());
            pagerAdapter.add(SkillsFragment.newInstance());
            // Index 2 is the skills page in the three-page set, matching the skill tab selected
            // below.
            mainPager.setCurrentItem(2);
        } else {
            pagerAdapter.add(SkillsFragment.newInstance());
        }
        // The header and tab selection are reset to the skills-page state for both page sets,
        // matching what onPageSelected sets for position 2.
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterView.setVisibility(View.INVISIBLE);
        topCenterTv.setText(getString(R.string.tab_skill));
        tabMusic.setSelected(false);
        tabSpeech.setSelected(false);
        tabSkill.setSelected(true);
        setTopRightVisible(isShow);
    }
}
