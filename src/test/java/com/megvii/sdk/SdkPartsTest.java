/*
 * Tests SDK parts apart from detection. It runs the multipart POST helper against a live receiver,
 * a bodiless error server and a closed port. It then checks the event-point builder's indexing and
 * repeat skipping, and the version, build info and device id values. Each HTTP check reads its
 * Answer right after sendMultipartPost returns. These checks therefore rely on the callback having
 * run by then.
 */
package com.megvii.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.megvii.megcardquality.MegCardDetectManager;
import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardQualityResult;
import com.megvii.megcardquality.bean.CardResultType;
import com.megvii.sdk.bo.DeviceIdUtils;
import com.megvii.sdk.bo.InsertPoint;
import com.megvii.sdk.http.NetworkUtils;
import com.megvii.sdk.http.RequestCallBackListener;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

    /** Records the one answer a request gives. */
    private static class Answer implements RequestCallBackListener {
        /**
         * Null unless onSuccess ran.
         */
        String success;
        /**
         * 0 unless onFailure ran.
         */
        int failure;

        @Override
        public void onSuccess(String response) {
            success = response;
        }

        @Override
        public void onFailure(int code, byte[] body) {
            failure = code;
        }
    }

    @Test
    public void multipartPostReachesReceiverAndReportsOutcome() throws Exception {
        LocalReceiver receiver = new LocalReceiver();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("log", "abc");
            // A non-ASCII value checks that field text survives as UTF-8, since the receiver
            // decodes the body that way.
            params.put("kind", "身份证");
            Answer ok = new Answer();
            NetworkUtils.sendMultipartPost(receiver.url("/cardlog"), params, ok);
            String body = receiver.bodies.take();
            assertTrue(body.contains("name=\"log\"\r\n") && body.contains("\r\n\r\nabc\r\n"));
            assertTrue(body.contains("name=\"kind\"\r\n") && body.contains("\r\n\r\n身份证\r\n"));
            // The receiver answers "got " plus the body's UTF-8 byte count, and that text is what
            // onSuccess receives.
            assertEquals("got " + body.getBytes("UTF-8").length, ok.success);

            receiver.status = 500;
            Answer failed = new Answer();
            NetworkUtils.sendMultipartPost(receiver.url("/cardlog"), params, failed);
            // A 500 status goes to onFailure with that code, and onSuccess is never called.
            assertNull(failed.success);
            assertEquals(500, failed.failure);
        } finally {
            receiver.server.stop(0);
        }
        // An error status without a body is still a failure with that status.
        HttpServer bodiless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 503 with no response body.
        bodiless.createContext("/", exchange -> exchange.sendResponseHeaders(503, -1));
        bodiless.start();
        try {
            Answer unavailable = new Answer();
            NetworkUtils.sendMultipartPost("http://127.0.0.1:" + bodiless.getAddress().getPort() + "/", new LinkedHashMap<>(), unavailable);
            assertEquals(503, unavailable.failure);
        } finally {
            bodiless.stop(0);
        }
        int closedPort;
        // Binds a free port and closes it at once, leaving a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Answer unreachable = new Answer();
        NetworkUtils.sendMultipartPost("http://127.0.0.1:" + closedPort + "/", new LinkedHashMap<>(), unreachable);
        // A connection that can't be made reports -1 as its failure code.
        assertEquals(-1, unreachable.failure);
    }

    @Test
    public void eventPointsCountAndSkipRepeatedCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InsertPoint points = InsertPoint.getInstance();
        // The header point is "init" with index 0, and each later point takes the next index.
        JSONObject header = points.getHeaderPoint(context, new CardDetectConfig());
        assertEquals("init", header.getString("event"));
        assertEquals(0, header.getInt("index"));

        CardQualityResult dark = new CardQualityResult();
        dark.cardResultType = CardResultType.CardQualityFailedBrightTooLow;
        // Resetting the last error code lets the first low-brightness result produce an event.
        InsertPoint.mLastErrorType = -1;
        JSONObject detect = points.getCardDetectPoint(InsertPoint.CARD_DETECT, dark);
        assertEquals("card_detect:low_brightness", detect.getString("event"));
        assertEquals(1, detect.getInt("index"));
        // The same result code again yields null and uses no index.
        assertNull(points.getCardDetectPoint(InsertPoint.CARD_DETECT, dark));

        dark.cardResultType = CardResultType.CardQualityFailedInitError;
        // A different code produces an event again, taking index 2, so complete gets 3.
        assertEquals("card_detect:init_error", points.getCardDetectPoint(InsertPoint.CARD_DETECT, dark).getString("event"));
        JSONObject complete = points.getCompletePoint();
        assertEquals("complete", complete.getString("event"));
        assertEquals(3, complete.getInt("index"));
    }

    @Test
    public void versionBuildInfoAndDeviceId() {
        assertEquals(Const.API_VERSION, MegCardDetectManager.getInstance().getVersion());
        // Build info has three comma-separated fields.
        assertEquals(3, MegCardDetectManager.getInstance().getBuildInfo().split(",").length);
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceIdUtils.getDeviceId_v2(context);
        // The device id is 32 lowercase hex characters, and a second call returns the same id.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdUtils.getDeviceId_v2(context));
    }
}
