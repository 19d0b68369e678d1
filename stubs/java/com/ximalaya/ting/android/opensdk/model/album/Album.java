// Stand-in for the XiMaLaYa open SDK (com.ximalaya.ting.android.opensdk), which is not served: see CommonRequest.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private String albumTitle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }
}
