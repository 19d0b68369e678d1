/*
 * Flags a slow network from timed requests. Callers bracket each request with startRequest and
 * endRequest, then ask isNotSmooth.
 */
package com.jieli.jlAI.util;

import java.util.Date;

public class NetWorkSmoothCheckUtil {

    public static NetWorkSmoothCheckUtil mInstance = null;
    public int tryTime = 3;
    public long startTime;
    public static final int DEFAULT_BAD_SMOOTH_TIME = 2000;//默认卡顿时间
    public static final int DEFAULT_VERY_BAD_SMOOTH_TIME = 4000;//默认特别卡顿时间
    public static final int SPACE_TIME = 3 * 60 * 1000; //3分钟
    public int badSmoothTime = DEFAULT_BAD_SMOOTH_TIME;

    public long beginTime;

    public int count = 0;

    public final String tag = NetWorkSmoothCheckUtil.class.getSimpleName();

    public static NetWorkSmoothCheckUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkSmoothCheckUtil();
        }
        return mInstance;
    }

    /**
     * Once more than SPACE_TIME (three minutes) has passed since beginTime, the slow count
     * restarts. beginTime starts at 0, so the first call opens a window.
     */
    public void startRequest() {
        long time = new Date().getTime();
        long differ = time - beginTime;
        if (differ > SPACE_TIME) {
            beginTime = time;
            count = 0;
        }


        startTime = new Date().getTime();
    }

    public void endRequest() {
        long requestEndTime = new Date().getTime();
        long take = requestEndTime - startTime;
        // A request over badSmoothTime adds one to count. One over 4000 ms sets count to tryTime,
        // so with tryTime 3 a 5000 ms request gives count 3.
        if (take > badSmoothTime){
            count++;

            if (take > DEFAULT_VERY_BAD_SMOOTH_TIME){
                count = tryTime;
            }
        }
        Debug.i(tag, " ----------------take time-------------" + (requestEndTime - startTime));
    }


    /**
     * 卡顿检测
     */
    public boolean isNotSmooth() {
        // Needs count strictly above tryTime. After the 5000 ms case, one more slow request makes
        // count 4 and this returns true. A true result also clears count and the window.
        boolean isNotSmooth = count > tryTime;
        if (isNotSmooth) {
            count = 0;
            beginTime = 0;
        }
        return isNotSmooth;
    }

    public void reset() {
        count = 0;
        beginTime = 0;
    }

    public void setTryTime(int tryTime) {
        this.tryTime = tryTime;
    }

    public void setBadSmoothTime(int time) {
        badSmoothTime = time;
    }

}
