/*
 * Exercises the card-quality manager under Robolectric. It covers init checks, NV21 and Bitmap
 * detection against a region of interest, config updates, and the release step that uploads the
 * collected event log. The manager is a shared singleton. setUp resets the event-tracking statics
 * and reinitialises it with the bundled model before each test, so a test that releases it leaves
 * nothing behind. For the whole class the card-log URL property points at a local receiver, so the
 * uploaded body can be read back.
 */
package com.megvii.megcardquality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardQualityResult;
import com.megvii.megcardquality.bean.CardResultType;
import com.megvii.megcardquality.bean.CardType;
import com.megvii.megcardquality.bean.ImageType;
import com.megvii.sdk.LocalReceiver;
import com.megvii.sdk.bo.InsertPoint;
import com.megvii.sdk.bo.SdkLogCollection;
import com.melnerix.hcxc.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MegCardDetectManagerTest {
    /**
     * ROI spans (8,8) to (56,40), a 48x32 area fully inside the 64x48 frame.
     */
    private static final int W = 64, H = 48;
    private static final Rect ROI = new Rect(8, 8, 56, 40);
    /**
     * One receiver serves every test in the class and is stopped once after all of them.
     */
    private static LocalReceiver receiver;
    private static String cardLogUrl;
    private final MegCardDetectManager manager = MegCardDetectManager.getInstance();
    private Application app;

    @BeforeClass
    public static void startReceiver() throws Exception {
        receiver = new LocalReceiver();
        // setProperty returns the previous value, which is kept so stopReceiver can put it back.
        cardLogUrl = System.setProperty("megcard.cardlog.url", receiver.url("/cardlog"));
    }

    @AfterClass
    public static void stopReceiver() {
        receiver.server.stop(0);
        // Later tests send to the address the build points at this machine.
        System.setProperty("megcard.cardlog.url", cardLogUrl);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the last recorded error code and the collected log, so events from an earlier
        // test don't affect the repeated-code check or the uploaded log.
        InsertPoint.mLastErrorType = -1;
        SdkLogCollection.sdkLog = null;
        // Every test starts from a detector initialised with the bundled ID-card model; if init
        // fails here, the test fails before its body runs.
        assertEquals(CardResultType.CardQualityFailedNONE, manager.init(app, new CardDetectConfig(), model(R.raw.meg_idcard)).cardResultType);
    }

    private byte[] model(int id) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = app.getResources().openRawResource(id)) {
            // Copies the raw resource one byte at a time until read returns -1 at end of stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static byte[] nv21(int luma) {
        byte[] frame = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(frame, 0, W * H, (byte) luma);
        // Chroma of 128 is neutral, so the frame is a flat gray whose brightness is the given
        // luma.
        java.util.Arrays.fill(frame, W * H, frame.length, (byte) 128);
        return frame;
    }

    private static void assertJpeg(byte[] image) {
        assertNotNull(image);
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void initNeedsContextConfigAndModel() throws Exception {
        CardDetectConfig config = new CardDetectConfig();
        // A null context, a null config or an empty model each make init report an init error
        // rather than throw.
        assertEquals(CardResultType.CardQualityFailedInitError, manager.init(null, config, model(R.raw.meg_idcard)).cardResultType);
        assertEquals(CardResultType.CardQualityFailedInitError, manager.init(app, null, model(R.raw.meg_idcard)).cardResultType);
        assertEquals(CardResultType.CardQualityFailedInitError, manager.init(app, config, new byte[0]).cardResultType);
    }

    @Test
    public void nv21DetectionJudgesTheCardArea() {
        CardQualityResult pass = manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, ROI);
        assertEquals(CardResultType.CardQualityFailedNONE, pass.cardResultType);
        // A passing NV21 result keeps the given ROI as the card rect and defaults to the portrait
        // side. Its measured brightness is 200 within 1.
        assertEquals(ROI, pass.cardAttribute.cardRect);
        assertEquals(CardType.CardType_IDcard_Portrait, pass.cardAttribute.cardType);
        assertEquals(200f, pass.cardAttribute.getCardBrightness(), 1f);
        assertJpeg(pass.getCardImage());
        assertJpeg(pass.getPortraitImage());
        assertJpeg(pass.fullImage);

        CardQualityResult dark = manager.cardDetect(nv21(20), W, H, ImageType.MegCard_ImageType_NV21, ROI);
        // Luma 20 fails the brightness check, and a failed frame carries no images at all.
        assertEquals(CardResultType.CardQualityFailedBrightTooLow, dark.cardResultType);
        assertNull(dark.cardImage);
        assertNull(dark.portraitImage);
        assertNull(dark.fullImage);

        // A ROI with a negative left edge is a parameter error.
        assertEquals(CardResultType.CardQualityFailedParameterError,
                manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, new Rect(-1, 0, 10, 10)).cardResultType);
        // So is a ROI reaching past the frame: right 72 > 64 and bottom 56 > 48.
        assertEquals(CardResultType.CardQualityFailedParameterError,
                manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, new Rect(40, 24, W + 8, H + 8)).cardResultType);

        manager.release();
        // Once released, detection reports an init error until init runs again.
        assertEquals(CardResultType.CardQualityFailedInitError,
                manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, ROI).cardResultType);
    }

    @Test
    public void bitmapDetectionTakesTheRgbaPath() {
        Bitmap bright = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bright.eraseColor(Color.rgb(210, 200, 190));
        // With a null ROI the whole bitmap becomes the card area, as the rect check below shows.
        CardQualityResult pass = manager.cardDetect(bright, null);
        assertEquals(CardResultType.CardQualityFailedNONE, pass.cardResultType);
        assertEquals(new Rect(0, 0, W, H), pass.cardAttribute.cardRect);
        assertJpeg(pass.cardImage);
        assertJpeg(pass.fullImage);

        Bitmap rgb565 = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);
        // An RGB_565 bitmap is refused as a parameter error, while the ARGB_8888 one above passes.
        assertEquals(CardResultType.CardQualityFailedParameterError, manager.cardDetect(rgb565, ROI).cardResultType);
    }

    @Test
    public void updatedConfigChangesTheNextDetection() {
        CardDetectConfig emblemSide = new CardDetectConfig();
        // With portrait detection off, the next frame is judged as the national-emblem side, which
        // yields a card image but no portrait image.
        emblemSide.setDetectIdcardPortrait(false);
        assertEquals(CardResultType.CardQualityFailedNONE, manager.updateConfigInfo(emblemSide).cardResultType);
        CardQualityResult result = manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, ROI);
        assertEquals(CardType.CardType_IDcard_National, result.cardAttribute.cardType);
        assertJpeg(result.cardImage);
        assertNull(result.portraitImage);

        // A null config is refused with an init error.
        assertEquals(CardResultType.CardQualityFailedInitError, manager.updateConfigInfo(null).cardResultType);

        // A config given after release does not bring the released detector back.
        manager.release();
        // After release, updating the config also reports an init error.
        assertEquals(CardResultType.CardQualityFailedInitError, manager.updateConfigInfo(emblemSide).cardResultType);
        assertEquals(CardResultType.CardQualityFailedInitError,
                manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, ROI).cardResultType);
    }

    @Test
    public void releaseSendsTheEventLog() throws Exception {
        // One passing detection, so the log should hold init, one pass event, then complete.
        manager.cardDetect(nv21(200), W, H, ImageType.MegCard_ImageType_NV21, ROI);
        // Drops bodies from earlier tests so the poll below sees only the upload that release
        // makes.
        receiver.bodies.clear();
        assertEquals(CardResultType.CardQualityFailedNONE, manager.release().cardResultType);
        // Release clears the collected log once it has been handed off.
        assertNull(SdkLogCollection.getSdkLog());

        String body = receiver.bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        // Takes the log field's value from the multipart body: after the blank line ending its
        // headers and before the next boundary. That value is Base64 of a JSON array of events.
        String part = body.split("name=\"log\"\r\n")[1].split("\r\n\r\n")[1].split("\r\n--")[0];
        JSONArray events = new JSONArray(new String(Base64.decode(part, Base64.DEFAULT)));
        String[] names = new String[events.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = events.getJSONObject(i).getString("event");
        }
        assertArrayEquals(new String[]{"init", "card_detect:pass", "complete"}, names);
        // Releasing an already released manager reports an init error.
        assertEquals(CardResultType.CardQualityFailedInitError, manager.release().cardResultType);
    }
}
