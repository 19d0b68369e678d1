/*
 * Controls a wake-up engine: set it up, release it, turn detection on or off, and cancel.
 */
package com.jieli.jlAI.interfaces.wakeup;

import com.jieli.jlAI.interfaces.ParamConfigAction;

public interface WakeupAction extends ParamConfigAction {

    void init();

    void release();

    void enableWakeup();

    void disableWakeup();

    void cancel();
}
