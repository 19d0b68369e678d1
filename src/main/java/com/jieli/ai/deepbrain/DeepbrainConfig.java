/*
 * Extends the shared Config with a location key constant and a list of extra CommonAttribute
 * parameters.
 */
package com.jieli.ai.deepbrain;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.interfaces.Config;

import java.util.ArrayList;
import java.util.List;

public class DeepbrainConfig extends Config {
    public static final String KEY_LOCATION = "location";
    /**
     * Starts empty. getExtParams returns this same list and setExtParams replaces it.
     */
    public List<CommonAttribute> extParams = new ArrayList<>();

    public static DeepbrainConfig cretaConfig() {
        return new DeepbrainConfig();
    }

    public List<CommonAttribute> getExtParams() {
        return extParams;
    }

    public void setExtParams(List<CommonAttribute> extParams) {
        this.extParams = extParams;
    }
}
