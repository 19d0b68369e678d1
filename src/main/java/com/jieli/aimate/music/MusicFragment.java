/*
 * Hosts the music tabs: a ViewPager of pages and a row of TextView tabs placed in the activity's
 * top bar. refreshPages fills the adapter and initTabs fills the tab row from the same conditions
 * in the same order, so a tab's list index equals its page index. The order is the AI handler's
 * web pages (two for DeepbrainSpeechAiHandler, one for TuringSpeechAiHandler), then a device file
 * browser when BluetoothClient reports music enabled, then the local music page. selectedIndex is
 * shared by the page listener and updateTabIcons. The Bluetooth callback lives from onCreateView
 * to onDestroyView, and a status-0 connection event rebuilds pages and tabs.
 */
package com.jieli.aimate.music;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.DeepbrainSpeechAiHandler;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.music.device.FileBrowseFragment;
import com.jieli.aimate.music.local.LocalMusicFragment;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * 只用做tab的上层容器，
 * 各页面内容由各自的子Fragment实现。
 */
public class MusicFragment extends BaseFragment {
    /**
     * Written by onPageSelected and on disconnect; updateTabIcons compares it with each tab's
     * index.
     */
    public int selectedIndex = 0; // 默认选择位置
    public ViewPager viewPager;
    public CommonFragmentViewPageAdapter pagerAdapter; //多页的adapter
    /**
     * Must stay in the same order as the adapter's pages, because a click turns a view's index
     * here into a page index.
     */
    public final List<View> tabViews = new ArrayList<>(); // tab视图的容器
    /**
     * Kept across refreshPages so each rebuild re-adds the same instance rather than creating a
     * new one.
     */
    public LocalMusicFragment localMusicFragment;

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            selectedIndex = i;
            updateTabIcons();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    //tab的点击事件
    public final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = tabViews.indexOf(view);
            Logcat.e(TAG, "--------------------mOnClickListener---------------" + index);
            // Rejects views not in the list (index -1) and indexes past the adapter's page count;
            // false switches pages without the scroll animation.
            if (index > -1 && index < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(tabViews.indexOf(view), false);
            }
        }
    };

    //蓝牙的回调事件
    public final BluetoothEventCallbackImpl bluetoothCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 1 is ignored; only status 0 rebuilds the pages and tabs.
            if (status == 1) {

            } else if (status == 0) {
                refreshPages();
                // Read after the adapter is refilled and before initTabs, so the updateTabIcons
                // call inside initTabs marks the page the pager now shows.
                selectedIndex = viewPager.getCurrentItem();
                initTabs();
            }
        }
    };

    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        viewPager = view.findViewById(R.id.music_view_pager);
        Debug.i(tag, "------------------onCreateView-------");
        // Paired with the unregister in onDestroyView, so each created view holds one listener.
        BluetoothClient.getInstance().registerEventListener(bluetoothCallback);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initTabs needs the activity's top_center_view, and initPager must run
        // first so pagerAdapter exists for tab clicks.
        initPager();
        initTabs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BluetoothClient.getInstance().unregisterEventListener(bluetoothCallback);
    }

    /*viewPager 初始化*/
    public final void initPager() {
        pagerAdapter = new CommonFragmentViewPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter.notifyDataSetChanged();
        // At most four pages are ever added (two web pages, device, local), so a limit of five
        // keeps all of them alive.
        viewPager.setOffscreenPageLimit(5);
        refreshPages();
    }

    public final void refreshPages() {
        // Emptying first lets initPager and the disconnect path both call this without appending
        // duplicate pages.
        pagerAdapter.clean();
        if (AiManager.getInstance().getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler) {
            DeepbrainSpeechAiHandler aiHandler = (DeepbrainSpeechAiHandler) AiManager.getInstance().getSpeechAiHandler();
            pagerAdapter.add(WebFragment.newInstance(aiHandler.getSkillHomePage()));
            pagerAdapter.add(WebFragment.newInstance(aiHandler.getResHomePage()));
        } else if (AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler) {
            TuringSpeechAiHandler aiHandler = (TuringSpeechAiHandler) AiManager.getInstance().getSpeechAiHandler();
            pagerAdapter.add(WebFragment.newInstance(aiHandler.getResHomePage()));
        }
        if (BluetoothClient.getInstance().isMusicEnable())
            pagerAdapter.add(FileBrowseFragment.newInstance());
        if (localMusicFragment == null)
            localMusicFragment = LocalMusicFragment.newInstance();
        // The local music page is always last, matching the last tab added in initTabs.
        pagerAdapter.add(localMusicFragment);
    }

    public final void updateTabIcons() {
        for (int i = 0; i < tabViews.size(); i++) {
            ((TextView) tabViews.get(i)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, (selectedIndex == i) ? R.mipmap.ic_top_select_flag : 0);
        }
    }

    public final void initTabs() {
        // The tab row lives in the activity layout, so nothing can be built while detached.
        if (getActivity() == null) return;
        LinearLayout view = getActivity().findViewById(R.id.top_center_view);
        // Both the container and the list are cleared so a rebuild does not leave old tabs behind.
        view.removeAllViews();
        tabViews.clear();
        if (AiManager.getInstance().getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler) {
            tabViews.add(createTabView(getString(R.string.skill_store)));
            tabViews.add(createTabView(getString(R.string.music_lib)));
        } else if (AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler) {
            tabViews.add(createTabView(getString(R.string.music_lib)));
        }
        if (BluetoothClient.getInstance().isMusicEnable())
            tabViews.add(createTabView(getString(R.string.device)));
        // Always added last, matching the local music page.
        tabViews.add(createTabView(getString(R.string.mine)));
        for (View tabView : tabViews) {
            view.addView(tabView);
        }
        updateTabIcons();
    }

    public final View createTabView(String title) {
        TextView textView = new TextView(getContext());
        int dp_5 = ValueUtil.dp2px(getContext(), 5);
        textView.setPadding(dp_5, 0, dp_5, 0);
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // WRAP_CONTENT width with weight 1 splits the row's spare space evenly among the tabs.
        params.weight = 1.0f;
        textView.setLayoutParams(params);
        textView.setOnClickListener(tabClickListener);
        textView.setTextSize(16f);
        return textView;
    }
}
