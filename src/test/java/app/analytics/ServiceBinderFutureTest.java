/*
 * Tests ServiceBinderFuture as a ServiceConnection. awaitBinder hands out the connected binder a
 * single time, and without a connection it returns null after about five seconds.
 */
package app.analytics;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderFutureTest {

    @Test
    public void returnsTheConnectedBinderOnlyOnce() throws Exception {
        ServiceBinderFuture future = new ServiceBinderFuture(3);
        IBinder binder = new Binder();
        future.onServiceConnected(null, binder);
        assertSame(binder, future.awaitBinder());
        // A second awaitBinder, after the binder was taken, throws IllegalStateException.
        try {
            future.awaitBinder();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void givesUpAfterFiveSeconds() throws Exception {
        long start = System.nanoTime();
        assertNull(new ServiceBinderFuture(1).awaitBinder());
        long ms = (System.nanoTime() - start) / 1_000_000;
        // The window around five seconds allows for slow scheduling without accepting an early
        // return.
        if (ms < 4900 || ms > 8000) {
            fail("waited " + ms + " ms");
        }
    }
}
