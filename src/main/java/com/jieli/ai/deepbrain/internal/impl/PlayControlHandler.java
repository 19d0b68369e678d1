/*
 * Maps a playback-control command to a numeric player instruction and a spoken reply. onHandler
 * finds the playback-control attribute and translates its value through the VALUE1_* constants
 * into an instruction code. Two pairs share a code: 循环播放 and 列表循环 both give 85, and 换一首 and 下一首
 * both give 6. The resulting code then decides the reply text and the result code.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.List;

public class PlayControlHandler implements INluHandler<DomainResult>{
    /**
     * Names and values are matched with exact equals against these constants, so a value with
     * extra punctuation or spaces matches none of them.
     */
    public static final String ARG1 = "播放控制";
    public static final String VALUE1_1 = "关闭";
    public static final String VALUE1_2 = "继续";
    public static final String VALUE1_3 = "停止";
    public static final String VALUE1_4 = "暂停";
    public static final String VALUE1_5 = "快退";
    public static final String VALUE1_6 = "快进";
    public static final String VALUE1_7 = "循环播放";
    public static final String VALUE1_8 = "顺序播放";
    public static final String VALUE1_9 = "列表循环";
    public static final String VALUE1_10 = "单曲循环";
    public static final String VALUE1_11 = "换一首";
    public static final String VALUE1_12 = "下一首";
    public static final String VALUE1_13 = "上一首";

    public final void replyNotUnderstood(HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        result.setMessage("我还不明白你要怎么操作");
        listener.onResult(result);
    }

    @Override
    public void onHandler(DomainResult domainResult, INluHandler.HandlerResultListener listener) {
        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> attributes = commandData.getCommandAttrs();
        if (attributes == null) {
            replyNotUnderstood(listener);
            return;
        }
        Instruction instruction = new Instruction();
        for (CommonAttribute attribute : attributes) {
            if (attribute.getAttrName().equals(ARG1)) {
                String arg1Value = attribute.getAttrValue();
                // A value matching no constant leaves the instruction's code untouched, and with
                // repeated attributes the last matching value wins.
                if (arg1Value.equals(VALUE1_1)) {
                    instruction.setCode(10);//关闭
                } else if (arg1Value.equals(VALUE1_2)) {
                    instruction.setCode(0);//继续
                } else if (arg1Value.equals(VALUE1_3)) {
                    instruction.setCode(8);//停止
                } else if (arg1Value.equals(VALUE1_4)) {
                    instruction.setCode(4);//暂停
                } else if (arg1Value.equals(VALUE1_5)) {
                    instruction.setCode(84);//快退
                } else if (arg1Value.equals(VALUE1_6)) {
                    instruction.setCode(83);//快进
                } else if (arg1Value.equals(VALUE1_7)) {
                    instruction.setCode(85);//循环播放
                } else if (arg1Value.equals(VALUE1_8)) {
                    instruction.setCode(87);//顺序播放
                } else if (arg1Value.equals(VALUE1_9)) {
                    instruction.setCode(85);//列表循环
                } else if (arg1Value.equals(VALUE1_10)) {
                    instruction.setCode(86);//单曲循环
                } else if (arg1Value.equals(VALUE1_11)) {
                    instruction.setCode(6);//换一首
                } else if (arg1Value.equals(VALUE1_12)) {
                    instruction.setCode(6);//下一首
                } else if (arg1Value.equals(VALUE1_13)) {
                    instruction.setCode(5);//上一首
                }
            }
        }
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        String ttsPlayText = commandData.getTtsText();
        // A code of -1 replaces whatever TTS text came back with a "can't do this yet" line and
        // result code 2333. That text is non-empty, so the next check leaves 2333 in place.
        if (-1 == instruction.getCode()) {
            result.setCode(2333);
            ttsPlayText = "我还不会这项操作噢";
        }
        // Only an empty TTS text sets 2334 with a plain acknowledgement. A recognised code that
        // came with service-supplied text gets no result code here.
        if (TextUtils.isEmpty(ttsPlayText)) {
            result.setCode(2334);
            ttsPlayText = "好的";
        }
        result.setMessage(ttsPlayText);
        result.setInstruction(instruction);
        listener.onResult(result);
    }
}
