/*
 * Asynchronous result callback: onSuccess with the data, or onError with a code and a message.
 */
package com.jieli.jlAI.interfaces;

public interface IDataListener<T> {

    void onSuccess(T data);

    void onError(int code, String msg);
}
