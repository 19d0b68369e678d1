/*
 * Both methods receive a play mode together with the skip.
 */
package com.jieli.audio.media_player;

/**
 * 下一首或上一首操作拦截，返回true时播放器不再处理
 */
public interface INextOrPreOpIntercept {
    boolean onNextPlay(JL_PlayMode playMode);

    boolean onPreviousPlay(JL_PlayMode playMode);
}
