// Stand-in for the XiMaLaYa open SDK (com.ximalaya.ting.android.opensdk), which is not served: see CommonRequest.
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
    private final String albumTitle;

    public SubordinatedAlbum(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }
}
