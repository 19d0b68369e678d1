// Stand-in for the XiMaLaYa open SDK's requests (com.ximalaya.ting.android.opensdk), which is not served and needs
// the platform: getTracks asks the open platform's HTTP API (BASE_URL, reached through the JVM's proxy settings)
// for an album's tracks and answers on the main thread; a failed request or an error answer gives
// onError(code, message), as the SDK does.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonRequest {
    public static String BASE_URL = "http://api.ximalaya.example/";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void getTracks(Map<String, String> params, final IDataCallBack<TrackList> callback) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + "tracks/get_tracks").newBuilder();
        // Only the given params go into the query string here; the SDK also adds its app key and a
        // signature made with the app secret, which this stub does not.
        for (Map.Entry<String, String> e : params.entrySet()) url.addQueryParameter(e.getKey(), e.getValue());
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, 604, "network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    if (answer.has("error_code")) {
                        error(callback, answer.getInt("error_code"), answer.optString("error_desc"));
                        return;
                    }
                    JSONArray array = answer.getJSONArray("tracks");
                    final List<Track> tracks = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) tracks.add(Track.fromJson(array.getJSONObject(i)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new TrackList(tracks));
                        }
                    });
                } catch (Exception e) {
                    error(callback, 1001, "data error: " + e.getMessage());
                }
            }
        });
    }

    private static void error(final IDataCallBack<?> callback, final int code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
