/*
 * Builds the device-id service through Robolectric and makes the application's bindService for
 * NAME connect to its binder, so register must run before anything binds.
 */
package org.repackage.com.zui.deviceidservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;

// Registers the device-id service stand-in with Robolectric, as the phone's system provides it.
public final class DeviceidServices {

    public static final ComponentName NAME = new ComponentName(
            "org.repackage.com.zui.deviceidservice", DeviceidService.class.getName());

    public static DeviceidService register(Application app) {
        DeviceidService service = Robolectric.setupService(DeviceidService.class);
        // onBind ignores its intent, so null gives the service's one binder.
        shadowOf(app).setComponentNameAndServiceForBindService(NAME, service.onBind(null));
        return service;
    }
}
