/*
 * Enumerates the numeric codes the online service returns, each with a Chinese description: task
 * codes in the 20000s plus 29998 and 29999, 66666 for the TF-card case, and failure codes from
 * 40000 up. Static helpers sort a code into chat or command, test whether it is a failure, map
 * failures onto a few standard codes, and look an entry up by number or by description. Both
 * lookups fall back to UNKNOWN.
 */
package com.jieli.JLTuringAi.wifi.asr;

import android.util.Log;

import com.jieli.JLTuringAi.Code;

/**
 * AIWifi在线支持的错误码
 */
public enum AIWifiCode implements  Code{

    CHAT(20000, "普通聊天模式"),
    SLEEP(20001, "休眠控制 "),
    VOLUME(20002, "音量控制"),
    WEATHER(20003, "天气查询"),
    CALENDAR(20005, "日期时间查询"),
    CALCULATOR(20006, "计算器"),
    MUSIC(20007, "播音乐"),
    STORY(20008, "讲故事"),
    POEM(20009, "古诗词"),
    ANIMAL_SOUND(20011, "支持38种常见物叫声"),
    WIKI(20012, "百科知识"),
    PHONE(20013, "打电话"),
    GUESS_SOUND(20014, "猜叫声"),
    TRANSLATION(20015, "中英互译"),
    DANCE(20016, "跳舞"),
    ENGLISH_CONVERSATION(20018, "英文对话"),
    INSTRUMENT_SOUND(20019, "乐器声音"),
    NATURE_SOUND(20020, "大自然的声音"),
    SCREEN(20021, "屏幕亮度"),
    BATTERY(20022, "电量查询"),
    ROBOT_MOTION(20023, "运动控制"),
    TAKE_PHOTO(20024, "拍照"),
    ALARM(20025, "闹钟"),
    START_APP(20026, "打开应用"),
    FAQ(20027, "知识库"),
    INTERACTIVITY(29998, "主动交互"),
    TIP(29999, "提示语"),
    /**
     * Its value is above 40000, but isError excludes it by name, so it counts as a success code.
     */
    TFCARD(66666, "读取TF卡"),
    HTTP_FAILED(40000, "http請求失敗"), //【Http请求失败】
    ERR(40001, "字段错误"), //【字段错误】
    ILLEGAL(40002, "非法字段"), //【非法字段】
    MISSING(40003, "字段为空或错误"), //【缺少字段或字段为空】
    ASR_FAIL(40004, "语音解析失败"), //【语音解析失败】
    TTS_FAIL(40005, "文本转语音失败"), //【文本转语音失败】
    NLP_FAIL(40006, "语义解析失败"), //【语义解析失败】
    TOKEN_INVALID(40007, "无效token"), //【无效的token】
    EXPIRED(40008, "过期"), //【token已过期】
    INTERACTION_FAIL(40010,"主动交互语料不存在"), //【没有主动交互语料】
    GREETING_FAIL(40011,"打招呼语料不存在"), //【没有打招呼语料】
    FORBIDDEN(40012, "拒绝请求"), //【拒绝请求】
    /**
     * Shares its description with FORBIDDEN, so stringToObjCode on that text always returns
     * FORBIDDEN, which comes first in values().
     */
    OUT_OF_LIMIT(40013, "拒绝请求"), //【拒绝请求】
    UNKNOWN(49999, "未知错误"), //【未知错误】
    IN_PROGRESS(40009, "正在进行流式识别"); //【正在进行流式识别】

    public final int code;
    public final String desc;

    AIWifiCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    /**
     * 任务类型：普通聊天
     */
    public static final int CHAT_STATE = 0;

    /**
     * 任务类型：命令控制（词典/模板匹配）
     */
    public static final int COMMAND_STATE = 1;

