/*
 * Holds the app-wide constants: timeout values for scanning and network requests, the two product
 * type codes, and string keys and tab names passed between components. Every string value here is
 * distinct, so no two keys can collide. Because every field is static final, other code reads them
 * as compile-time constants.
 */
package com.jieli.aimate.utils;

public class Constant {
    /**
     * A compile-time false flag, so any branch that tests it is constant and can be removed by the
     * compiler.
     */
    public static final boolean USE_NEW_CONNECT_UI = false;

    public static final int SCAN_TIME_OUT = 6000; // 扫描超时时间
    public static final int HTTP_REQUEST_TIMEOUT = 50000; // 网络请求超时时间

    public static final int PRODUCT_TYPE_AI = 1; // AI产品类型
    public static final int PRODUCT_TYPE_BT = 2; // 蓝牙产品类型

    public static final String CURRENT_DEVICE = "current_device";

    public static final String KEY_FRAGMENT_TAG = "fragment_tag";
    public static final String KEY_BUNDLE_DATA = "bundle_data";
    public static final String KEY_ALBUMINFO_JSON = "albuminfo_json";
    public static final String KEY_MAINPAGE_CLASS_RESULT_JSON = "mainpage_class_result";
    public static final String KEY_JIELI_AI_DEEPBRAIN = "KEY_JIELI_AI_DEEPBRAIN";
    public static final String TAB_SPEECH = "speech";
    public static final String TAB_MUSIC = "music";
    public static final String TAB_SKILLS = "skills";
    public static final String KEY_SKILLS_TITLE = "skills_title";

    public static final String MEDIA_PLAY_MODE = "media_play_mode";

    // 设备参数配置
    public static final int DEVICE_VOLUME_STEP = 6;//设备总音量阶梯数

    public static final String KEY_PRODUCT_SHOW_BACK = "KEY_PRODUCT_SHOW_BACK";

    /**
     * The only key here that is lowercase and does not end in a tag or json-like suffix; it names
     * a directory rather than a bundle key.
     */
    public static final String DIR_DESIGN = "design";
    public static final String KEY_ALARM_EDIT = "KEY_ALARM_EDIT";//编辑闹钟
    public static final String KEY_ALARM_EDIT_FLAG = "KEY_ALARM_EDIT_FLAG";//是否是编辑标志

    public static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
}
