package com.jieli.JLTuringAi;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.JLTuringAi.wifi.asr.AIWifiCode;
import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.MusicFunc;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.asr.AsrAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of a Turing dialogue: the recogniser that finds the end of speech, the request
 * parameters, and the conversion of the platform's answer into a result the handlers act on.
 */
public class SpeechAiFactory {
    public final Context context;
    public final AsrAction asrAction;
    public final String deviceId;
    public final Parameters parameters = new Parameters();

    public SpeechAiFactory(Context context, AsrAction asrAction, String deviceId) {
        this.context = context;
        this.asrAction = asrAction;
        this.deviceId = deviceId;
    }

    public AsrAction getAsrAction() {
        return asrAction;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /** The instruction for each MusicFunc.operate: 0 pause, 1 play on, 2 next, 3 previous. */
    private static final int[] PLAY_CONTROL = {4, 0, 6, 5};

    /**
     * A music answer with a track becomes instruction 31 with that track, one without a track the
     * play control its operate names; any other answer (chat, weather, ...) speaks its reply and
     * resumes (56). Error codes give result 0 with the standard error code.
     */
    public SpeechAiResult convertResult(String json) {
        AIWifiResult<MusicFunc> answer = new Gson().fromJson(json, new TypeToken<AIWifiResult<MusicFunc>>() {
        }.getType());
        SpeechAiResult result = new SpeechAiResult();
        result.setType(5);
        result.setMessage(answer.getTts());
        if (AIWifiCode.isError(answer.getCode())) {
            result.setResult(0);
            result.setCode(AIWifiCode.convertToStandardErrorCode(answer.getCode()));
            return result;
        }
        result.setResult(1);
        result.setCode(answer.getCode());
        MusicFunc func = answer.getFunc();
        if (AIWifiCode.MUSIC.is(answer.getCode()) && func != null && func.getUrl() != null) {
            JL_Music music = new JL_Music();
            music.setId(func.getId());
            music.setTitle(func.getTitle());
            music.setArtist(func.getSinger());
            music.setUrl(func.getUrl());
            music.setDuration(func.getDuration());
            List<JL_Music> musics = new ArrayList<>();
            musics.add(music);
            result.setInstruction(new Instruction(31, musics));
            result.setObject(musics);
        } else if (AIWifiCode.MUSIC.is(answer.getCode()) && func != null && func.getOperate() >= 0 && func.getOperate() < PLAY_CONTROL.length) {
            result.setInstruction(new Instruction(PLAY_CONTROL[func.getOperate()]));
        } else {
            result.setInstruction(new Instruction(56));
        }
        return result;
    }
}
