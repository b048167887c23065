/*
 * Wraps the device-id service's binder as a DeviceIdInterface; asBinder returns that binder
 * unchanged.
 */
package idservice;

import android.os.IBinder;

public class DeviceIdProxy implements DeviceIdInterface {

    public IBinder remote;

    public DeviceIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
