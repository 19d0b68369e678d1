/*
 * Settings page of the main screen. It inflates its layout, binds views through ButterKnife, and
 * keeps a Bluetooth connection listener registered from onCreateView until onDestroyView. Each
 * connection change refreshes two things from the shared BluetoothClient singleton: whether the
 * alarm entry and its divider line are shown, which follows the RTC flag, and a text line showing
 * the FM flag and the device function mask. Clicks on the bound entries open the about, alarm
 * list, connect or product selection screens from the host activity.
 */
package com.jieli.btmate;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.AppUtil;

public class BTMateSettingFragment extends BaseFragment {
    /**
     * Filled in by the generated binding class and set back to null when the binding is released.
     */
    @BindView(R.id.tv_btmate_connect_fm_flag)
    TextView tvBtmateConnectFmFlag;
    /**
     * Held in a final field so the same object is passed to both the register and the unregister
     * call.
     */
    private  final BluetoothEventCallbackImpl  connectionCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            updateAlarmVisibility();
            updateFmFlagText();
        }
    };

    private Unbinder unbinder;

    public static BTMateSettingFragment newInstance() {
        Bundle args = new Bundle();

        BTMateSettingFragment fragment = new BTMateSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks the views up through the host activity, not the fragment's own view, so it does
     * nothing before the fragment is attached. Each view is null-checked because the lookup may
     * find nothing.
     */
    private void updateAlarmVisibility(){
        if (getActivity() != null) {
            boolean isRtcEnable = BluetoothClient.getInstance().isRtcEnable();
            View alarmTv = getActivity().findViewById(R.id.tv_btmate_alarm);
            View lineView = getActivity().findViewById(R.id.tv_btmate_alarm_line);
            if(alarmTv != null){
                alarmTv.setVisibility(isRtcEnable ? View.VISIBLE : View.GONE);
            }

            if(lineView != null){
                lineView.setVisibility(isRtcEnable ? View.VISIBLE : View.GONE);
            }
        }
    }


    /**
     * Writes nothing while disconnected, so the text keeps its last value. When connected the text
     * reads "enable" or "disable", a line break, then "functionMask" followed directly by the mask
     * number.
     */
    private void updateFmFlagText(){

        if(BluetoothClient.getInstance().isConnected()){
            StringBuilder builder = new StringBuilder();
            builder.append(BluetoothClient.getInstance().isFmEnable() ? "enable":"disable")
                    .append("\n")
                    .append("functionMask")
                    .append(BluetoothClient.getInstance().getDeviceInfo().getFuctionMask());

            tvBtmateConnectFmFlag.setText(builder.toString());
        }


    }

    /**
     * Runs once the host activity exists, which the activity-level view lookups in
     * updateAlarmVisibility need.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateAlarmVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.btmate_fragement_setting, container, false);
         unbinder = ButterKnife.bind(this, contentView);
        // Paired with the unregister call in onDestroyView, so the callback only runs while the
        // view it updates exists.
        BluetoothClient.getInstance().registerEventListener(connectionCallback);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before unbinding, so no connection callback writes to the TextView after it
        // has been cleared.
        BluetoothClient.getInstance().unregisterEventListener(connectionCallback);
      super.onDestroyView();
       unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the text is current whenever the page comes back, even
        // without a new connection event.
        updateFmFlagText();
    }

    @OnClick({R.id.tv_btmate_about,R.id.tv_btmate_connect,R.id.tv_btmate_product_chose,R.id.tv_btmate_alarm,R.id.tv_btmate_load_all_file})
    public void onViewClicked(View view) {
        // A click that arrives after detach has no activity to start a screen from.
        if (getActivity() == null) return;
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_btmate_about:
               intent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_btmate_alarm:
               intent = new Intent(getActivity(), AlarmListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_btmate_connect:
                // The connect screen class is chosen at runtime by AppUtil rather than fixed here.
                Class<?> connectActivity = AppUtil.getConnectActivityClass();
               intent = new Intent(getActivity(), connectActivity);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_btmate_product_chose:
                intent = new Intent(getActivity(), ProductSelectActivity.class);
                // Boolean extra for the product selection screen under the key
                // KEY_PRODUCT_SHOW_BACK.
                intent.putExtra("KEY_PRODUCT_SHOW_BACK",true);
                getActivity().startActivity(intent);
                break;
        }
    }
}
