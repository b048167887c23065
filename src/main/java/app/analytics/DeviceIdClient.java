package app.analytics;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Used in three roles: the OAID service client DeviceIdFetcher binds (context, connection,
 * service), the sender of analytics events (getInstance, submit), and the tint typed array of
 * VerifyMethodHandler.applyAttributes (obtain, typedArray, getColorStateList, recycle).
 */
public final class DeviceIdClient {

    private static DeviceIdClient instance;
    // Events are sent off the calling thread, one request at a time.
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public Context context;
    public idbinding.DeviceIdConnection connection;
    public idservice.DeviceIdInterface service;
    public TypedArray typedArray;

    // The arguments are those DeviceIdFetcher passes; none of the roles reads them.
    public DeviceIdClient(int flags, boolean lazy) {
    }

    public static synchronized DeviceIdClient getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdClient(0, false);
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    // Posts body as JSON to target in the background, trying up to attempts times until the
    // collector answers 2xx.
    public void submit(String target, JSONObject body, int attempts) {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        sender.execute(() -> {
            for (int i = 0; i < attempts; i++) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(bytes);
                    }
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (code >= 200 && code < 300) {
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public static DeviceIdClient obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        DeviceIdClient client = new DeviceIdClient(0, false);
        client.context = context;
        client.typedArray = context.obtainStyledAttributes(set, attrs, defStyleAttr, 0);
        return client;
    }

    // A colour-list resource is loaded with the context's theme; else the plain value is read.
    public ColorStateList getColorStateList(int index) {
        if (typedArray.hasValue(index)) {
            int id = typedArray.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList list = context.getResources().getColorStateList(id, context.getTheme());
                if (list != null) {
                    return list;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public void recycle() {
        typedArray.recycle();
    }
}
