/*
 * JL_LocalMusicLoader calls it with each reloaded list, on the main thread.
 */
package com.jieli.audio.media_player;

import java.util.List;

/**
 * 本地音乐列表变化观察者
 */
public interface MusicObserver {
    void onChange(List<Music> musicList);
}
