/*
 * Lets an engine's whole Config be read or replaced at once.
 */
package com.jieli.jlAI.interfaces;

public interface ParamConfigAction {

    Config getParams();

    void setParams(Config config);
}
