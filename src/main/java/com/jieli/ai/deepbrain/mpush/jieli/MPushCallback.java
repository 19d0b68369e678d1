package com.jieli.ai.deepbrain.mpush.jieli;

import com.jieli.jlAI.bean.JL_Music;

import java.util.List;

/**
 * Told of a track list pushed from the cloud.
 */
public abstract class MPushCallback {

    public void onMusicPush(List<JL_Music> musics) {
    }
}
