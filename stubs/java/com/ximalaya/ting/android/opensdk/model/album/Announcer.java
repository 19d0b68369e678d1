// Stand-in for the XiMaLaYa open SDK (com.ximalaya.ting.android.opensdk), which is not served: see CommonRequest.
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private final String nickname;

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
