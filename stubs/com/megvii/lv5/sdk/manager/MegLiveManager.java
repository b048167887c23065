package com.megvii.lv5.sdk.manager;

import android.app.Activity;

/**
 * Stand-in for the face-liveness SDK's entry point (a camera flow checked by the vendor's server),
 * which cannot be had here. It runs no detection: it answers the listener at once, refusing an
 * empty biz token and otherwise reporting that no liveness service is reachable.
 */
public final class MegLiveManager {

    public static final int INVALID_BIZ_TOKEN = 1;
    public static final int LIVENESS_UNAVAILABLE = 2;

    private static final MegLiveManager INSTANCE = new MegLiveManager();

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public void startDetect(Activity activity, MegLiveDetectConfig config, MegLiveDetectListener listener) {
        String token = config.bizToken;
        if (token == null || token.isEmpty()) {
            listener.onDetectFinish(token, INVALID_BIZ_TOKEN, "biz token is empty", null);
        } else {
            listener.onDetectFinish(token, LIVENESS_UNAVAILABLE, "no liveness service at " + config.host, null);
        }
    }
}
