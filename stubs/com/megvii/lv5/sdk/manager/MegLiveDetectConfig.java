package com.megvii.lv5.sdk.manager;

import android.media.projection.MediaProjection;

/** Stand-in for the face-liveness SDK's detection settings (see MegLiveManager). */
public final class MegLiveDetectConfig {

    String bizToken;
    String host;
    MediaProjection mediaProjection;

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }
}
