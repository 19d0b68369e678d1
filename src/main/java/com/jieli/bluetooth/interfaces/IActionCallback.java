/*
 * Generic callback for an asynchronous action: onSuccess carries its result, onError a BaseError.
 */
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;

public interface IActionCallback<T> {
    void onSuccess(T result);

    void onError(BaseError error);
}
