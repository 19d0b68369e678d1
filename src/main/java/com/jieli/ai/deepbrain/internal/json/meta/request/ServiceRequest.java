/*
 * Forms the full body posted to the service: a head with token and account, the text, a location,
 * the simpleView flag, a set of function codes and extra name-value parameters. Only setters are
 * provided, and Gson reads the fields directly when it serialises the object.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;

import java.util.List;
import java.util.Set;

public class ServiceRequest {
    private RequestHead requestHead;
    private NlpData nlpData;
    private RequestLocation location;
    private boolean simpleView;
    private Set<String> functionCodes;
    private List<CommonAttribute> extParams;

    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public void setNlpData(NlpData nlpData) {
        this.nlpData = nlpData;
    }

    public void setLocation(RequestLocation location) {
        this.location = location;
    }

    public void setSimpleView(boolean simpleView) {
        this.simpleView = simpleView;
    }

    public void setFunctionCodes(Set<String> functionCodes) {
        this.functionCodes = functionCodes;
    }

    public void setExtParams(List<CommonAttribute> extParams) {
        this.extParams = extParams;
    }
}
