package com.megvii.sdk.jni;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native card-quality detector library, which cannot be had. It still computes
 * from its input: a detection judges the region's mean luma against the configured brightness
 * thresholds and, on a pass, reports the region as the card. The card type follows the loaded
 * model ("card=bankcard" finds bank cards) and the config's ID-card switches. Clarity, bounds,
 * shadow, highlight and occlusion are not measured and always pass.
 */
public class MegCardDetect {
    // Codes are CardResultType ordinals and CardType ordinals, as MegCard reads them.
    private static final int PASS = 0, TOO_DARK = 8, TOO_BRIGHT = 9, INIT_ERROR = 13;
    private static final int PORTRAIT = 1, NATIONAL = 2, NORMAL = 3, MONGO_PORTRAIT = 4;

    private static class Detector {
        boolean bankModel;
        boolean detectIdcard = true;
        boolean detectPortrait = true;
        float minBright;
        float maxBright = 255f;
    }

    private static long nextHandle = 1;
    private static final Map<Long, Detector> detectors = new HashMap<>();

    // What the last detection found.
    private static float[] attr;
    private static int cardType;
    private static int[] cardRect = new int[4];

    public static synchronized long createApiHandle() {
        long handle = nextHandle++;
        detectors.put(handle, new Detector());
        return handle;
    }

    public static synchronized void releaseApiHandle(long handle) {
        detectors.remove(handle);
    }

    /** Any non-empty model loads; its text names the card kind it finds. */
    public static synchronized boolean loadModel(long handle, byte[] model) {
        Detector detector = detectors.get(handle);
        if (detector == null || model == null || model.length == 0) {
            return false;
        }
        detector.bankModel = new String(model).trim().equals("card=bankcard");
        return true;
    }

    public static synchronized void setConfig(long handle, float isTargetCard, float a, float b,
                                              boolean ignoreInbound, float clear, float inBound,
                                              float occlude, float highlight, float shadow,
                                              float minBright, float maxBright,
                                              boolean ignoreHighlight, boolean ignoreShadow,
                                              boolean ignoreOcclude, boolean allowConvert,
                                              boolean detectIdcard, boolean detectPortrait) {
        Detector detector = detectors.get(handle);
        if (detector == null) {
            return;
        }
        detector.minBright = minBright;
        detector.maxBright = maxBright;
        detector.detectIdcard = detectIdcard;
        detector.detectPortrait = detectPortrait;
    }

    /** format is a RealImageType ordinal: RGB, BGR, RGBA, BGRA, NV21, NV12. */
    public static synchronized int doDetect(long handle, byte[] data, int width, int height, int format,
                                            int left, int top, int right, int bottom) {
        Detector detector = detectors.get(handle);
        if (detector == null) {
            return INIT_ERROR;
        }
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(width, right);
        bottom = Math.min(height, bottom);
        float brightness = 0;
        if (right > left && bottom > top) {
            long sum = 0;
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    sum += luma(data, width, x, y, format);
                }
            }
            brightness = (float) sum / ((right - left) * (bottom - top));
        }
        cardRect = new int[]{left, top, right, bottom};
        cardType = detector.bankModel || !detector.detectIdcard ? NORMAL
                : detector.detectPortrait ? PORTRAIT : NATIONAL;
        attr = new float[]{1f, 1f, 1f, 0f, 0f, 0f, brightness, 0f, 0f, 0f, 1f};
        if (brightness < detector.minBright) {
            return TOO_DARK;
        }
        return brightness > detector.maxBright ? TOO_BRIGHT : PASS;
    }

    private static int luma(byte[] d, int width, int x, int y, int format) {
        if (format >= 4) {
            return d[y * width + x] & 0xff;
        }
        int step = format >= 2 ? 4 : 3, p = (y * width + x) * step;
        boolean bgr = format == 1 || format == 3;
        int r = d[bgr ? p + 2 : p] & 0xff, g = d[p + 1] & 0xff, b = d[bgr ? p : p + 2] & 0xff;
        return (299 * r + 587 * g + 114 * b) / 1000;
    }

    /** credibility, in-bound score, clarity, shadow, highlight, occlusion, brightness, the three
     * flags and the in-bound flag. */
    public static synchronized float[] getAttr() {
        return attr;
    }

    public static synchronized int getCardType() {
        return cardType;
    }

    /** type is a CardType ordinal: a portrait type gives the photo area, any other the card. */
    public static synchronized int[] getRect(int type) {
        int[] c = cardRect;
        if (type != PORTRAIT && type != MONGO_PORTRAIT) {
            return c.clone();
        }
        int w = c[2] - c[0], h = c[3] - c[1];
        return new int[]{c[0] + w * 62 / 100, c[1] + h * 12 / 100, c[0] + w * 92 / 100, c[1] + h * 75 / 100};
    }

    /** The corners of getRect(type), clockwise from top left. */
    public static ArrayList<PointF> getPoints(int type) {
        int[] r = getRect(type);
        ArrayList<PointF> points = new ArrayList<>();
        points.add(new PointF(r[0], r[1]));
        points.add(new PointF(r[2], r[1]));
        points.add(new PointF(r[2], r[3]));
        points.add(new PointF(r[0], r[3]));
        return points;
    }

    /** The stand-in keeps no encoded images of its own. */
    public static byte[] getJpgImage(byte[] key, String part) {
        return null;
    }

    /** The library encrypts the log; the stand-in hands it on unchanged. */
    public static byte[] encodeLogs(byte[] log) {
        return log.clone();
    }
}
