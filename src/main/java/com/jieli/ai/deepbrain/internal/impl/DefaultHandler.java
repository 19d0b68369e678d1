/*
 * Fallback handler for commands that carry either playable links or plain text. onHandler sets the
 * common result flag and type, then passes the result to handleAudio when the data type is
 * "hylink" and to handleText otherwise. handleAudio turns an audio link's resources into a
 * JL_Music playlist with instruction 31, while handleText assembles spoken text with instruction
 * 56. Each path sets the message last, after any fallback text is chosen, and then calls the
 * listener once.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.ai.deepbrain.internal.json.meta.response.LinkResource;
import com.jieli.ai.deepbrain.internal.json.meta.response.TextResource;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultHandler implements INluHandler<DomainResult>{
    /**
     * Tag for Debug logging; it is static but not final.
     */
    public static String logTag = "DefaultHandler";

    public final void handleAudio(SpeechAiResult result, CommandData commandData, INluHandler.HandlerResultListener listener) {
        String ttsText = "";
        // Only the "audio" link type is converted; any other link type leaves ttsText empty and
        // ends in the unsupported-resource reply below.
        if ("audio".equals(commandData.getLinkType())) {
            ttsText = commandData.getTtsText();
            List<JL_Music> audios = new ArrayList<>();
            // IDs start at the current time in milliseconds and grow by one per track, so three
            // resources handled at time t get t, t+1 and t+2.
            long id = new Date().getTime();
            if (commandData.getLinkResources() != null && commandData.getLinkResources().size() > 0) {
                for (LinkResource linkResource : commandData.getLinkResources()) {
                    JL_Music audio = new JL_Music();
                    audio.setTitle(linkResource.getResName());
                    audio.setUrl(linkResource.getAccessURL());
                    audio.setId(id);
                    if (linkResource.getResAttrs() != null) {
                        // Only artist, album and duration reach the track; the other recognised
                        // attribute names are matched but their values are not used.
                        for (CommonAttribute attribute : linkResource.getResAttrs()) {
                            if ("artist".equals(attribute.getAttrName())) {
                                if (!TextUtils.isEmpty(attribute.getAttrValue())) {
                                    audio.setArtist(attribute.getAttrValue());
                                }
                            } else if ("language".equals(attribute.getAttrName())) {
                                if (!TextUtils.isEmpty(attribute.getAttrValue()))  {
                                }
                            } else if ("album".equals(attribute.getAttrName())) {
                                if (!TextUtils.isEmpty(attribute.getAttrValue())) {
                                    audio.setAlbum(attribute.getAttrValue());
                                }
                            } else if ("publishDate".equals(attribute.getAttrName())) {
                                if (!TextUtils.isEmpty(attribute.getAttrValue())) {
                                }
                            } else if ("format".equals(attribute.getAttrName())) {
                                if (!TextUtils.isEmpty(attribute.getAttrValue())) {
                                }
                            } else if ("tags".equals(attribute.getAttrName())) {
                                if (!TextUtils.isEmpty(attribute.getAttrValue())) {
                                }
                            } else if ("duration".equals(attribute.getAttrName())) {
                                // Duration is taken only when all digits; a digit string beyond
                                // int range still makes Integer.valueOf throw.
                                if (!TextUtils.isEmpty(attribute.getAttrValue())
                                        && TextUtils.isDigitsOnly(attribute.getAttrValue())) {
                                    audio.setDuration(Integer.valueOf(attribute.getAttrValue()));
                                }
                            } else if ("bitRate".equals(attribute.getAttrName())) {
                                if (!TextUtils.isDigitsOnly(attribute.getAttrValue())) {
                                }
                            } else if ("streamSize".equals(attribute.getAttrName())) {
                                if (!TextUtils.isDigitsOnly(attribute.getAttrValue())) {
                                }
                            }
                        }
                    }
                    audios.add(audio);
                    id++;
                }
            } else if (commandData.getTtsText() != null) {
                ttsText = commandData.getTtsText();
            }
            if (audios.size() > 0) {
                // When the service gave no TTS text, the reply names the first track's title.
                if (TextUtils.isEmpty(ttsText)) {
                    ttsText = "为你找到:" + audios.get(0).getTitle();
                }
                Debug.i(logTag,"list----------->"+audios);
                result.setInstruction(new Instruction(31));
                result.setObject(audios);
                result.setCode(2334);
            }
        }
        // Empty text here means a non-audio link, or an audio link with no resources and no TTS
        // text. An audio link with text but no resources keeps that text and gets neither
        // instruction nor result code.
        if (TextUtils.isEmpty(ttsText)) {
            result.setInstruction(new Instruction(-1));
            result.setCode(2333);
            ttsText = "暂时还不能处理非音频类资源噢";
        }
        result.setMessage(ttsText);
        listener.onResult(result);
    }

    public final void handleText(SpeechAiResult result, CommandData commandData, INluHandler.HandlerResultListener listener) {
        String ttsText = commandData.getTtsText();
        // Top-level TTS text wins. Otherwise the text resources' TTS strings are joined with no
        // separator, skipping nulls, and a fixed "can't understand" line is used if the join is
        // still empty.
        if (TextUtils.isEmpty(ttsText)) {
            ttsText = "";
            List<TextResource> textResources = commandData.getTextResources();
            if (textResources != null) {
                for (TextResource textResource :  textResources) {
                    if (textResource.getTtsText() != null) {
                        ttsText += textResource.getTtsText();
                    }
                }
            }
            if (TextUtils.isEmpty(ttsText)) {
                ttsText = "我还不能理解你的话噢";
            }
        }
        result.setMessage(ttsText);
        // Text replies carry instruction 56 whichever text source was used.
        result.setInstruction(new Instruction(56));
        listener.onResult(result);
    }

    @Override
    public void onHandler(DomainResult domainResult, INluHandler.HandlerResultListener listener) {
        CommandData commandData = (CommandData) domainResult.getObject();
        SpeechAiResult result = new SpeechAiResult();
        result.setResult(1);
        result.setType(5);
        Debug.i(logTag, "handle by default handle--->"+commandData.toString());

        // Any other data type, including null, goes to handleText.
        if ("hylink".equals(commandData.getDataType())) {
            handleAudio(result, commandData, listener);
        } else {
            handleText(result, commandData, listener);
        }
    }
}
