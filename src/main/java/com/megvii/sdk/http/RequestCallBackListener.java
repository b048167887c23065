package com.megvii.sdk.http;

/**
 * Outcome of a NetworkUtils request: the response body, or the status (-1 without one) and body.
 */
public interface RequestCallBackListener {
    void onSuccess(String response);

    void onFailure(int code, byte[] body);
}
