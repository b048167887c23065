/*
 * Drives MainActivity's method handler as the UI channel does. Each test builds the activity,
 * sends a PlatformCall with string arguments and reads what the ReplyResult delivers from a shared
 * queue. Some replies arrive from other threads, so reply() alternates idling the main looper with
 * short polls. The card-detect test also runs the camera screen on the intent MainActivity starts
 * and feeds it one preview frame. It then hands the screen's result back to MainActivity to check
 * the replied image bytes.
 */
package com.melnerix.hcxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.megvii.lv5.sdk.manager.MegLiveManager;
import com.megvii.megcard.demo.activity.MegCardDetectActivity;
import com.megvii.megcard.demo.utils.ICamera;
import com.megvii.megcard.demo.utils.ImageBinder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.channel.ReplyResult;
import app.plugin.PlatformCall;
import app.verify.VerifyMethodHandler;
import org.repackage.com.zui.deviceidservice.DeviceidService;
import org.repackage.com.zui.deviceidservice.DeviceidServices;
import prefs.PreferenceStore;

/** The app's jobs as the Flutter side calls them: each call goes to the handler MainActivity made. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every reply from any call lands here in arrival order.
     */
    private final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void call(String method, String... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come as key, value pairs, so an odd count would fail on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put(keyValues[i], keyValues[i + 1]);
        }
        main.handler.onMethodCall(new PlatformCall(method, args), new ReplyResult(replies::add));
    }

    // Replies may come from a background thread; the UI thread runs while we wait.
    private Object reply(int tries) throws InterruptedException {
        // Each try idles the main looper, then waits up to 50 ms, so 100 tries give up after
        // roughly 5 seconds and return null.
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        return null;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void startLogsNotAgreedUntilTheFlagIsStored() {
        String message = "\u68c0\u6d4b\u5230\u672a\u540c\u610f";
        // A freshly built activity logs this message under tag 1111 while the agreement flag is
        // not stored.
        assertTrue(ShadowLog.getLogsForTag("1111").stream().anyMatch(l -> l.msg.equals(message)));
        PreferenceStore.getInstance(main).preferences.edit().putBoolean("agreement_accepted", true).commit();
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the accepted flag stored, a new activity logs nothing under that tag.
        assertTrue(ShadowLog.getLogsForTag("1111").isEmpty());
    }

    @Test
    public void isIDCardRepliesTheLicenceIsRefused() throws Exception {
        for (String type : new String[] {"1", "2"}) {
            call("isIDCard", "type", type);
            // Both card types get the same refusal map, and no activity is started.
            assertEquals(map("error", "licence refused"), reply(100));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void cardDetectResultRepliesTheCardImage() throws Exception {
        // The device: a back camera, camera permission granted.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The card screen can open a camera only after one is registered and the camera permission
        // is granted.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The card-detect outcome is replied through this static pending result, not through a
        // method call.
        VerifyMethodHandler.pendingResult = new ReplyResult(replies::add);
        for (int action : new int[] {100, 200}) {
            // Action 100 gives card side 1 and action 200 gives side 2; both start the same screen
            // with request code 100.
            main.handler.startCardDetect(action);
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(MegCardDetectActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(100, started.requestCode);
            assertEquals(action == 100 ? 1 : 2, started.intent.getIntExtra("card_side", 0));

            // The card screen runs on that intent and scans one good frame.
            Activity screen = Robolectric.buildActivity(MegCardDetectActivity.class, started.intent).setup().get();
            TextureView texture = ReflectionHelpers.getField(screen, "mTextureView");
            // Making the texture available opens the camera; idling runs the setup posted to the
            // main thread.
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
            shadowOf(Looper.getMainLooper()).idle();
            ICamera camera = ReflectionHelpers.getField(screen, "mICamera");
            // The frame size follows the camera's preview size; all bytes at 128 make mid-gray
            // luma with neutral chroma.
            byte[] frame = new byte[camera.cameraWidth * camera.cameraHeight * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).invokePreviewCallback(frame);
            // Waits up to about 5 seconds for the screen to finish after detection, idling the
            // looper so its posted work runs.
            for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent data = shadowOf(screen).getResultIntent();
            // A screen left without a result, or a result without an intent, replies no image.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, data);
            assertEquals(new HashMap<>(), reply(1));
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertEquals(new HashMap<>(), reply(1));
            // The screen's own result code with its intent replies the image bytes the screen put
            // in the binder extra.
            shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), data);
            byte[] card = ((ImageBinder) data.getExtras().getBinder("cardimg_bitmap")).getImage();
            // take() blocks until a reply arrives, with no timeout.
            assertArrayEquals(card, (byte[]) ((Map<?, ?>) replies.take()).get("imageData"));
        }
    }

    @Test
    public void isFaceRepliesTheLivenessOutcome() throws Exception {
        call("isFace++", "token", "biz-1");
        // The reply echoes the token and carries the liveness-unavailable code.
        Map<?, ?> reply = (Map<?, ?>) reply(1);
        assertEquals("biz-1", reply.get("token"));
        assertEquals(MegLiveManager.LIVENESS_UNAVAILABLE, reply.get("errorCode"));
    }

    @Test
    public void getOAIDRepliesTheServiceId() throws Exception {
        DeviceidService service = DeviceidServices.register(RuntimeEnvironment.getApplication());
        call("getOAID");
        // The reply is the id of the device-id service registered above.
        assertEquals(service.id, reply(100));
    }

    @Test
    public void isPushProductRepliesTheStoredIdOnce() throws Exception {
        PreferenceStore.getInstance(main).preferences.edit().putString("product_id", "p42").commit();
        call("isPushProduct");
        // The stored product id is replied on the first call, and the second call gets an empty
        // string.
        assertEquals(map("PushProduct_id", "p42"), replies.take());
        call("isPushProduct");
        assertEquals(map("PushProduct_id", ""), replies.take());
    }

    @Test
    public void channelAgreementSaveAndOtherMethodsReply() throws Exception {
        call("getChannel", "_channel", "store");
        // getChannel replies the _channel argument as given.
        assertEquals("store", reply(1));
        // The licence server refused, so the agreement's activation result is 0.
        call("isAgree", "_isAgree", "YES");
        assertEquals(0, reply(1));
        // Starts non-null, so the null check below shows test_save did reply, with null.
        Object[] saved = {"no reply"};
        main.handler.onMethodCall(new PlatformCall("test_save", new HashMap<>()), new ReplyResult(r -> saved[0] = r));
        assertNull(saved[0]);
        call("anything");
        // An unknown method replies a map of "222" to "222".
        assertEquals(map("222", "222"), replies.take());
    }
}
