/*
 * Reads a device identifier from a separately installed system service over a raw binder
 * interface. The first call to getDeviceId builds a DeviceIdClient, binds it through a
 * DeviceIdConnection, and records whether binding started; later calls reuse that client. Each
 * call then sends up to two transactions in order: one asking whether the service can supply an
 * id, and, only if the answer is yes, one that reads the id string. A null context, a failed bind,
 * an absent service or a RemoteException yields null.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdFetcher implements DeviceIdSource {

    /**
     * Set on the first call with a context, whether or not the bind succeeded, so binding is tried
     * only once per instance.
     */
    public boolean initialized;
    /**
     * Result of bindService; once false, every later call returns null.
     */
    public boolean bound;
    /**
     * Holds the context, the connection and, after connection, the service proxy that both
     * transactions read.
     */
    public DeviceIdClient client;

    @Override
    public final String getDeviceId(Context context) {
        // Binds once to the ZUI device id service, then reads the id from it over the binder.

        if (context == null)
            return null;

        if (!this.initialized) {
            DeviceIdClient deviceIdClient = new DeviceIdClient(12, false);
            this.client = deviceIdClient;
            deviceIdClient.context = context;
            deviceIdClient.connection = new idbinding.DeviceIdConnection(deviceIdClient);
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName("org.repackage.com.zui.deviceidservice", "org.repackage.com.zui.deviceidservice.DeviceidService");
            // The connection arrives asynchronously, so the call that binds may find no service yet
            // and return null.
            this.bound = deviceIdClient.context.bindService(serviceIntent, deviceIdClient.connection, Context.BIND_AUTO_CREATE);
            this.initialized = true;
        }

        if (this.bound) {
            // Transaction 3 asks the service whether it can supply an id.
            boolean supportsOaid = false;
            try {
                idservice.DeviceIdInterface service = client.service;
                if (service != null) {
                    idservice.DeviceIdProxy proxy = (idservice.DeviceIdProxy) service;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        // The token must match the descriptor the service enforces, or the call
                        // fails on the remote side.
                        _data.writeInterfaceToken("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
                        proxy.remote.transact(3, _data, _reply, 0);
                        // Rethrows any exception the service wrote into the reply before the
                        // result is read.
                        _reply.readException();
                        int res = _reply.readInt();
                        // The boolean comes back as an int; any nonzero value means yes.
                        supportsOaid = (res != 0);
                    } finally {
                        // Parcels come from a shared pool, so both are recycled even when transact
                        // throws.
                        _reply.recycle();
                        _data.recycle();
                    }
                }
            } catch (RemoteException ignored) {
            }


            if (supportsOaid) {
                if (client.context == null) {
                    throw new IllegalArgumentException("Context is null, must be new OpenDeviceId first");
                } else {
                    String deviceId = null;

                    // Transaction 1 reads the id string.
                    try {
                        idservice.DeviceIdInterface service = client.service;
                        if (service != null) {
                            idservice.DeviceIdProxy proxy = (idservice.DeviceIdProxy) service;
                            Parcel _data = Parcel.obtain();
                            Parcel _reply = Parcel.obtain();
                            try {
                                _data.writeInterfaceToken("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
                                proxy.remote.transact(1, _data, _reply, 0);
                                _reply.readException();
                                deviceId = _reply.readString();
                            } finally {
                                _reply.recycle();
                                _data.recycle();
                            }
                        }
                    } catch (RemoteException e) {
                        // A failed read leaves deviceId null, which is what gets returned.
                        e.printStackTrace();
                    }

                    return deviceId;
                }
            }
        }

        return null;
    }
}
