package com.jieli.jl_http.interfaces;

/**
 * Progress of one file download; progress is in percent.
 */
public interface IDownloadListener {
    void onStart(String url);

    void onProgress(float progress);

    void onStop(String filePath);

    void onError(int code, String message);
}
