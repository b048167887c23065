package idbinding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.analytics.DeviceIdClient;

// Hands the bound device-id service to its client, and takes it back on disconnect.
public class DeviceIdConnection implements ServiceConnection {

    private final DeviceIdClient client;

    public DeviceIdConnection(DeviceIdClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // As a generated asInterface does, no binder gives no interface.
        client.service = service == null ? null : new idservice.DeviceIdProxy(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.service = null;
    }
}
