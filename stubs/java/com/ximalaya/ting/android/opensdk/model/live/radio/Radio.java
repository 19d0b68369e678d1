// Stand-in for the XiMaLaYa open SDK (com.ximalaya.ting.android.opensdk), which is not served: see CommonRequest.
package com.ximalaya.ting.android.opensdk.model.live.radio;

public class Radio {
    private long dataId;
    private String radioName;
    private String programName;
    private String coverUrlLarge;
    private String rate64TsUrl;

    public long getDataId() {
        return dataId;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getRate64TsUrl() {
        return rate64TsUrl;
    }
}
