/*
 * Deprecated handler for seek-progress commands. It always answers with instruction code -1,
 * whatever the attributes say, plus the service's TTS text or a short acknowledgement. Only a null
 * attribute list changes the outcome, giving the not-understood reply with no instruction.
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

@Deprecated
public class PlayFractionHandler implements INluHandler<DomainResult> {
    public static final String ARG2 = "播放进度";
    public static final String ARG1 = "快进后退";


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
                // The seek attribute's value is read but discarded, so it never affects the
                // instruction.
                attribute.getAttrValue();
            }
        }
        instruction.setCode(-1);
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        String str = commandData.getTtsText();
        // No result code is set on this path, unlike handlers that set 2334.
        result.setMessage(TextUtils.isEmpty(str) ? "好的" : str);
        result.setInstruction(instruction);
        listener.onResult(result);
    }
}
