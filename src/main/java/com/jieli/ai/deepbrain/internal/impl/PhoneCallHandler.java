/*
 * Turns a phone-call command into a spoken reply plus an instruction: code 66 with a contact name
 * cut out of the spoken phrase, or 56 when the contact value is empty. onHandler finds the contact
 * attribute and passes its value through extractContactName, which deletes common call phrases.
 * The reply text falls back to a short acknowledgement and always carries result code 2334.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.List;

public class PhoneCallHandler implements INluHandler<DomainResult> {
    public static final String ARG1 = "联系人";

    public final void replyNotUnderstood(HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        result.setMessage(SpeechAiManager.getRobotName() + "还不明白你要怎么操作");
        listener.onResult(result);
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> attributes = commandData.getCommandAttrs();
        if (attributes == null) {
            replyNotUnderstood(listener);
            return;
        }
        Instruction instruction = new Instruction();
        for (CommonAttribute attribute : attributes) {
            if (attribute.getAttrName().equals(ARG1)) {
                String phoneNumberOrContactName = attribute.getAttrValue();
                // With several contact attributes, the last one decides the code and name.
                if (TextUtils.isEmpty(phoneNumberOrContactName)) {
                    instruction.setCode(56);//无特定指令
                } else {
                    String name = extractContactName(phoneNumberOrContactName);
                    instruction.setCode(66);//打电话
                    // replace drops every full-width period in the name, not only a trailing one.
                    if (name.endsWith("。")) {
                        name = name.replace("。", "");
                    }
                    instruction.setObject(name);
                }
            }
        }
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        result.setCode(2334);
        String ttsPlayText = commandData.getTtsText();
        if (TextUtils.isEmpty(ttsPlayText)) {
            ttsPlayText = "好的";
        }
        result.setMessage(ttsPlayText);
        result.setInstruction(instruction);
        listener.onResult(result);
    }

    public final String extractContactName(String phoneNumberOrContactName) {
        // Order matters: the longer phrase goes first, otherwise "拨打电话给妈妈" would lose only "打电话给"
        // and leave "拨妈妈". "吧" is removed wherever it appears, so "打电话给妈妈吧" yields "妈妈".
        String name = phoneNumberOrContactName.replace("拨打电话给", "")
                .replace("打电话给", "")
                .replace("吧", "")
                .replace("打给", "")
                .replace("拨给", "");
        // The check reads the original phrase, not the stripped name. "给妈妈" (length 3) becomes
        // "妈妈", while a two-character phrase such as "给他" is kept whole. When the check passes,
        // every "给" in the name is removed.
        if (phoneNumberOrContactName.startsWith("给")) {
            if (phoneNumberOrContactName.length() > 2) {
                name = name.replace("给", "");
            }
        }
        return name;
    }

}
