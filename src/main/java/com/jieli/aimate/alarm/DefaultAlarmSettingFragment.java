/*
 * Edits or creates one alarm and sends it to the connected device through BluetoothClient. The
 * alarm arrives as JSON in the hosting activity's intent. onCreate decodes it into the shared
 * alarm field, and every listener afterwards changes that one object in place. The time wheels and
 * enable switch write to it directly. The name, repeat and weekday dialogs write through
 * applyEdits, which also refreshes the labels. Save and delete send the alarm and close the
 * activity when the device answers with status 0, and any Bluetooth connection event closes the
 * activity as well.
 */
package com.jieli.aimate.alarm;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.google.gson.Gson;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.DialogFragment;

public class DefaultAlarmSettingFragment extends Jl_BaseFragment {
    public String titleText = "闹钟编辑";
    public WheelView hourWheel, minuteWheel;
    public boolean isCreateMode;
    /**
     * Set in onCreate and read or changed by every view and dialog below; initViews returns early
     * when it is null.
     */
    public AlarmBean alarm; //保存的bean
    public Jl_Dialog namedDialog, repeatDialog, weekDialog;
    /**
     * repeatBoxes holds four options in a fixed index order: 0 writes mode 0, 1 writes 62, 2
     * writes 1, and 3 means a custom set taken from the seven weekBoxes.
     */
    public CheckBox[] repeatBoxes, weekBoxes;
    public EditText nameEdit;

    public TextView alarmNameView, repeatView, titleView;
    public Button deleteButton;
    public SwitchButton enabledSwitch;

