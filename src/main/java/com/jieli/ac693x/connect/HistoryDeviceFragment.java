/*
 * Shows the management screen for one remembered device and lets the user remove it after
 * confirming in a dialog. The device comes from the fragment's bundle under "history_device". The
 * host SettingsSubActivity is captured in onAttach or onCreate; it shows the top bar, titled with
 * the device name and with a back button, and receives the result. Removal goes through the
 * BluetoothOperationImpl taken from BluetoothClient. Success returns the removed device as the
 * "history_device" extra, while failure or back returns null, always with RESULT_OK. The dialog is
 * built lazily, reused while held, and released when dismissed or when the fragment detaches.
 */
package com.jieli.ac693x.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.ac693x.settings.SettingsSubActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.impl.BluetoothOperationImpl;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import android.support.v4.app.DialogFragment;

/**
 * 历史记录设备管理界面
 */
public class HistoryDeviceFragment extends BaseFragment {

    /**
     * Stays null when the host is another activity type; then setTitle and finishWithResult do
     * nothing.
     */
    public SettingsSubActivity settingsActivity;
    /**
     * Null if the bundle lacks the entry; confirming the dialog then removes nothing and only
     * closes it.
     */
    public HistoryBluetoothDevice historyDevice;//管理的设备

    public TextView removeTextView;
    public Jl_Dialog dialog;
    public BluetoothOperationImpl operation;

    public static HistoryDeviceFragment newInstance() {
        return new HistoryDeviceFragment();
    }

    /**
     * Clearing the reference makes showRemoveDialog build a new dialog next time.
     */
    public void dismissDialog() {
        if (null != dialog) {
            if (dialog.isShow()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public void showRemoveDialog() {
        if (dialog == null) {
            dialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.remove_history_device_tips))
                    .cancel(false)
                    .left(getString(R.string.cancel))
                    .leftColor(getResources().getColor(R.color.text_settings_value))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment controller) {
                            dismissDialog();
                        }
                    })
                    .right(getString(R.string.confirm))
                    .rightColor(getResources().getColor(R.color.blue_text_color))
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment controller) {
                            // The callback may arrive later; the dialog is closed right after the
                            // request is sent, without waiting for the outcome.
                            if (historyDevice != null) {
                                getOperation().removeHistoryDevice(historyDevice, new IActionCallback<HistoryBluetoothDevice>() {
                                    @Override
                                    public void onSuccess(HistoryBluetoothDevice device) {
                                        JL_Log.d(TAG, "removeHistoryDevice success, >>>>>>>");
                                        // The removed device is handed back so the caller can tell
                                        // which entry went away.
                                        finishWithResult(device);
                                    }

                                    @Override
                                    public void onError(BaseError error) {
                                        JL_Log.d(TAG, "removeHistoryDevice success, >>>>>>>");
                                        ToastUtil.showToastShort(String.format("忽略失败，原因:%s", error.getMessage()));
                                        // A null extra tells the caller that nothing was removed,
                                        // even though the result code is still RESULT_OK.
                                        finishWithResult(null);
                                    }
                                });
                            }
                            dismissDialog();
                        }
                    })
                    .build();
        }
        // Prevents showing the same dialog twice, and prevents showing it from a fragment that has
        // no host.
        if (dialog.isShow() || isDetached()) return;
        dialog.show(getFragmentManager(), "notify_dialog");
    }

    public View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener acts only for the remove text view it was attached to in initViews.
            if (v == removeTextView) {
                showRemoveDialog();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title can be set here because settingsActivity was captured earlier, in onAttach or
        // onCreate.
        Bundle bundle = getBundle();
        if (null != bundle) {
            historyDevice = bundle.getParcelable("history_device");
            if (null != historyDevice) {
                setTitle(historyDevice.getName());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so this usually sets the host; onCreate repeats the check
        // through getActivity in case it did not.
        if (settingsActivity == null && context instanceof SettingsSubActivity) {
            settingsActivity = (SettingsSubActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (settingsActivity == null && getActivity() instanceof SettingsSubActivity) {
            settingsActivity = (SettingsSubActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_device, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        // Closes any open dialog before the host goes away.
        dismissDialog();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews(View root) {
        removeTextView = (TextView) root.findViewById(R.id.history_device_remove_tv);
        removeTextView.setOnClickListener(removeClickListener);
    }

    /**
     * Callers read the "history_device" extra; a null value means the device was not removed.
     */
    public void finishWithResult(HistoryBluetoothDevice device) {
        if (settingsActivity != null) {
            Intent intent = new Intent();
            intent.putExtra("history_device", device);
            settingsActivity.setResult(Activity.RESULT_OK, intent);
            settingsActivity.finish();
        }
    }

    public BluetoothOperationImpl getOperation() {
        if (null == operation) {
            // Fetched on first use and cached for later removals.
            operation = (BluetoothOperationImpl)BluetoothClient.getInstance().getBluetoothOperationImpl();
        }
        return operation;
    }

    public void setTitle(String title) {
        if (settingsActivity != null) {
            // The back arrow leaves the screen with a null result, the same outcome as a failed
            // removal.
            settingsActivity.updateTopBar(title, R.mipmap.ic_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(null);
                }
            }, -1, null);
        }
    }
}
