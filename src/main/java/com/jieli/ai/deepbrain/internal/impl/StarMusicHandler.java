/*
 * Maps a favourite-control command to a player instruction and a spoken reply: 收藏 gives code 78
 * and 取消收藏 gives 79. The reply carries the service's TTS text or a short acknowledgement.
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

public class StarMusicHandler implements INluHandler<DomainResult> {

    public static final String ARG1 = "收藏控制";
    public static final String VALUE1_1 = "收藏";
    public static final String VALUE1_2 = "取消收藏";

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
        // A null attribute list gets the not-understood reply, which carries no instruction.
        if (attributes == null) {
            replyNotUnderstood(listener);
            return;
        }
        Instruction instruction = new Instruction();
        for (CommonAttribute attribute : attributes) {
            if (attribute.getAttrName().equals(ARG1)) {
                String arg1Value = attribute.getAttrValue();
                // Values are compared exactly, and names and values must be non-null or equals
                // throws. Any other value leaves the instruction code untouched, and the last
                // matching attribute wins.
                if (arg1Value.equals(VALUE1_1)) {
                    instruction.setCode(78);// 收藏
                } else if (arg1Value.equals(VALUE1_2)) {
                    instruction.setCode(79);// 取消收藏
                }
            }
        }
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        // No result code is set here, whichever instruction was chosen.
        String ttsPlayText = commandData.getTtsText();
        if (TextUtils.isEmpty(ttsPlayText)) {
            ttsPlayText = "好的";
        }
        result.setMessage(ttsPlayText);
        result.setInstruction(instruction);
        listener.onResult(result);
    }

}
