/*
 * Routing is done per call. onHandler treats the DomainResult's object as a CommandData, which it
 * must be, and selectHandler creates a new handler instance for it. That handler then reports
 * through the given listener. The one-argument constructor creates default recogniser and
 * synthesiser implementations; the three-argument one takes both from the caller.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;

import com.jieli.ai.deepbrain.internal.impl.AlarmHandler;
import com.jieli.ai.deepbrain.internal.impl.AppHandler;
import com.jieli.ai.deepbrain.internal.impl.DefaultHandler;
import com.jieli.ai.deepbrain.internal.impl.PhoneCallHandler;
import com.jieli.ai.deepbrain.internal.impl.PlayControlHandler;
import com.jieli.ai.deepbrain.internal.impl.StarMusicHandler;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;

/**
 * Holds the recogniser and synthesiser and hands each understanding result to its handler. A
 * result is routed by the attribute names its command carries, each handler reading its own.
 */
public class SpeechAiFactory {
    private final Context context;
    private final AsrAction asrAction;
    private final TtsAction ttsAction;

    public SpeechAiFactory(Context context) {
        this(context, new BaiduAsrActionImpl(), new BaiduTtsActionImpl());
    }

    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction) {
        this.context = context;
        this.asrAction = asrAction;
        this.ttsAction = ttsAction;
    }

    public AsrAction getAsrAction() {
        return asrAction;
    }

    public TtsAction getTtsAction() {
        return ttsAction;
    }

    /**
     * The understanding service's own result is not handled locally.
     */
    public boolean isHandlerNluResult() {
        return false;
    }

    public void onHandler(DomainResult domainResult, INluHandler.HandlerResultListener listener) {
        selectHandler((CommandData) domainResult.getObject()).onHandler(domainResult, listener);
    }

    /**
     * Attributes are checked in list order, and the first name that matches a case decides; e.g.
     * names [unknown, StarMusicHandler.ARG1] pick StarMusicHandler.
     */
    private INluHandler<DomainResult> selectHandler(CommandData commandData) {
        if (commandData.getCommandAttrs() != null) {
            for (CommonAttribute attribute : commandData.getCommandAttrs()) {
                // String.valueOf turns a null name into "null", so a null attribute name does not
                // make the switch throw.
                switch (String.valueOf(attribute.getAttrName())) {
                    case PlayControlHandler.ARG1:
                        return new PlayControlHandler();
                    case StarMusicHandler.ARG1:
                        return new StarMusicHandler();
                    case PhoneCallHandler.ARG1:
                        return new PhoneCallHandler();
                    case AppHandler.ARG1:
                    // AppHandler is also chosen for this literal attribute name, besides its own
                    // ARG1.
                    case "控制动作":
                        return new AppHandler();
                    case "executeTime":
                    case "备忘事件":
                        // Only the alarm handler receives the context.
                        return new AlarmHandler(context);
                }
            }
        }
        // With no attributes, or none with a known name, the default handler is used.
        return new DefaultHandler();
    }
}
