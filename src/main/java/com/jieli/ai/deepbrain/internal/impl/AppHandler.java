/*
 * Converts an app-control command into an instruction carrying the app name plus a spoken reply.
 * The instruction defaults to code 73 and switches to 82 when the control-action attribute holds
 * anything other than the open value.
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

public class AppHandler implements INluHandler<DomainResult> {
    public static final String ARG1 = "应用名称";

    public final void replyNotUnderstood(HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        result.setMessage("我还不明白你要怎么操作");
        listener.onResult(result);
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> attributes = commandData.getCommandAttrs();
        // Without attributes the reply carries no instruction at all.
        if (attributes == null) {
            replyNotUnderstood(listener);
            return;
        }
        Instruction instruction = new Instruction();
        instruction.setCode(73);
        for (CommonAttribute attribute : attributes) {
            // Names and values are dereferenced directly, so a null one throws; when an attribute
            // repeats, the last one wins.
            if (attribute.getAttrName().equals("控制动作")) {
                if (attribute.getAttrValue().equals("打开")) {
                    instruction.setCode(73);
                } else {
                    instruction.setCode(82);
                }
            }
            if (attribute.getAttrName().equals(ARG1)) {
                String appName = attribute.getAttrValue();
                // replace removes every full-width period, not just the trailing one, so "A。B。"
                // becomes "AB".
                if (appName.endsWith("。")) {
                    appName = appName.replace("。", "");
                }
                instruction.setObject(appName);
            }
        }

        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        result.setCode(2334);
        String ttsPlayText = commandData.getTtsText();
        // Result code 2334 is set regardless of the instruction; a missing TTS text falls back to
        // a short acknowledgement.
        if (TextUtils.isEmpty(ttsPlayText)) {
            ttsPlayText = "好的";
        }
        result.setMessage(ttsPlayText);
        result.setInstruction(instruction);
        listener.onResult(result);
    }
}
