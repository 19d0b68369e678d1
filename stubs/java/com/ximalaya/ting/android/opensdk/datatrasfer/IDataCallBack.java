// Stand-in for the XiMaLaYa open SDK (com.ximalaya.ting.android.opensdk), which is not served: see CommonRequest.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T t);

    void onError(int code, String message);
}
