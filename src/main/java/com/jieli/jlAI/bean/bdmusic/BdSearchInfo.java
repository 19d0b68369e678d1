/*
 * Exposes the matched songs as a list of SongBean entries, read through getSong.
 */
package com.jieli.jlAI.bean.bdmusic;

import java.util.List;

/**
 * 百度音乐搜索结果
 */
public class BdSearchInfo {
    private List<SongBean> song;

    public List<SongBean> getSong() {
        return song;
    }
}
