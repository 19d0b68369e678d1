/*
 * Fetches music search results and track details from a remote JSON service over HTTP, and turns
 * music lists into URL lists. Both fetch methods put their argument into a URL template, issue an
 * asynchronous GET through the HttpManager client, and parse the body with Gson. Results and
 * errors reach the caller only through the IDataListener, on whatever thread runs the HTTP
 * callback. Transport or body-read failures give code 60979, a non-200 status gives 60980 and an
 * empty or unparsable body gives 60981, each with text from CodeUtil.translateCode.
 */
package com.jieli.jlAI.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.bdmusic.BdSearchInfo;
import com.jieli.jlAI.bean.bdmusic.BdTrackInfo;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.interfaces.IDataListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaiduMusicUtil {
    /**
     * String.format fills %s with the argument exactly as given; nothing in this class URL-encodes
     * it.
     */
    public static final String BD_SEARCH_MUSIC_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.search.catalogSug&query=%s";
    public static final String BD_PLAY_MUSIC_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.song.play&songid=%s";

    public static void getSearchSongs(String key, final IDataListener<BdSearchInfo> listener){
        HttpManager httpManager = HttpManager.getInstance(HttpManager.getBaiduHttpClient());
        String url = String.format(BD_SEARCH_MUSIC_URL, key);
        Debug.w("BaiduMusicUtil", "-getSearchSongs- url : "+url);
        httpManager.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != listener) {
                    listener.onError(60979, CodeUtil.translateCode(60979));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is parsed; any other status goes to onError with code 60980 and
                // the status appended to the text, such as ", 404".
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    BdSearchInfo info = null;
                    if (null != body) {
                        String searchInfo;
                        try {
                            // body.string() reads the whole body at once; a read failure reports
                            // 60979 and returns at once.
                            searchInfo = body.string();
                        } catch (IOException e) {
                            if (null != listener) listener.onError(60979, CodeUtil.translateCode(60979));
                            return;
                        }
                        // Gson exceptions are caught and printed, leaving info null, so malformed
                        // JSON ends in 60981 just like an empty or missing body.
                        if(!TextUtils.isEmpty(searchInfo)) {
                            try {
                                Gson gson = new Gson();
                                info = gson.fromJson(searchInfo, BdSearchInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (null != info) {
                        if (null != listener) listener.onSuccess(info);
                    }else{
                        if (null != listener) listener.onError(60981, CodeUtil.translateCode(60981));
                    }
                } else {
                    if (null != listener) {
                        listener.onError(60980,
                                CodeUtil.translateCode(60980) + ", " + response.code());
                    }
                }
                // The response is closed after the listener has been told the outcome.
                response.close();
            }
        });
    }

    /**
     * Follows the same flow as getSearchSongs, with the song id in the play URL and BdTrackInfo as
     * the parse target; no URL is logged here.
     */
    public static void getSongInfo(String id, final IDataListener<BdTrackInfo> listener){
        HttpManager httpManager = HttpManager.getInstance(HttpManager.getBaiduHttpClient());
        String url = String.format(BD_PLAY_MUSIC_URL, id);
        httpManager.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != listener) {
                    listener.onError(60979, CodeUtil.translateCode(60979));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    BdTrackInfo info = null;
                    if (null != body) {
                        String trackInfo;
                        try {
                            trackInfo = body.string();
                        } catch (IOException e) {
                            if (null != listener) listener.onError(60979, CodeUtil.translateCode(60979));
                            return;
                        }
                        if(!TextUtils.isEmpty(trackInfo)) {
                            try {
                                Gson gson = new Gson();
                                info = gson.fromJson(trackInfo, BdTrackInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (null != info) {
                        if (null != listener) listener.onSuccess(info);
                    }else{
                        if (null != listener) listener.onError(60981, CodeUtil.translateCode(60981));
                    }
                } else {
                    if (null != listener) {
                        listener.onError(60980,
                                CodeUtil.translateCode(60980) + ", " + response.code());
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Returns null for a null or empty list; otherwise it returns a new list with a URL for each
     * non-null entry whose url parses, so malformed urls are dropped and the result may be shorter
     * than the input, or empty.
     */
    public static List<URL> trackToUrl(List<JL_Music> bdMusicList){
        List<URL> urlList = null;
        if(null != bdMusicList && bdMusicList.size() > 0){
            urlList = new ArrayList<>();
            for(JL_Music info : bdMusicList){
                if(null != info) {
                    try {
                        urlList.add(new URL(info.getUrl()));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return urlList;
    }
}
