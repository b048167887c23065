/*
 * Robolectric tests of the card-scanning screen, driven end to end. Each test starts the activity
 * with card_side and is_vertical extras, reports the preview surface, and feeds uniform preview
 * frames through the camera's callback. It then runs the main looper while the detection thread
 * posts its results. A mid-grey frame passes and a dark one fails, and the tests read views, the
 * result code and the JPEG images the result carries.
 */
package com.megvii.megcard.demo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.megvii.megcard.demo.R;
import com.megvii.megcard.demo.utils.ImageBinder;
import com.megvii.megcard.demo.view.MegCardGuide;
import com.megvii.megcard.demo.view.MegCardGuideH;
import com.megvii.megcardquality.bean.CardType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

// The screen's own package is instrumented so its clock is Robolectric's, which the tests advance.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.megvii.megcard.demo")
public class MegCardDetectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MegCardDetectActivity> controller;

    @Before
    public void setUp() {
        // The device: one back camera mounted at 90 degrees, camera permission granted.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * card_side picks what is scanned, as the tests below show: 1 and 2 one ID-card side each, 0
     * both sides, 3 a bank card.
     */
    private MegCardDetectActivity start(int side, boolean vertical) {
        Intent intent = new Intent(app, MegCardDetectActivity.class)
                .putExtra("is_vertical", vertical).putExtra("card_side", side);
        controller = Robolectric.buildActivity(MegCardDetectActivity.class, intent).setup();
        MegCardDetectActivity a = controller.get();
        // Android reports the preview surface once the view is drawn.
        a.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Runs the work the surface callback posted, with no time passing.
        idle(Duration.ZERO);
        return a;
    }

    /** A uniform preview frame through the camera's preview callback. */
    private static void frame(MegCardDetectActivity a, int luma) {
        // One and a half bytes per pixel, the size of a 4:2:0 YUV frame at the camera's preview
        // size; every byte, luma and chroma alike, gets the same value.
        byte[] data = new byte[a.mICamera.cameraWidth * a.mICamera.cameraHeight * 3 / 2];
        Arrays.fill(data, (byte) luma);
        // The shadow needs the platform Camera the wrapper opened, read from its private field.
        Camera camera = ReflectionHelpers.getField(a.mICamera, "mCamera");
        shadowOf(camera).invokePreviewCallback(data);
    }

    /**
     * Runs the main-looper tasks due within d, advancing Robolectric's clock by d.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Lets the detection thread work and runs what it posts until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s of real time for the detection thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Result images travel as ImageBinder objects in the result intent's extras, keyed by name.
     */
    private static byte[] image(MegCardDetectActivity a, String key) {
        Bundle extras = shadowOf(a).getResultIntent().getExtras();
        return ((ImageBinder) extras.getBinder(key)).getImage();
    }

    /**
     * Every JPEG starts with the bytes FF D8.
     */
    private static void assertJpeg(byte[] bytes) {
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
    }

    /**
     * A mid-grey frame is accepted, and the screen finishes with RESULT_OK and a JPEG card image.
     */
    private void assertOk(MegCardDetectActivity a) throws InterruptedException {
        frame(a, 128);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertJpeg(image(a, "cardimg_bitmap"));
    }

    /**
     * For each orientation and each single ID-card side, that layout's title and tip views show
     * the side's strings, and the result holds only one image. The land qualifier, once set, stays
     * for the later runs.
     */
    @Test
    public void oneSideEndsWithItsCardImage() throws Exception {
        for (boolean vertical : new boolean[]{true, false}) {
            if (!vertical) {
                RuntimeEnvironment.setQualifiers("+land");
            }
            for (int side = 1; side <= 2; side++) {
                MegCardDetectActivity a = start(side, vertical);
                int title = side == 1 ? R.string.idcard_cn_tips_face : R.string.idcard_cn_tips_emblem;
                int tip = side == 1 ? R.string.idcard_cn_tips_face_detail : R.string.idcard_cn_tips_emblem_detail;
                assertEquals(app.getString(title), text(a, vertical ? R.id.tv_megvii_card_cn_tips : R.id.tv_title_text_h));
                assertEquals(app.getString(tip), text(a, vertical ? R.id.tv_tip_text : R.id.tv_tip_text_h));
                assertOk(a);
                assertNull(image(a, "cardimg_second"));
            }
        }
    }

    /**
     * Side 0: the first accepted frame shows the success layout and the side-two tip, and moves to
     * SECOND_RECT. Idling 2 s covers the 1500 ms turn-over delay, after which the emblem title
     * shows and a second frame ends with both images.
     */
    @Test
    public void bothSidesScanPortraitThenEmblem() throws Exception {
        MegCardDetectActivity a = start(0, true);
        frame(a, 128);
        await(() -> a.mTvTipsSideTwo.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.mLayoutSuccess.getVisibility());
        assertEquals(a.SECOND_RECT, a.rectType);

        idle(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.mLayoutSuccess.getVisibility());
        assertEquals(app.getString(R.string.idcard_cn_tips_emblem), text(a, R.id.tv_megvii_card_cn_tips));
        assertOk(a);
        assertJpeg(image(a, "cardimg_second"));
    }

    /**
     * Side 3 shows the bank strings and configures detection for something other than ID cards,
     * and an accepted frame is classed as a normal card.
     */
    @Test
    public void bankCardUsesBankTipsAndModel() throws Exception {
        MegCardDetectActivity a = start(3, true);
        assertEquals(app.getString(R.string.bank_cn_tips_face), text(a, R.id.tv_megvii_card_cn_tips));
        assertEquals(app.getString(R.string.bank_tip_rect_first_tip), text(a, R.id.tv_tip_text));
        assertFalse(a.mDetectConfig.isDetectIdcard());
        assertOk(a);
        assertEquals(CardType.CardType_Normal, a.mQualityResult.cardAttribute.cardType);
    }

    /**
     * After 3 s, a dark frame fails and shows the quality-failed prompt in the toast layout. A
     * failed frame 60 s on brings up the timeout dialog. Its retry button hides it, and its exit
     * button ends the screen with RESULT_CANCELED.
     */
    @Test
    public void failedFramesPromptThenTimeOutToTheDialog() throws Exception {
        MegCardDetectActivity a = start(1, true);
        idle(Duration.ofSeconds(3));
        frame(a, 20);
        await(() -> a.findViewById(R.id.layout_toast).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.remind_bank_quality_failed_8), text(a, R.id.toast_tv));

        idle(Duration.ofSeconds(60));
        frame(a, 20);
        await(() -> a.alertDialog != null && a.alertDialog.isShowing());
        a.alertDialog.findViewById(R.id.tv_megvii_idcard_cn_retry).performClick();
        assertFalse(a.alertDialog.isShowing());

        // Detection runs again, and its own 60 s later the dialog is back.
        idle(Duration.ofSeconds(60));
        frame(a, 20);
        await(() -> a.alertDialog.isShowing());
        a.alertDialog.findViewById(R.id.tv_megvii_idcard_cn_exit).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /**
     * The back view in the layout ends the screen with RESULT_CANCELED.
     */
    @Test
    public void backViewsCancel() {
        MegCardDetectActivity a = start(1, true);
        a.findViewById(R.id.rl_megvii_card_cn_goback).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /**
     * A back press and teardown stop the decoder thread the screen started.
     */
    @Test
    public void systemBackStopsTheDetectionThread() {
        MegCardDetectActivity a = start(1, true);
        Thread decoder = ReflectionHelpers.getField(a, "mDecoder");
        assertTrue(decoder.isAlive());
        a.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(decoder.isAlive());
    }

    /** Each draw of a guide shows the same dimmed mask, with the card's white outline on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guidesDrawTheSameMaskEachTimeWithTheCardOutline() {
        // A bare activity hosts the guide views, which are measured and drawn directly, outside
        // the scan screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MegCardGuide portrait = new MegCardGuide(host);
        MegCardGuideH landscape = new MegCardGuideH(host);
        View[] guides = {portrait, landscape};
        for (int i = 0; i < 2; i++) {
            int w = i == 0 ? 300 : 600, h = i == 0 ? 400 : 300;
            guides[i].measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            guides[i].layout(0, 0, w, h);
            Bitmap first = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            guides[i].draw(new Canvas(first));
            Bitmap second = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            guides[i].draw(new Canvas(second));
            // Drawing twice into fresh bitmaps gives identical pixels, so a draw leaves nothing
            // behind that changes the next one.
            assertTrue(first.sameAs(second));
            RectF card = i == 0 ? portrait.getScreenPosition() : landscape.getScreenPosition();
            // The pixel on the card rectangle's left edge, at its vertical centre, lies on the
            // outline; its red and alpha must both exceed 200.
            int edge = second.getPixel(Math.round(card.left), (int) card.centerY());
            assertTrue(Integer.toHexString(edge), Color.red(edge) > 200 && Color.alpha(edge) > 200);
        }
    }

    /**
     * With camera permission denied, the screen shows its no-permission toast and finishes at
     * once.
     */
    @Test
    public void withoutCameraPermissionItSaysSoAndEnds() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, MegCardDetectActivity.class).putExtra("card_side", 1);
        MegCardDetectActivity a = Robolectric.buildActivity(MegCardDetectActivity.class, intent).setup().get();
        assertEquals("没有摄像机权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
