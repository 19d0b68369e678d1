/*
 * Keeps one process-wide application Context in a static field so code without its own Context can
 * reach it.
 */
package com.jieli.aimate.utils;

import android.content.Context;

public class ContextUtil {

    //上下文
    public static Context mContext;

    /**
     * 设置上下文
     * @param context 上下文
     */
    public static void setContext(Context context){
        if(context == null) return;
        mContext = context.getApplicationContext();
    }

    /**
     * 获取上下文
     * @return 上下文
     */
    public static Context getContext(){
        // Returns null until setContext has received a non-null Context.
        return mContext;
    }
}