    public RelativeLayout nameLayout, repeatLayout;
    /**
     * Tells the three clickable views apart by reference identity, so one listener serves the name
     * row, the repeat row and the delete button.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nameLayout) {
                showNameDialog();
            } else if (v == repeatLayout) {
                showRepeatDialog();
            } else if (v == deleteButton) {
                // Sends the current alarm for deletion. A zero status shows a toast and finishes
                // the activity; any other status only shows a failure toast and leaves the screen
                // open.
                BluetoothClient.getInstance().delAlarm(AlarmBean.toAttrbean(alarm, true), new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase commandBase) {
                        if (commandBase.getStatus() == 0) {
                            showToastShort(R.string.alarm_delete_success);
                            if (getActivity() == null) return;
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        } else {
                            showToastShort(R.string.alarm_delete_failed);
                        }
                    }

                    @Override
                    public void onErrCode(BaseError baseError) {

                    }
                });
            }
        }
    };

    // listen bleEvent
    public final BluetoothEventCallbackImpl eventCallback = new BluetoothEventCallbackImpl() {
        // Finishes the activity on every connection callback, whatever the status value, after the
        // base class has handled it.
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (getActivity() == null) return;
            getActivity().finish();
        }
    };

    public static Jl_BaseFragment newInstance() {
        return new DefaultAlarmSettingFragment();
    }


    /**
     * Shows a toast and returns false for an empty name or a GBK encoding longer than 20 bytes.
     * For example, 20 ASCII letters pass, while 11 common Chinese characters take 22 GBK bytes and
     * fail.
     */
    public final boolean validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            showToastShort(R.string.alarm_name_can_not_be_empty);
            return false;
        }
        try {
            if (name.getBytes("gbk").length > 20) {
                showToastShort(R.string.alarm_name_length_too_long);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showToastShort(R.string.alarm_name_format_error);
            return false;
        }
        return true;
    }

    /**
     * Builds the content of the repeat dialog and selects the box that matches the alarm's current
     * repeat mode.
     */
    public final View createRepeatView() {
        LinearLayout repeatView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_repeat, null, false);
        // Slots are filled in the order the CheckBox children appear in the layout, and other
        // child views are skipped.
        repeatBoxes = new CheckBox[4];
        int j = 0;
        for (int i = 0; i < repeatView.getChildCount(); i++) {
            View child = repeatView.getChildAt(i);
            if (child instanceof CheckBox) {
                repeatBoxes[j] = (CheckBox) child;
                // Makes the boxes act as a single choice by checking only the one that was
                // clicked.
                repeatBoxes[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < repeatBoxes.length; i++) {
                            repeatBoxes[i].setChecked(v == repeatBoxes[i]);
                        }
                        // Picking the custom option closes this dialog and opens the weekday
                        // picker without calling applyEdits. The week dialog's confirm later calls
                        // it, and at that point repeatBoxes[3] is still checked.
                        if (repeatBoxes[3].isChecked() && repeatDialog != null) {
                            repeatDialog.dismiss();
                            showWeekDialog();
                        }
                    }
                });
                j++;
            }
        }
        // Checks run in priority order: 0 selects the first box, any value with bit 0 set selects
        // the third box, exactly 62 (bits 1 to 5) selects the second, and anything else selects
        // the custom box.
        if (alarm.getRepeatMode() == 0) {
            repeatBoxes[0].setChecked(true);
        } else if ((alarm.getRepeatMode() & 1) == 1) {
            repeatBoxes[2].setChecked(true);
        } else if (alarm.getRepeatMode() == 62) {
            repeatBoxes[1].setChecked(true);
        } else if (alarm.getRepeatMode() != 0) {
            repeatBoxes[3].setChecked(true);
        }
        return repeatView;
    }

    /**
     * Builds the weekday dialog content, in which weekBoxes[j] mirrors bit j+1 of the repeat mode.
     * For example, mode 10 (binary 1010) checks boxes 0 and 2.
     */
    public final View createWeekView() {
        LinearLayout weekLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_week, null, false);
        int j = 0;
        weekBoxes = new CheckBox[7];
        for (int i = 0; i < weekLayout.getChildCount(); i++) {
            View child = weekLayout.getChildAt(i);
            if (child instanceof CheckBox) {
                weekBoxes[j] = (CheckBox) child;
                // Shifts past bit 0 because that bit is read as the third repeat option rather
                // than a weekday.
                weekBoxes[j].setChecked((byte) (((byte) (alarm.getRepeatMode() >> (j + 1))) & (byte) 1) == 1);
                j++;
            }
        }
        return weekLayout;
    }

    /**
     * Called by the confirm button of each dialog. It copies whatever those dialogs hold into
     * alarm, then redraws the labels.
     */
    public final void applyEdits() {

        // The text in nameEdit is written to the name only while the name dialog is showing,
        // that is, when that dialog confirms.
        if (nameEdit != null && namedDialog != null && namedDialog.isShow()) {
            alarm.setName(nameEdit.getText().toString());
        }
        // Stays null until the repeat dialog has been built once, so confirming the name dialog
        // before that leaves the repeat mode untouched.
        if (repeatBoxes != null) {
            if (repeatBoxes[0].isChecked()) {
                alarm.setRepeatMode((byte) 0);
            } else if (repeatBoxes[1].isChecked()) {
                alarm.setRepeatMode((byte) 62);
            } else if (repeatBoxes[2].isChecked()) {
                alarm.setRepeatMode((byte) 1);
            } else if (repeatBoxes[3].isChecked()) {
                // If the week dialog was never built, the custom option keeps the previous repeat
                // mode.
                if (weekBoxes != null) {
                    byte mode = 0x00;
                    for (int i = 0; i < weekBoxes.length; i++) {
                        if (weekBoxes[i].isChecked()) {
                            mode |= (0x01 << i);
                        }
                    }
                    // Box i goes to bit i, and the whole value is then moved up one bit. For
                    // example, boxes 0 and 2 give 5 and then 10. With all seven boxes checked, 127
                    // shifted gives 254, which the byte cast stores as -2 with bits 1 to 7 set.
                    alarm.setRepeatMode((byte) (mode << 1));
                }
            }
        }
        refreshLabels();
    }

    /**
     * Shows the alarm's current name and repeat description; AlarmBean.getRepeatDescsModify builds
     * the description.
     */
    public final void refreshLabels() {
        alarmNameView.setText(alarm.getName());
        repeatView.setText(AlarmBean.getRepeatDescsModify(alarm));
    }

    /**
     * Checks the name again here, because the name can reach save without passing through the name
     * dialog, for example as it came in from the intent.
     */
    public final void saveAlarm() {
        // 保存闹钟
        Logcat.e(TAG, "save alarm:" + alarm.toString());
        if (!validateName(alarm.getName())) {
            return;
        }
        // On status 0 the activity finishes with RESULT_CANCELED, the same result the delete path
        // uses; on any other status only a toast is shown.
        BluetoothClient.getInstance().addAndChangeAlarm(AlarmBean.toAttrbean(alarm, false), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                if (commandBase.getStatus() == 0) {
                    showToastShort(R.string.save_alarm_success);
                    if (getActivity() == null) return;
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                } else {
                    showToastShort(R.string.save_alarm_failed);
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }

    /**
     * Shows the rename dialog and builds it on first use.
     */
    public final void showNameDialog() {
        // Built once and reused. The edit field is filled from the alarm only at that first build,
        // so it keeps any text typed earlier, even after a cancel.
        if (namedDialog == null) {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_named, null, false);
            nameEdit = root.findViewById(R.id.et_alarm_named);
            nameEdit.setText(alarm.getName());
            namedDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel)).right(getString(R.string.confirm))
                    .rightColor(getContext().getResources().getColor(R.color.colorAccent))
                    .leftColor(Color.BLACK)
                    .contentLayoutView(root)
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment vd) {
                            vd.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment vd) {
                            // Calls applyEdits before dismissing, because applyEdits copies
                            // nameEdit only while this dialog still reports isShow(); dismissing
                            // first would drop the new name.
                            if (validateName(nameEdit.getText().toString())) {
                                applyEdits();
                                vd.dismiss();
                            }
                        }
                    }).build();
        }
        if (!namedDialog.isShow()) {
            namedDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    /**
     * Shows the repeat dialog, building it fresh each time.
     */
    public final void showRepeatDialog() {
        // Discarding the old dialog forces a rebuild, so createRepeatView runs again and the boxes
        // reflect the alarm's current mode.
        repeatDialog = null;
        if (repeatDialog == null) {
            repeatDialog = Jl_Dialog.builder().left(getString(R.string.cancel)).right(getString(R.string.confirm))
                    .rightColor(getContext().getResources().getColor(R.color.colorAccent))
                    .leftColor(Color.BLACK)
                    .contentLayoutView(createRepeatView())
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment vd) {
                            vd.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment vd) {
                            applyEdits();
                            vd.dismiss();
                        }
                    }).build();
        }
        if (!repeatDialog.isShow()) {
            repeatDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    /**
     * Shows the weekday dialog, rebuilding it on every call for the same reason as the repeat
     * dialog, so weekBoxes is reset from the current mode.
     */
    public final void showWeekDialog() {
        weekDialog = null;
        if (weekDialog == null) {
            weekDialog = Jl_Dialog.builder().left(getString(R.string.cancel)).right(getString(R.string.confirm))
                    .rightColor(getContext().getResources().getColor(R.color.colorAccent))
                    .leftColor(Color.BLACK)
                    .contentLayoutView(createWeekView())
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment vd) {
                            vd.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment vd) {
                            applyEdits();
                            vd.dismiss();
                        }
                    }).build();
        }
        if (!weekDialog.isShow()) {
            weekDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there is no alarm JSON, or it parses to null, the activity is finished and alarm
        // stays null; initViews checks for that.
        if (getActivity() == null) return;
        String alarmStr = getActivity().getIntent().getStringExtra("KEY_ALARM_EDIT");
        // When the flag is missing it defaults to true, which means create mode: the create title
        // is used and the delete button is hidden.
        isCreateMode = getActivity().getIntent().getBooleanExtra("KEY_ALARM_EDIT_FLAG", true);
        if (TextUtils.isEmpty(alarmStr)) {
            getActivity().finish();
            return;
        }
        alarm = new Gson().fromJson(alarmStr, AlarmBean.class);
        if (alarm == null) {
            getActivity().finish();
            return;
        }
        titleText = getString(R.string.alarm_edit_title);
        if (isCreateMode) {
            titleText = getString(R.string.alarm_create_title);
        }
        Logcat.e(TAG, "aralrm-->" + alarmStr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_defalut_alarm_setting, container, false);
        // Registered here and removed in onDestroyView, so the connection listener lives only
        // while this fragment's view exists.
        BluetoothClient.getInstance().registerEventListener(eventCallback);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        BluetoothClient.getInstance().unregisterEventListener(eventCallback);
        super.onDestroyView();
    }

    public final void initViews(View root) {
        // hourWheel and the other view fields stay null when this returns early.
        if (getActivity() == null || alarm == null) return;
        hourWheel = root.findViewById(R.id.hour);
        minuteWheel = root.findViewById(R.id.min);
        alarmNameView = root.findViewById(R.id.tv_alarm_name);
        repeatView = root.findViewById(R.id.tv_alarm_repeat);

        nameLayout = root.findViewById(R.id.rl_alarm_name);
        repeatLayout = root.findViewById(R.id.rl_alarm_repeat);
        deleteButton = root.findViewById(R.id.btn_del_alarm);
        enabledSwitch = root.findViewById(R.id.sw_default_alarm_setting);

        alarmNameView.setText(alarm.getName());
        repeatView.setText(AlarmBean.getRepeatDescsModify(alarm));
        // Sets the initial state without raising a change event; the listener that writes setOpen
        // is attached afterwards.
        enabledSwitch.setCheckedImmediatelyNoEvent(alarm.isOpen());

        repeatLayout.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.setOpen(isChecked);
            }
        });

        root.findViewById(R.id.iv_alarm_edit_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        root.findViewById(R.id.iv_alarm_edit_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
        titleView = root.findViewById(R.id.tv_alarm_edit_title);
        titleView.setText(titleText);
        deleteButton.setVisibility(isCreateMode ? View.GONE : View.VISIBLE);
        final WheelView.DividerConfig spec = new WheelView.DividerConfig();
        spec.setRatio(0.0F);
        spec.setColor(Color.GRAY);
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        // Item text is the zero-padded index, so a wheel index is the same as the hour or minute
        // value. For example, index 7 shows "07".
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            mins.add(String.format("%02d", i));
        }
        hourWheel.setUseWeight(true);
        hourWheel.setTextColor(Color.BLACK);
        hourWheel.setTextSize(20);
        hourWheel.setVisibleItemCount(5);
        hourWheel.setDividerConfig(spec);
        hourWheel.setItems(hours);
        // Uses the stored hour directly as the index, which relies on it being in the range 0 to
        // 23.
        hourWheel.setSelectedIndex(alarm.getHour());
        hourWheel.setLineSpaceMultiplier(3);
        hourWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int selectedIndex) {
                // Writes the selected index straight back as the hour. Nothing is sent to the
                // device until save.
                alarm.setHour((byte) selectedIndex);
            }
        });

        minuteWheel.setUseWeight(true);
        minuteWheel.setTextSize(20);
        minuteWheel.setTextColor(Color.BLACK);
        minuteWheel.setDividerConfig(spec);
        minuteWheel.setVisibleItemCount(5);
        minuteWheel.setLineSpaceMultiplier(3);

        minuteWheel.setItems(mins);
        minuteWheel.setSelectedIndex(alarm.getMin());
        minuteWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int selectedIndex) {
                alarm.setMin((byte) selectedIndex);
            }
        });
    }

}
