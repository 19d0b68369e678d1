/*
 * Binds the base handler to the Deepbrain SpeechAiManager engine and also plays music lists the
 * service pushes, starting at the first track. The skill and resource home-page strings are read
 * from the engine at construction. On release they are blanked and the push callback is
 * unregistered before the base release.
 */
package com.jieli.aimate.ai;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.jlAI.bean.JL_Music;

import java.util.List;

public class DeepbrainSpeechAiHandler extends BaseSpeechAiHandler {
    public final SpeechAiManager speechAiManager;
    public String skillHomePage, resHomePage;

    public String getResHomePage() {
        return resHomePage;
    }

    public String getSkillHomePage() {
        return skillHomePage;
    }

    /**
     * Each pushed list is converted and replaces the media player's queue, and playback starts at
     * index 0.
     */
    public final MPushCallback musicPushCallback = new MPushCallback() {
        @Override
        public void onMusicPush(List<JL_Music> musics) {
            super.onMusicPush(musics);
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().setData(AIUtil.convertJl_musicToMusic(musics, 1));
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().play(0);
        }
    };

    @Override
    public void release() {
        skillHomePage = "";
        resHomePage = "";
        speechAiManager.unregisterMPushCallback(musicPushCallback);
        super.release();
    }

    public DeepbrainSpeechAiHandler(SpeechAiManager sai, String robotName) {
        super(sai, robotName);
        this.speechAiManager = sai;
        SpeechAiManager.setRobotName(robotName);
        speechAiManager.registerMPushCallback(musicPushCallback);
        skillHomePage = sai.getSkillHomePage();
        resHomePage = sai.getResHomePage();
    }

    public DeepbrainSpeechAiHandler(String token) {
        // Passes the same token for both engine credentials, with the fixed robot name "老树".
        this(new SpeechAiManager(ContextUtil.getContext(), token, token), "老树");
    }

}