    /**
     * chatOrCommand
     * @apiNote 判断识别的文本是属于普通聊天还是词典/模板命令控制。
     * @param code 识别返回的错误码code
     * @return 0表示普通聊天，1表示词典/模板命令控制。
     */
    public static int chatOrCommand(int code) {
        // The first group yields 0 and the second yields 1. Any other code, including every
        // failure code, falls through to CHAT_STATE as well. So 1 comes only from the second list:
        // 20002 (VOLUME) returns 1, while 40004 returns 0.
        if (code == CHAT.code
                || code == MUSIC.code
                || code == WEATHER.code
                || code == CALENDAR.code
                || code == CALCULATOR.code
                || code == MUSIC.code
                || code == STORY.code
                || code == POEM.code
                || code == ANIMAL_SOUND.code
                || code == WIKI.code
                || code == GUESS_SOUND.code
                || code == TRANSLATION.code
                || code == ENGLISH_CONVERSATION.code
                || code == INSTRUMENT_SOUND.code
                || code == NATURE_SOUND.code
                || code ==INTERACTIVITY.code
                || code == TIP.code) {
            return CHAT_STATE;
        } else if (code == SLEEP.code
                || code == VOLUME.code
                || code == PHONE.code
                || code == DANCE.code
                || code == SCREEN.code
                || code == BATTERY.code
                || code == ROBOT_MOTION.code
                || code == TAKE_PHOTO.code
                || code == ALARM.code
                || code == START_APP.code
                || code == FAQ.code) {
            return COMMAND_STATE;
        }
        return CHAT_STATE;
    }

    /**
     * 转换成标准错误码
     * @param code 错误码
     * @return 标准错误码，无法转换时返回-1
     */
    public static int convertToStandardErrorCode(int code) {
        // Non-failure codes pass through unchanged, so 20007 returns 20007. The -1 result arises
        // only for a failure code outside the lists below, such as 45000.
        if (!isError(code))
            return code;
        int standardCode = -1;
        if (code == HTTP_FAILED.getCode()){ //【Http请求失败】
            standardCode = 60980;
        }else if (code == ERR.getCode() //【字段错误】
                || code == ILLEGAL.getCode() //【非法字段】
                || code == MISSING.getCode() //【缺少字段或字段为空】
        ) {
            standardCode = 60982;
        } else if (code == ASR_FAIL.getCode() //【语音解析失败】
                || code == TTS_FAIL.getCode() //【文本转语音失败】
                || code == NLP_FAIL.getCode() //【语义解析失败】
                || code == TOKEN_INVALID.getCode() //【无效的token】
                || code == EXPIRED.getCode() //【Token已过期】
                || code == INTERACTION_FAIL.getCode() //【没有主动交互语料】
                || code == GREETING_FAIL.getCode() //【没有打招呼语料】
                ) {
            standardCode = 60981;
        } else if (code == FORBIDDEN.getCode() //【拒绝请求】
                || code == OUT_OF_LIMIT.getCode() //【拒绝请求】
                || code == UNKNOWN.code //【未知错误】
                || code == IN_PROGRESS.getCode() //【正在进行流式识别】
        ) {
            // Shares 60980 with the HTTP failure branch, so callers can't tell these cases apart
            // by the standard code alone.
            standardCode = 60980;
        }
        return standardCode;
    }

    /**
     * 判断错误码是否为失败
     *
     * @param code 错误码
     * @return true/false true表示失败
     */
    public static boolean isError(int code) {
        // A failure is any code of 40000 or more except 66666. So 49999 counts, and 20000 to 29999
        // do not.
        return code >= HTTP_FAILED.code && code != TFCARD.code;
    }

    public boolean is(int code) {
        return this.code == code;
    }

    public static AIWifiCode intCodeToObjCode(int code) {
        // Scans in declaration order. An unmatched number is logged and mapped to UNKNOWN, so the
        // result is never null.
        for(AIWifiCode element : AIWifiCode.values()) {
            if (element.code == code) {
                return element;
            }
        }
        Log.e("Code", "intCodeToObjCode code: " +code + " unknown");
        return UNKNOWN;
    }

    public static AIWifiCode stringToObjCode(String desc) {
        for(AIWifiCode element : AIWifiCode.values()) {
            // Calls equals on the entry's description. A null desc therefore matches nothing and
            // ends at UNKNOWN.
            if (element.desc.equals(desc)) {
                return element;
            }
        }
        Log.e("Code", "stringToObjCode desc: " +desc + " unknown");
        return UNKNOWN;
    }
}
