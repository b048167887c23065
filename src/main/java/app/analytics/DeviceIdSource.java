package app.analytics;

import android.content.Context;

public interface DeviceIdSource {

    // The device's advertising id, or null when it cannot be had.
    String getDeviceId(Context context);
}
