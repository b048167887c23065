/*
 * Derives a device identifier for telemetry. It concatenates a build-property string, a DRM-based
 * id and the Android ID, then hashes the result with MD5 into 32 hex digits. The DRM and digest
 * steps return an empty string on failure instead of throwing.
 */
package com.megvii.sdk.bo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import buildinfo.BuildInfoAppender;

public class DeviceIdUtils {
    private static String TAG = "DeviceIdUtils";

    // 一摸一样的 build 信息才会获取相虽的 ID
    public static String getBuildId() {
        // Starts with the fixed prefix 35, appends a fragment from BuildInfoAppender for each of
        // twelve Build fields, and ends with one digit: Build.USER's length modulo 10, e.g. a
        // 12-character user appends 2.
        StringBuilder buffer = new StringBuilder("35");
        BuildInfoAppender.append(Build.BOARD, 10, buffer);
        BuildInfoAppender.append(android.os.Build.BRAND, 10, buffer);
        BuildInfoAppender.append(android.os.Build.CPU_ABI, 10, buffer);
        BuildInfoAppender.append(android.os.Build.DEVICE, 10, buffer);
        BuildInfoAppender.append(android.os.Build.DISPLAY, 10, buffer);
        BuildInfoAppender.append(android.os.Build.HOST, 10, buffer);
        BuildInfoAppender.append(Build.ID, 10, buffer);
        BuildInfoAppender.append(Build.MANUFACTURER, 10, buffer);
        BuildInfoAppender.append(android.os.Build.MODEL, 10, buffer);
        BuildInfoAppender.append(android.os.Build.PRODUCT, 10, buffer);
        BuildInfoAppender.append(android.os.Build.TAGS, 10, buffer);
        BuildInfoAppender.append(android.os.Build.TYPE, 10, buffer);
        buffer.append(android.os.Build.USER.length() % 10);

        return buffer.toString();
    }

    /*
     * 获取mediaDr--》DeviceUniQueId
     *
     */
    public static String getMediaDrmId(Context context) {
        // The scheme UUID is built from two fixed longs; the device's raw unique id is then turned
        // into a name-based (MD5) UUID string.
        UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] deviceUniqueIDbyte = mediaDrm.getPropertyByteArray("deviceUniqueId");
            UUID deviceid = UUID.nameUUIDFromBytes(deviceUniqueIDbyte);
            String drmid = deviceid.toString();
            return drmid;
        } catch (Throwable e) {
            // DRM unavailable: fall back to an empty id
        } finally {
            // The DRM session is released on every path, including when the property read throws.
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }
        return "";
    }

    public static String getDeviceId_v2(Context context) {
        // The Android ID can be null, which string concatenation turns into the text null.
        String id = getBuildId() + getMediaDrmId(context) + getAndroidId(context);
        try {
            MessageDigest nDigest = MessageDigest.getInstance("md5");
            nDigest.update(id.getBytes());
            byte[] digest = nDigest.digest();
            // Signum 1 keeps the digest non-negative, and %032x pads with leading zeros, so the id
            // is always 32 hex characters even when the top bytes are zero.
            BigInteger number = new BigInteger(1, digest);
            return String.format("%032x", new Object[]{number});
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
