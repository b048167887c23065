/*
 * Robolectric tests of DeviceIdFetcher. The first getDeviceId call binds the registered device-id
 * service and returns null. The id arrives only after the main looper delivers the connection, and
 * an unbindable service leaves it null.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.repackage.com.zui.deviceidservice.DeviceidService;
import org.repackage.com.zui.deviceidservice.DeviceidServices;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdFetcherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindsOnceAndReturnsTheServiceIdOnceConnected() {
        DeviceidService service = DeviceidServices.register(app);
        DeviceIdFetcher fetcher = new DeviceIdFetcher();
        assertNull(fetcher.getDeviceId(app)); // the connection arrives later
        // Idling the main looper delivers the pending onServiceConnected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.id, fetcher.getDeviceId(app));
        // Two calls make one binding: later calls reuse the first connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNull(fetcher.getDeviceId(null));

        // Once the service reports no support, the id is no longer returned.
        service.supported = false;
        assertNull(fetcher.getDeviceId(app));
    }

    @Test
    public void noServiceGivesNull() {
        shadowOf(app).declareComponentUnbindable(DeviceidServices.NAME);
        DeviceIdFetcher fetcher = new DeviceIdFetcher();
        fetcher.getDeviceId(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fetcher.getDeviceId(app));
    }
}
