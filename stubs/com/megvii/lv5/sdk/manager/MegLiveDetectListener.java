package com.megvii.lv5.sdk.manager;

/** Stand-in for the face-liveness SDK's listener type (see MegLiveManager). */
public interface MegLiveDetectListener {

    void onDetectFinish(String bizToken, int errorCode, String errorMessage, String data);
}
