/*
 * A single turn of the voice dialogue that LitePal can store, since it extends LitePalSupport, and
 * that a multi-type list can show, since getItemType hands back the turn's type so each kind gets
 * its own row layout. A played track list is held twice: as Music objects for display and as Gson
 * JSON in musicString, and setMusicList keeps the two in step. The fields showLogo, expand and
 * selectMusicIndex hold per-row display state.
 */
package com.jieli.aimate.bean;

import com.google.gson.Gson;
import com.jieli.audio.media_player.Music;

import org.litepal.crud.LitePalSupport;

import java.util.List;

import unnamed.MultiTypeItem;

/**
 * One turn of the voice dialogue in the speech record list: type 0 is what the user said, 1 the
 * reply, 2 a track list that was played (kept as JSON in musicString).
 */
public class SpeechRecord extends LitePalSupport implements MultiTypeItem {
    private long id;
    private int type;
    private String userName;
    private String text;
    private long time;
    private String musicString;
    /**
     * Only setMusicList fills this list; nothing here rebuilds it from musicString, so
     * getMusicList returns just what setMusicList stored.
     */
    private List<Music> musicList;
    private boolean showLogo = true;
    private boolean expand;
    private int selectMusicIndex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        // Returns the same value as getType, so types 0, 1 and 2 each pick their own row kind.
        return type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        // A null list also clears the JSON, so after this call the two fields never disagree.
        this.musicString = musicList == null ? null : new Gson().toJson(musicList);
    }

    public String getMusicString() {
        return musicString;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getSelectMusicIndex() {
        return selectMusicIndex;
    }

    public void setSelectMusicIndex(int selectMusicIndex) {
        this.selectMusicIndex = selectMusicIndex;
    }
}
