/*
 * Seven modes, passed to skip interceptors and to play-mode callbacks.
 */
package com.jieli.audio.media_player;

/**
 * 播放模式
 */
public enum JL_PlayMode {
    NONE,
    ALL_LOOP,
    ONE_LOOP,
    ALL_RANDOM,
    SEQUENCE,
    FOLDER_LOOP,
    DEVICE_LOOP
}
