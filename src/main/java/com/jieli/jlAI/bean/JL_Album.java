/*
 * Holds an album's id, name and track list.
 */
package com.jieli.jlAI.bean;

import java.util.ArrayList;
import java.util.List;

public class JL_Album {
    private String id;
    private String name;
    private ArrayList<JL_Music> musicList;

    public void setId(long id) {
        // A numeric id is stored as its decimal string, so 42 and "42" give the same id.
        this.id = String.valueOf(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JL_Music> getMusicList() {
        // Returns the stored list itself, which is null until it is set.
        return musicList;
    }

    public void setMusicList(ArrayList<JL_Music> musicList) {
        this.musicList = musicList;
    }
}
