/*
 * Shows the alarm list screen and, when the layout has a left header icon, makes that icon act as
 * the back button.
 */
package com.jieli.aimate.alarm;

import android.os.Bundle;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

/**
 * 闹钟列表
 */
public class AlarmListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // The null check lets the layout omit the icon; without it no back handler is set.
        if (findViewById(R.id.iv_alarm_list_left) != null) {
            findViewById(R.id.iv_alarm_list_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
