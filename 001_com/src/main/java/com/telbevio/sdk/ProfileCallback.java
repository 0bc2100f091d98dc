package com.telbevio.sdk;

/**
 * Receives a server reply: onSuccess when its error code is 0, onFailure otherwise (a transport
 * failure comes as a reply with an error code).
 */
public interface ProfileCallback {
    void onSuccess(BaseResponse response);

    void onFailure(BaseResponse response);
}
