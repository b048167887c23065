package idservice;

import android.os.IInterface;

// The ZUI device-id service's binder interface; DeviceIdProxy is its client side.
public interface DeviceIdInterface extends IInterface {
}
