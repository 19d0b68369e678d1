/*
 * Identifies the caller to the cloud service inside the request head, using application, robot,
 * device and user ids that are set one by one and serialised by Gson from the fields.
 */
package com.jieli.ai.deepbrain.internal.json.meta;

public class ApiAccount {
    private String appId;
    private String robotId;
    private String deviceId;
    private String userId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
