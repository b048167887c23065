package app.oaid;

import android.content.Context;

import app.analytics.DeviceIdFetcher;
import app.callbacks.ResultCallback;

/** Looks the OAID up from the device-id service and hands it to the waiting callback. */
public final class OaidHelper {

    public static ResultCallback callback;

    private static final DeviceIdFetcher FETCHER = new DeviceIdFetcher();

    // Runs off the UI thread: the service connects on the UI thread after the first call binds.
    public static void lookUp(Context context) {
        String oaid = FETCHER.getDeviceId(context);
        for (int i = 0; oaid == null && FETCHER.bound && FETCHER.client.service == null && i < 50; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            if (FETCHER.client.service != null) {
                oaid = FETCHER.getDeviceId(context);
            }
        }
        if (callback != null) {
            callback.onResult(oaid);
        }
    }
}
