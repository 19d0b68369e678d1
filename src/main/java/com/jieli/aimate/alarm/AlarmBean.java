package com.jieli.aimate.alarm;

import android.content.Context;

import com.jieli.aimate.R;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.base.AttrBean;

/**
 * One alarm of the device. Repeat mode: 0 once, bit 0 every day, else bit 1 (Monday) to bit 7
 * (Sunday) the days it rings on; 62 is Monday to Friday.
 */
public class AlarmBean {
    /** RTC attribute types the app sets: an alarm to add or change, an alarm to delete. */
    public static final byte ATTR_SET_ALARM = 1;
    public static final byte ATTR_DELETE_ALARM = 2;

    private byte index;
    private byte hour;
    private byte min;
    private String name;
    private byte repeatMode;
    private boolean open = true;

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public AlarmBean copy() {
        AlarmBean bean = new AlarmBean();
        bean.index = index;
        bean.hour = hour;
        bean.min = min;
        bean.name = name;
        bean.repeatMode = repeatMode;
        bean.open = open;
        return bean;
    }

    /**
     * The repeat mode in words: "Once", "Every day", "Monday to Friday" or the days, e.g.
     * "Monday Sunday".
     */
    public static String getRepeatDescsModify(AlarmBean bean) {
        Context context = ContextUtil.getContext();
        int mode = bean.getRepeatMode() & 0xff;
        if (mode == 0) return context.getString(R.string.repeat_once);
        if ((mode & 0x1) == 1) return context.getString(R.string.repeat_every_day);
        if (mode == 62) return context.getString(R.string.repeat_workdays);
        int[] days = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < days.length; i++) {
            if (((mode >> (i + 1)) & 0x1) == 1) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(context.getString(days[i]));
            }
        }
        return sb.toString();
    }

    /**
     * The alarm as the RTC attribute the device takes, laid out as in the device's alarm list:
     * index, on, repeat mode, hour, minute, name length, name.
     */
    public static AttrBean toAttrbean(AlarmBean bean, boolean isDelete) {
        byte[] name = bean.getName() == null ? new byte[0] : bean.getName().getBytes();
        byte[] data = new byte[6 + name.length];
        data[0] = bean.getIndex();
        data[1] = (byte) (bean.isOpen() ? 1 : 0);
        data[2] = bean.getRepeatMode();
        data[3] = bean.getHour();
        data[4] = bean.getMin();
        data[5] = (byte) name.length;
        System.arraycopy(name, 0, data, 6, name.length);
        return new AttrBean(isDelete ? ATTR_DELETE_ALARM : ATTR_SET_ALARM, data);
    }

    @Override
    public String toString() {
        return "AlarmBean{index=" + index + ", hour=" + hour + ", min=" + min + ", name='" + name
                + "', repeatMode=" + repeatMode + ", open=" + open + "}";
    }
}
