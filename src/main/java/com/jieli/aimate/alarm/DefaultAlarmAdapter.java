/*
 * Binds each alarm to a row showing its name, repeat description, zero-padded time and an on/off
 * switch, and reports switch changes through an optional listener after updating the alarm itself.
 */
package com.jieli.aimate.alarm;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import unnamed.RecyclerViewHolder;
import unnamed.BaseRecyclerAdapter;

public class DefaultAlarmAdapter extends BaseRecyclerAdapter<AlarmBean, RecyclerViewHolder> {
    public OnAlarmOpenStateChangeListener openStateListener;

    public DefaultAlarmAdapter(List<AlarmBean> list) {
        super(R.layout.item_default_alarm, list);
    }

    public void setOnAlarmOpenStateChangeListener(OnAlarmOpenStateChangeListener listener) {
        openStateListener = listener;
    }

    @Override
    public void convert(RecyclerViewHolder helper, final AlarmBean item) {
        if (helper != null) {
            TextView tvAlarmName = helper.getView(R.id.tv_alarm_name);
            tvAlarmName.setText(item.getName());
            TextView tvAlarmRepeat = helper.getView(R.id.tv_alarm_week);
            tvAlarmRepeat.setText(AlarmBean.getRepeatDescsModify(item));
            SwitchButton switchButton = helper.getView(R.id.sw_default_alarm);
            // The state is set without firing a change event, so rebinding a recycled row reports
            // no toggle; the listener is then replaced so it refers to the current item.
            switchButton.setCheckedImmediatelyNoEvent(item.isOpen());
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The bean is updated before the listener runs, so the listener sees the new
                    // state both in the bean and in the isOpen argument.
                    item.setOpen(isChecked);
                    if (openStateListener != null) {
                        openStateListener.onAlarmOpen(buttonView, item, item.isOpen());
                    }
                }
            });
            byte hour = item.getHour();
            byte minute = item.getMin();
            // Each part is padded to two digits, so hour 7 and minute 5 give 07:05.
            String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
            TextView textView = helper.getView(R.id.tv_alarm_time);
            textView.setText(time);

        }
    }

    public interface OnAlarmOpenStateChangeListener {
        void onAlarmOpen(View view, AlarmBean alarmBean, boolean isOpen);
    }
}
