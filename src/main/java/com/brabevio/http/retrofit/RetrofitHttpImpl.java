/*
 * Implements the SDK HTTP interface on top of Retrofit. Each request gets a service from the
 * shared manager, which serializes POST bodies with the static Gson converter factory and enqueues
 * the call asynchronously. Replies go through RetrofitCallBack, which decodes the body with a
 * converter built from the listener's response type. It maps failures to numeric codes: 10000 for
 * a conversion error, 10001 for an empty body, 10002 for a timeout and 10003 for anything else.
 * The setters forward to the shared manager, so they only affect services created afterward.
 */
package com.brabevio.http.retrofit;

import com.brabevio.http.ISdkHttpInterface;
import com.brabevio.http.entity.BaseRequest;
import com.brabevio.http.listener.OnRequestListener;
import com.brabevio.http.retrofit.converter.JsonConverterFactory;
import com.brabevio.http.retrofit.converter.JsonRequestBodyConverter;
import com.brabevio.http.retrofit.converter.JsonResponseBodyConverter;
import com.brabevio.http.retrofit.service.RetrofitService;
import com.brabevio.http.retrofit.service.RetrofitServiceManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitHttpImpl implements ISdkHttpInterface {

    /**
     * Holds only the most recently enqueued call, so a second request overwrites it and
     * cancelRequest can reach only the latest.
     */
    public Call<ResponseBody> call;
    /**
     * Shared by every instance, so all requests and responses use one Gson.
     */
    public final static JsonConverterFactory sConverterFactory = JsonConverterFactory.create();

    /***
     * 在外部使用时的请求构造方法
     *
     * @param realUrl
     * @param in
     * @param onRequestListener
     */
    @Override
    public <IN extends BaseRequest, OUT> void postRequest(String realUrl, IN in, OnRequestListener<OUT> onRequestListener) {
        // The service is rebuilt for each request, which is why timeout and base URL changes take
        // effect on the next call.
        RetrofitService service = RetrofitServiceManager.getInstance().createService(RetrofitService.class);
        JsonResponseBodyConverter<OUT> rspConvert = (JsonResponseBodyConverter<OUT>) sConverterFactory.responseBodyConverter(onRequestListener.getResponseType());
        //使用Gson转换请求体
        try {
            // If conversion throws, error 10000 is reported synchronously and nothing is enqueued.
            JsonRequestBodyConverter<IN> reqConvert = (JsonRequestBodyConverter<IN>) sConverterFactory.requestBodyConverter(in.getType());
            call = service.post(realUrl, reqConvert.convert(in));
            call.enqueue(new RetrofitCallBack<>(onRequestListener, rspConvert));
        } catch (IOException e) {
            onRequestListener.onRequestError(10000, "Request data error");
            e.printStackTrace();
        }
    }


    @Override
    public <OUT> void getRequest(String realUrl, OnRequestListener<OUT> onRequestListener) {
        RetrofitService service = RetrofitServiceManager.getInstance().createService(RetrofitService.class);
        JsonResponseBodyConverter<OUT> rspConvert = (JsonResponseBodyConverter<OUT>) sConverterFactory.responseBodyConverter(onRequestListener.getResponseType());
        // A GET carries no body, so no request converter is needed.
        call = service.get(realUrl);
        call.enqueue(new RetrofitCallBack<>(onRequestListener, rspConvert));
    }

    @Override
    public void cancelRequest() {
        // This is null until the first request has been made.
        if (call != null) {
            // Cancelling an enqueued call ends in onFailure with isCanceled true, which reports
            // onRequestCancel rather than an error.
            call.cancel();
        }
    }


    /**
     * Lets callers define their own service interfaces while sharing the manager's client and base
     * URL settings.
     */
    public <T> T createService(Class<T> clz) {
        return RetrofitServiceManager.getInstance().createService(clz);
    }

    class RetrofitCallBack<OUT> implements Callback<ResponseBody> {
        public final OnRequestListener<OUT> onRequestListener;
        public final JsonResponseBodyConverter<OUT> responseBodyConverter;

        public RetrofitCallBack(OnRequestListener<OUT> onRequestListener, JsonResponseBodyConverter<OUT> responseBodyConverter) {
            this.onRequestListener = onRequestListener;
            this.responseBodyConverter = responseBodyConverter;
        }


        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (null != onRequestListener) {
                // Cancellation is checked first so that a cancelled call is never reported as a
                // timeout or a generic error.
                if (call.isCanceled()) {
                    onRequestListener.onRequestCancel();
                } else if (t instanceof SocketTimeoutException) {  //判断超时异常
                    onRequestListener.onRequestError(10002, "Time out");
                } else {
                    // The throwable's message can be null, in which case the listener receives a
                    // null description.
                    onRequestListener.onRequestError(10003, t.getMessage());
                }
            }
            // The stack trace is printed even when there is no listener.
            t.printStackTrace();

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (null != onRequestListener) {
                    // Retrofit leaves body() null for non-2xx responses, so HTTP errors also end
                    // up as code 10001.
                    if (response != null && response.body() != null) {
                        onRequestListener.onRequestCompleted(responseBodyConverter.convert(response.body()));
                    } else {
                        onRequestListener.onRequestError(10001, "Server data response null");
                    }
                }
            } catch (IOException e) {
                // Only convert can throw here, and it runs inside the null check, so the listener
                // is non-null at this point.
                onRequestListener.onRequestError(10000, "Server data error");
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setBaseUrl(String url) {
        // Relative request URLs are resolved against this value, while absolute URLs passed
        // through @Url override it.
        RetrofitServiceManager.getInstance().setBaseUrl(url);
    }

    @Override
    public void setConnectTimeout(long millis) {
        RetrofitServiceManager.getInstance().setConnectTimeout(millis);
    }

    @Override
    public void setWriteTimeout(long millis) {
        RetrofitServiceManager.getInstance().setWriteTimeout(millis);
    }

    @Override
    public void setReadTimeout(long millis) {
        RetrofitServiceManager.getInstance().setReadTimeout(millis);
    }
}
