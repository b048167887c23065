/*
 * Robolectric tests of PageTracker reporting. Ended pages collect as JSON events in the static
 * pendingEvents array, and a report posts them to a local HTTP receiver, which the tests read
 * back.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.megvii.sdk.LocalReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    private LocalReceiver collector;

    @Before
    public void startCollector() throws Exception {
        collector = new LocalReceiver();
        // Reports go to the address named by this system property, so pointing it at the local
        // receiver captures them.
        System.setProperty("analytics.report.target", collector.url("/report"));
        // pendingEvents is static, so each test starts with an empty array rather than one left by
        // another test.
        PageTracker.pendingEvents = new JSONArray();
    }

    @After
    public void stopCollector() {
        collector.server.stop(0);
    }

    private JSONArray nextReport() throws Exception {
        // Waits up to 10 s for the next posted body and returns its "__a" event array.
        String body = collector.bodies.poll(10, TimeUnit.SECONDS);
        return new JSONObject(body).getJSONArray("__a");
    }

    @Test
    public void fiveEndedPagesAreHandedOffAndSent() throws Exception {
        PageTracker tracker = new PageTracker();
        // Every other page starts earlier than this one, so "latest" is the page endLatestPage
        // ends; for i = 3 the start is start − 1003.
        long start = System.currentTimeMillis() - 3500;
        tracker.pageStarts.put("latest", start);
        for (int i = 0; i < 4; i++) {
            tracker.pageStarts.put("page" + i, start - 1000 - i);
        }
        tracker.endLatestPage();
        assertEquals("latest", PageTracker.pendingEvents.getJSONObject(0).getString("page_name"));
        for (int i = 0; i < 4; i++) {
            tracker.endPage("page" + i);
        }
        // The fifth ended page hands the events off, and idling the main looper lets the report go
        // out.
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray events = nextReport();
        assertEquals(5, events.length());
        JSONObject first = events.getJSONObject(0);
        assertEquals("latest", first.getString("page_name"));
        assertEquals(start, first.getLong("page_start"));
        // Duration counts from a start set 3500 ms in the past, so it is at least 3500.
        assertTrue(first.getLong("duration") >= 3500);
        assertEquals(2, first.getInt("type"));
        assertEquals(0, PageTracker.pendingEvents.length());
    }

    @Test
    public void flushWithNothingPendingSendsNothing() throws Exception {
        PageTracker.flush(RuntimeEnvironment.getApplication());
        PageTracker tracker = new PageTracker();
        tracker.pageStarts.put("only", System.currentTimeMillis());
        tracker.endPage("only");
        PageTracker.flush(RuntimeEnvironment.getApplication());
        // Reports go out in order, so an empty one would have come first.
        assertEquals(1, nextReport().length());
    }
}
