package com.megvii.sdk.bo;

import org.json.JSONObject;

/**
 * Collects the session's event points as the text of one JSON array.
 */
public class SdkLogCollection {
    /** The collected log, or null when nothing has been collected. */
    public static String sdkLog;

    public static synchronized void buriedPoint(JSONObject point) {
        if (point == null) {
            return;
        }
        String log = sdkLog;
        sdkLog = log == null ? "[" + point + "]" : log.substring(0, log.length() - 1) + "," + point + "]";
    }

    public static synchronized String getSdkLog() {
        return sdkLog;
    }
}
