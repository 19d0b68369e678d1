/*
 * Wraps a Retrofit service to fetch one OTA upgrade record, fetch a list of product design records
 * and download a URL to a local path, and reports each outcome to a listener supplied by the
 * caller. newInstance lazily builds one shared instance. When no OkHttp client or Retrofit is
 * given, it builds defaults with scalar and Gson converters, then creates the JL_HttpApi proxy
 * that every request method uses. The two JSON requests receive the body as a String, parse it
 * with HttpUtil.parseJsonData and report through HttpUtil. Downloads report start, progress, stop
 * and error through HandlerUtil.post, and a separate WriteDataToFile thread writes the body to
 * disk.
 */
package com.jieli.jl_http;

import android.text.TextUtils;

import com.jieli.jl_http.bean.JL_Response;
import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.bean.ProductDesignMessage;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import com.jieli.jl_http.interceptor.HeaderInterceptor;
import com.jieli.jl_http.interceptor.OkHttpLogging;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.interfaces.IDownloadListener;
import com.jieli.jl_http.interfaces.JL_HttpApi;
import com.jieli.jl_http.interfaces.JL_HttpApiBase;
import com.jieli.jl_http.util.ApiUtil;
import com.jieli.jl_http.util.Constant;
import com.jieli.jl_http.util.HandlerUtil;
import com.jieli.jl_http.util.HttpCode;
import com.jieli.jl_http.util.HttpUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class JL_HttpClient extends JL_HttpApiBase {
    /**
     * Set only once, under the class lock; volatile, so the unlocked first check in newInstance
     * sees a fully built object.
     */
    public static volatile JL_HttpClient INSTANCE = null;
    public Retrofit retrofit;
    /**
     * Every request method checks this for null and reports code 1000 before doing anything else.
     */
    public JL_HttpApi api;

    public static JL_HttpClient getInstance() {
        // Same as newInstance(null, null), so a first call here gets the default client and
        // Retrofit.
        return newInstance(null, null);
    }

    /**
     * Builds the shared instance on the first call only; the arguments of any later call are
     * ignored, so a custom Retrofit or client must be passed in the very first call. The second
     * null check inside the lock stops two racing threads from both constructing.
     */
    public static JL_HttpClient newInstance(Retrofit retrofit, OkHttpClient client) {
        if (INSTANCE == null) {
            synchronized (JL_HttpClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new JL_HttpClient(retrofit, client);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A given Retrofit makes okHttpClient unused, because the client only goes into the default
     * builder. Scalars is added before Gson so that String return types are read as raw text,
     * which the request methods then parse themselves.
     */
    public JL_HttpClient(Retrofit retrofit, OkHttpClient okHttpClient) {
        OkHttpClient client;
        if (okHttpClient == null) {
            client = getDefaultOkHttpClient();
        } else {
            client = okHttpClient;
        }
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(Constant.BASE_URL_JL);
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.client(client);
            this.retrofit = builder.build();
        } else {
            this.retrofit = retrofit;
        }
        api = this.retrofit.create(JL_HttpApi.class);
    }

    /**
     * Keeps up to 5 idle connections for 30 seconds and gives connect, read and write 5 seconds
     * each; the read timeout also applies between reads of a download body. The logging
     * interceptor is added first, so it logs each request before HeaderInterceptor runs.
     */
    public OkHttpClient getDefaultOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new OkHttpLogging());
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 30, TimeUnit.SECONDS))
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new HeaderInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Null or empty uuid, status or version is rejected with 1001 before any network call.
     * Otherwise the request is enqueued, and exactly one success or error notification follows for
     * each outcome.
     */
    @Override
    public void requestOTAFile(String uuid, String status, String version, final IActionListener<OtaMessage> listener) {
        if (api == null) {
            HttpUtil.notifyErrorEvent(listener, 1000, HttpCode.translateErrorMsg(1000));
            return;
        }
        if (ApiUtil.checkIsEmpty(uuid) || ApiUtil.checkIsEmpty(status) || ApiUtil.checkIsEmpty(version)) { // 无效的参数
            HttpUtil.notifyErrorEvent(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        // 发起请求
        api.requestOTAFile(uuid, status, version).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A status outside 200 to 299 is reported as 1003 with the HTTP code as its
                // message; the body is not read.
                if (response.isSuccessful()) { //收到成功的回调
                    JL_Response resp = HttpUtil.parseJsonData(response.body(), OtaMessage.class);
                    if (resp != null) {
                        // Success needs both an application code of 200 or 0 and data that parsed
                        // into an OtaMessage; a 200 whose data is missing or of another type goes
                        // out as 1007, and a null parse result as 1004.
                        if ((resp.getCode() == 200 || resp.getCode() == 0) && resp.getData() instanceof OtaMessage) { //  请求成功
                            OtaMessage data = (OtaMessage) resp.getData();
                            HttpUtil.notifySuccessEvent(listener, data);
                        } else { // 数据错误
                            HttpUtil.notifyErrorEvent(listener, 1007, HttpCode.translateErrorMsg(1007));
                        }
                    } else {//解析失败
                        HttpUtil.notifyErrorEvent(listener, 1004, HttpCode.translateErrorMsg(1004));
                    }
                } else { //收到失败的回调
                    HttpUtil.notifyErrorEvent(listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { //请求失败
                // Network and conversion failures arrive here as 1002; the message comes from the
                // throwable and may be null.
                HttpUtil.notifyErrorEvent(listener, 1002, t.getMessage());
            }
        });
    }

    /**
     * Follows the same steps as requestOTAFile. Negative ids are rejected with 1001, and zero is
     * accepted.
     */
    @Override
    public void requestProductDesign(int projectId, int chipType, final IActionListener<List<ProductDesignMessage>> listener) {
        if (api == null) {
            HttpUtil.notifyErrorEvent(listener, 1000, HttpCode.translateErrorMsg(1000));
            return;
        }
        if (projectId < 0 || chipType < 0) {
            HttpUtil.notifyErrorEvent(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        // 发起请求
        api.requestProductDesign(projectId, chipType).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {//收到成功的回调
                    JL_Response resp = HttpUtil.parseJsonData(response.body(), ProductDesignMessage.class);
                    if (resp != null) {
                        // The parsed data must be a ProductDesignMessage array. It reaches the
                        // listener as a fixed-size List backed by that array, so items cannot be
                        // added or removed.
                        if ((resp.getCode() == 200 || resp.getCode() == 0) && resp.getData() instanceof ProductDesignMessage[]) {
                            ProductDesignMessage[] data = (ProductDesignMessage[]) resp.getData();
                            HttpUtil.notifySuccessEvent(listener, Arrays.asList(data));
                        } else { // 数据错误
                            HttpUtil.notifyErrorEvent(listener, 1007, HttpCode.translateErrorMsg(1007));
                        }
                    } else {//解析失败
                        HttpUtil.notifyErrorEvent(listener, 1004, HttpCode.translateErrorMsg(1004));
                    }
                } else { //收到失败的回调
                    HttpUtil.notifyErrorEvent(listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { //请求失败
                HttpUtil.notifyErrorEvent(listener, 1002, t.getMessage());
            }
        });
    }

    /**
     * Argument errors go through postError, not HttpUtil. onStart is posted only after both checks
     * pass, and just before the request is enqueued.
     */
    @Override
    public void downloadFile(String fileUrl, final String filePath, final IDownloadListener listener) {
        if (api == null) {
            postError(listener, 1000, HttpCode.translateErrorMsg(1000));
            return;
        }
        if (ApiUtil.checkIsEmpty(fileUrl) || ApiUtil.checkIsEmpty(filePath)) { // 无效的参数
            postError(listener, 1001, HttpCode.translateErrorMsg(1001));
            return;
        }
        postStart(listener, fileUrl);
        //发起请求
        Call<ResponseBody> call = api.downloadFileByUrl(fileUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {  //请求成功
                    // Writing runs on a new thread so this callback does not wait on network reads
                    // and disk writes; that thread posts progress, stop or error itself.
                    new WriteDataToFile(response.body(), filePath, listener).start();
                } else { //请求失败
                    notifyError(JL_HttpClient.this, listener, 1003, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { //请求失败
                notifyError(JL_HttpClient.this, listener, 1002, t.getMessage());
            }
        });
    }


    /**
     * Each post method wraps one listener call in a Runnable for HandlerUtil.post and checks the
     * listener for null when the Runnable runs, so a null listener is skipped.
     */
    public final void postStart(final IDownloadListener downloadListener, final String url) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onStart(url);
            }
        });
    }

    public final void postProgress(final IDownloadListener downloadListener, final float per) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onProgress(per);
            }
        });
    }

    public final void postStop(final IDownloadListener downloadListener, final String url) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onStop(url);
            }
        });
    }

    public final void postError(final IDownloadListener downloadListener, final int errCode, final String msg) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onError(errCode, msg);
            }
        });
    }

    /**
     * These static helpers forward to the post methods of the given client; the Retrofit callbacks
     * and WriteDataToFile pass JL_HttpClient.this.
     */
    public static void notifyProgress(JL_HttpClient httpClient, IDownloadListener listener, float per) {
        httpClient.postProgress(listener, per);
    }

    public static void notifyStop(JL_HttpClient httpClient, IDownloadListener listener, String url) {
        httpClient.postStop(listener, url);
    }

    public static void notifyError(JL_HttpClient httpClient, IDownloadListener listener, int errCode, String msg) {
        httpClient.postError(listener, errCode, msg);
    }

    /**
     * Streams one response body into one file and posts its events through the enclosing client;
     * downloadFile creates and starts one per successful response.
     */
    public class WriteDataToFile extends Thread {
        public ResponseBody body;
        public String filePath;
        public IDownloadListener listener;

        private WriteDataToFile(ResponseBody response, String path, IDownloadListener listener) {
            this.body = response;
            this.filePath = path;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A null body or empty path ends with 1004 before any file is opened.
            if ((null == body) || TextUtils.isEmpty(filePath)) {
                notifyError(JL_HttpClient.this, listener, 1004, HttpCode.translateErrorMsg(1004));
                return;
            }
            InputStream inputStream = body.byteStream();
            FileOutputStream fileOutputStream = null;
            try {                //覆盖写模式
                fileOutputStream = new FileOutputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // An unopenable path ends with 1008; the body is closed here because the finally
                // block below is not reached on this path.
                notifyError(JL_HttpClient.this, listener, 1008, HttpCode.translateErrorMsg(1008));
                body.close();
                return;
            }
            if (fileOutputStream == null || inputStream == null) {
                notifyError(JL_HttpClient.this, listener, 1001, "input stream is null or output stream is null.");
                body.close();
                return;
            }
            try {
                byte[] dataBuffer = new byte[4096];
                int readLen;
                // contentLength is -1 when the length is unknown; then the totalBytes check below
                // skips every progress event, and only stop or error is posted.
                long totalBytes = body.contentLength();
                long saveBytes = 0;
                float per, saveDecimalPer = 0f;
                while ((readLen = inputStream.read(dataBuffer)) != -1) {
                    fileOutputStream.write(dataBuffer, 0, readLen);
                    saveBytes += readLen;
                    // Progress is computed only while the saved count stays within the declared
                    // length. For example, a 10000-byte body read in 4096-byte chunks gives 40.96,
                    // then 81.92, and the last 1808 bytes give 100.0.
                    if (totalBytes > 0 && totalBytes >= saveBytes) {
                        // 下载进度百分比
                        per = saveBytes * 100.0F / totalBytes;
                        // An event is posted only when the value differs from the last one posted.
                        if (per != saveDecimalPer) {
                            if (per > 100.0F) per = 100.0F;
                            saveDecimalPer = per;
                            notifyProgress(JL_HttpClient.this, listener, per);
                        }
                    }
                }
                // Stop is posted, with the file path, only after the whole stream has been read
                // and flushed.
                fileOutputStream.flush();
                notifyStop(JL_HttpClient.this, listener, filePath);
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write failure ends with 1009, and no stop event is posted; the bytes
                // already written stay in the file.
                notifyError(JL_HttpClient.this, listener, 1009, HttpCode.translateErrorMsg(1009));
            } finally {
                // Both streams are closed on every path that reaches this try; errors while
                // closing are only printed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
