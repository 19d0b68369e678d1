/*
 * Converts AI-library JL_Music lists into player Music objects and finds the first track that has
 * a URL.
 */
package com.jieli.aimate.ai;

import android.text.TextUtils;

import com.jieli.audio.media_player.Music;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.bean.JL_Music;

import java.util.ArrayList;
import java.util.List;

public class AIUtil {

    /**
     * Marks every converted track with a local value of 1; use the two-argument overload for any
     * other value.
     */
    public static List<Music> convertJl_musicToMusic(List<JL_Music> list){
        return convertJl_musicToMusic(list, 1);
    }
    /**
     * 获取第一个不为空的url的索引
     */
    public static int getIndexOfFirstNotEmptyUrl(List<Music> musicList){
        // Both a null list and a list where every URL is empty give 0, the same result as a
        // playable first track.
        if (musicList == null){
            return 0;
        }
        for (int i = 0; i < musicList.size(); i++) {
            if (!TextUtils.isEmpty(musicList.get(i).getUrl())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Always returns a new list, empty for null or empty input; fields are copied one to one, with
     * the string id parsed to a number by ValueUtil.stringNumToNum.
     */
    public static List<Music> convertJl_musicToMusic(List<JL_Music> list, int local){
        List<Music> musicList = new ArrayList<>();
        if (list == null || list.size() < 1){
            return musicList;
        }

        for (JL_Music jl_music : list){
            Music music = new Music();
            music.setCoverUrl(jl_music.getCoverUrl());
            music.setLocal(local);
            music.setTitle(jl_music.getTitle());
            music.setUrl(jl_music.getUrl());
            music.setId(ValueUtil.stringNumToNum(jl_music.getId()));
            music.setDuration(jl_music.getDuration());
            music.setArtist(jl_music.getArtist());
            music.setAlbum(jl_music.getAlbum());
            music.setAuth(jl_music.getAuth());
            musicList.add(music);
        }

        return musicList;
    }

}
