package com.melnerix.hcxc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import app.channel.ReplyResult;
import app.plugin.PlatformCall;
import base.BaseActivity;
import org.repackage.com.zui.deviceidservice.DeviceidServices;

/**
 * The app's start: runs an activity in Robolectric as Android would start it and prints what its
 * screen shows. Not a test (surefire's includes skip it); run it by name, see README.md.
 * -Dactivity=class (default MainActivity); -Dpng=file writes a picture of the screen;
 * -Dcalls="method key=value ...;method ..." plays the UI's side of the platform channel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.melnerix.hcxc.MainActivity");
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, new Intent()).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name);
        print(root.findViewById(android.R.id.content), "  ");
        String png = System.getProperty("png");
        if (png != null && !png.isEmpty()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png);
        }
        String calls = System.getProperty("calls", "");
        if (activity instanceof BaseActivity && !calls.isEmpty()) {
            DeviceidServices.register(RuntimeEnvironment.getApplication());
            for (String call : calls.split(";")) {
                System.out.println(call.trim() + " -> " + send(((BaseActivity) activity), call.trim().split("\\s+")));
            }
        }
    }

    /** Sends one call to the handler BaseActivity made and waits a while for its reply. */
    private static String send(BaseActivity activity, String[] words) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            args.put(pair[0], pair.length > 1 ? pair[1] : null);
        }
        LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        activity.handler.onMethodCall(new PlatformCall(words[0], args), new ReplyResult(r -> replies.add(new Object[] {r})));
        // Some replies come from a background thread; the UI thread runs while we wait.
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(activity.getMainLooper()).idle();
            Object[] reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return show(reply[0]);
            }
        }
        return "(no reply)";
    }

    /** A reply as the UI receives it: maps and strings as they are, byte arrays as Uint8List. */
    private static String show(Object value) {
        if (value instanceof byte[]) {
            return "Uint8List(" + ((byte[]) value).length + " bytes)";
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? ", " : "").append(entry.getKey()).append(": ").append(show(entry.getValue()));
            }
            return out.append('}').toString();
        }
        return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
    }

    /** Prints each view with its id's name and, for text views, its text. */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
