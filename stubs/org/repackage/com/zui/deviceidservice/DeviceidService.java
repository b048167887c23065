package org.repackage.com.zui.deviceidservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for the phone's ZUI device-id service, which DeviceIdFetcher binds to read the
 * device's advertising id. Its binder checks the interface token, then answers transaction 3
 * (whether an id may be read, as an int) and 1 (the id, as a string). Tests register it with
 * Robolectric as the system would (DeviceidServices.register in the tests).
 */
public class DeviceidService extends Service {

    public static final String DESCRIPTOR = "org.repackage.com.zui.deviceidservice.IDeviceidInterface";

    // False when the user has turned the advertising id off.
    public boolean supported = true;
    // This device's id, made once.
    public final String id = UUID.randomUUID().toString();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1 && code != 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            if (code == 3) {
                reply.writeInt(supported ? 1 : 0);
            } else {
                reply.writeString(supported ? id : null);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
