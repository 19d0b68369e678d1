/*
 * Inflates the alarm edit layout when created; no further behaviour is defined in this activity.
 */
package com.jieli.aimate.alarm;

import android.os.Bundle;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

public class AlarmEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_edit);
    }
}
