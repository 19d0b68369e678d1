/*
 * Turns a navigation feature on or off and reports its current state.
 */
package com.jieli.jlAI.interfaces;

public interface IEnableConfigFunc {

    void setNaviEnable(boolean enable);

    boolean isNaviEnable();
}
