/*
 * Checks the text AlarmBean.getRepeatDescsModify gives for a repeat byte. The expected values show
 * that 0 reads as once and that bit 0 means every day whatever else is set. Bits 1 to 7 are Monday
 * to Sunday, and Monday to Friday is named as a range.
 */
package com.jieli.aimate.alarm;

import static org.junit.Assert.assertEquals;

import com.jieli.aimate.TestSupport;
import com.jieli.aimate.utils.ContextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The repeat text the alarm list and editor show for each repeat mode the editor can set.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmBeanTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        ContextUtil.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a bean with only the repeat byte set and returns its text; e.g. 0x82 is bits 1 and 7,
     * Monday and Sunday.
     */
    private static String repeat(int mode) {
        AlarmBean bean = new AlarmBean();
        bean.setRepeatMode((byte) mode);
        return AlarmBean.getRepeatDescsModify(bean);
    }

    @Test
    public void repeatModeIsDescribedAsOnceEveryDayWorkdaysOrTheDays() {
        assertEquals("Once", repeat(0));
        assertEquals("Every day", repeat(1));
        assertEquals("Every day", repeat(0x83));
        assertEquals("Monday to Friday", repeat(62));
        assertEquals("Monday Sunday", repeat(0x82));
        assertEquals("Wednesday Saturday", repeat((1 << 3) | (1 << 6)));
    }
}
