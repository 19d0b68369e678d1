/*
 * Bridges a remote music-push service and the shared local media player for tracks tagged with
 * resource type 2. Push messages arriving on mqttCallback start, resume or pause those tracks in
 * the player. Player events on mediaPlayerCallback report play state back and ask the push manager
 * for the next track when one finishes. Next and previous requests, from speech results or the
 * player's intercept hooks, go to the push manager only while a type-2 track is current. Callbacks
 * are registered in the constructor and must be removed with release().
 */
package com.jieli.aimate.ai;

import android.util.Log;

import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.JLTuringAi.iot.MQTTCallbcak;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.INextOrPreOpIntercept;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;

import java.util.ArrayList;
import java.util.List;

public class TuringSpeechAiHandler extends BaseSpeechAiHandler implements INextOrPreOpIntercept {


    /**
     * Value of Music.getLocal() that marks a track as pushed; every type check here compares
     * against it, and handlerAiResult uses the literal 2 with the same meaning.
     */
    public static final int RES_TYPE_TURING = 2;

    public final SpeechAiManager speechAiManager;
    public String resHomePage;

    public TuringSpeechAiHandler(String robotName) {
        this(new SpeechAiManager(ContextUtil.getContext(), robotName), "图灵");
    }

    /**
     * Field initializers run once super(...) returns, so mqttCallback and mediaPlayerCallback
     * already exist when they are registered below; this instance is also installed as the
     * player's next/previous intercept, which release() clears again.
     */
    public TuringSpeechAiHandler(SpeechAiManager speechAiManager, String robotName) {
        super(speechAiManager, robotName);
        this.speechAiManager = speechAiManager;
        SpeechAiManager.setRobotName(robotName);
        this.resHomePage = speechAiManager.getResHomePageUrl();
        speechAiManager.registerMQTTCallbcak(mqttCallback);

        final JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        jl_mediaPlayer.registerMusicPlayerCallback(mediaPlayerCallback);
        jl_mediaPlayer.setNextOrPreOpIntercept(this);
    }

    public String getResHomePage() {
        return resHomePage;
    }

    public final MQTTCallbcak mqttCallback = new MQTTCallbcak() {
        @Override
        public void onMusicInfoChange(JL_Music jl_music, boolean isPlay) {
            super.onMusicInfoChange(jl_music, isPlay);
            Log.e("sen", "------onMusicInfoChange----" + jl_music.toString());
            JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
            if (jl_mediaPlayer == null) return;

            Music currentPlayMusic = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();

            // When the pushed track is already the player's current type-2 track, only its play
            // state is mirrored, so it is resumed or paused rather than reloaded.
            if (currentPlayMusic != null && currentPlayMusic.getLocal() == RES_TYPE_TURING &&
                    currentPlayMusic.getId() == Long.valueOf(jl_music.getId())) {

                if (isPlay) jl_mediaPlayer.play();
                else jl_mediaPlayer.pause();
                return;

            }
            // Any other pushed track replaces the whole player list with a one-item type-2 list
            // and starts it at index 0, while a pause for a track that is not current still pauses
            // whatever is playing.
            if (isPlay) {
                List<JL_Music> jl_musicList = new ArrayList<>();
                jl_musicList.add(jl_music);
                List<Music> musicList = AIUtil.convertJl_musicToMusic(jl_musicList, RES_TYPE_TURING);

                jl_mediaPlayer.setData(musicList);
                jl_mediaPlayer.play(0);
            } else jl_mediaPlayer.pause();
        }
    };

    /**
     * Most recent type-2 track the player switched to; playOrPause uses it to report that track as
     * paused once playback moves to a non-type-2 track, then clears it.
     */
    public Music lastLocalMusic;

    public final JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            if (music.getLocal() == RES_TYPE_TURING) lastLocalMusic = music;
        }

        @Override
        public void onMusicCompletion(Music music) {
            super.onMusicCompletion(music);
            // A finished type-2 track leaves the player paused, and the following track is
            // requested from the push manager rather than taken from the player's list.
            if (music.getLocal() == RES_TYPE_TURING) {
                // 播放下一首
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
                playNext();
                return;
            }
        }

        @Override
        public void onMusicPause() {
            super.onMusicPause();
            playOrPause();
        }

        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            playOrPause();
        }
    };

    /**
     * Returns false when there is no player or no current track, so callers can use it as a plain
     * guard.
     */
    public final boolean isPlayingLocalMusic() {
        JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        if (jl_mediaPlayer == null) return false;
        Music music = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
        if (music == null) return false;
        return JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic().getLocal() == RES_TYPE_TURING;
    }


    @Override
    public void handlerAiResult(SpeechAiResult result) {
        JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        // Base handling applies unless the result succeeded (result code 1), carries an
        // instruction and a type-2 track is current; only then are instruction codes 6 and 5
        // turned into push-manager skips.
        if (result == null || result.getResult() != 1 || result.getInstruction() == null ||
                jl_mediaPlayer == null || jl_mediaPlayer.getCurrentPlayMusic() == null ||
                jl_mediaPlayer.getCurrentPlayMusic().getLocal() != 2) {
            super.handlerAiResult(result);
            return;
        }
        // 当前播放的是图灵资源
        if (result.getInstruction().getCode() == 6) //下一首
            playNext();
        else if (result.getInstruction().getCode() == 5) //上一首
            playPre();
        else super.handlerAiResult(result);
    }

    @Override
    public boolean onNextPlay(JL_PlayMode jl_playMode) {
        JL_Log.e("TuringSpeechAiHandler", "onNextPlay-->");
        boolean isHandle = isPlayingLocalMusic();
        if (isHandle) playNext();
        return isHandle;
    }

    @Override
    public boolean onPreviousPlay(JL_PlayMode jl_playMode) {
        JL_Log.e("TuringSpeechAiHandler", "onPreviousPlay-->");
        boolean isHandle = isPlayingLocalMusic();
        if (isHandle) playPre();
        return isHandle;
    }

    /**
     * Both skip methods do nothing when the push manager is absent.
     */
    public void playNext() {
        if (speechAiManager.getPushManager() != null) {
            speechAiManager.getPushManager().playNext();
        }
    }

    public void playPre() {
        if (speechAiManager.getPushManager() != null) {
            speechAiManager.getPushManager().playPrev();
        }
    }

    /**
     * Reports play state in two cases. If the current track is not type 2 but lastLocalMusic is
     * set, that earlier track is reported as paused and forgotten; switching from pushed track 42
     * to a local file sends playOrPause(42, its title, false) once. If the current track is type 2
     * and lastLocalMusic is set, the current id, title and isPlaying state are sent. With
     * lastLocalMusic null nothing is sent.
     */
    public void playOrPause() {
        boolean isPlay = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying();

        Music music = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
        if (music == null) return;
        long id = music.getId();
        String name = music.getTitle();

        if (music.getLocal() != RES_TYPE_TURING && lastLocalMusic != null) {
            // 上一首是图灵资源
            isPlay = false;
            id = lastLocalMusic.getId();
            name = lastLocalMusic.getTitle();
            lastLocalMusic = null;
        } else if (lastLocalMusic == null) return;

        if (speechAiManager.getPushManager() != null) {
            Log.e("TuringSpeechAiHandler", "playOrPause------isPlay=" + isPlay + "\tid=" + id);
            speechAiManager.getPushManager().playOrPause(id, name, isPlay);
        }
    }

    @Override
    public void release() {
        speechAiManager.unregisterMQTTCallbcak(mqttCallback);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicPlayerCallback(mediaPlayerCallback);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().setNextOrPreOpIntercept(null);
        super.release();
    }
}
