package com.jieli.ai.deepbrain.internal.json.meta.request;

import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;

/**
 * Groups the access token and the account ids that head each service request; Gson writes both as
 * nested objects named accessToken and apiAccount.
 */
public class RequestHead {
    private SecurityToken accessToken;
    private ApiAccount apiAccount;

    public void setAccessToken(SecurityToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setApiAccount(ApiAccount apiAccount) {
        this.apiAccount = apiAccount;
    }
}
