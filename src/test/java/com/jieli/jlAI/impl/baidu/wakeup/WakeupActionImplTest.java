/*
 * Checks that the wake-up action reports entering and then leaving wake-word listening to a
 * listener registered on its recognizer.
 */
package com.jieli.jlAI.impl.baidu.wakeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jieli.jlAI.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Baidu wake-up: enabling it starts the engine listening for the wake word, disabling it stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeupActionImplTest {

    @Test
    public void enableStartsListeningAndDisableStopsIt() {
        // The main context is set before the action is created and init is called.
        CommonUtil.setMainContext(RuntimeEnvironment.getApplication());
        WakeupActionImpl wakeup = new WakeupActionImpl();
        wakeup.init();
        final List<String> events = new ArrayList<>();
        // The listener goes on the asr field after init and records only each event name.
        wakeup.asr.registerListener((name, params, data, offset, length) -> events.add(name));

        wakeup.enableWakeup();
        // The main looper is idled so that posted recognizer events reach the list before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("wp.enter"), events);

        wakeup.disableWakeup();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is never cleared, so this check expects both events in order.
        assertEquals(Arrays.asList("wp.enter", "wp.exit"), events);
    }
}
