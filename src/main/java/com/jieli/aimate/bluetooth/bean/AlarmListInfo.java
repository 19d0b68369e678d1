/*
 * Wraps a list of AlarmBean objects, keeping the list reference exactly as it was set.
 */
package com.jieli.aimate.bluetooth.bean;

import com.jieli.aimate.alarm.AlarmBean;

import java.util.List;

public class AlarmListInfo {
    public List<AlarmBean> alarmBeans;

    public List<AlarmBean> getAlarmBeans() {
        return alarmBeans;
    }

    public void setAlarmBeans(List<AlarmBean> alarmBeans) {
        this.alarmBeans = alarmBeans;
    }
}
