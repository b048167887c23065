/*
 * Turns pixel buffers and bitmaps into JPEG bytes. Each public crop clips its rectangle to the
 * frame. The private crop then reads the clipped region pixel by pixel through argb into an
 * ARGB_8888 bitmap, optionally rotates it, and toJpeg encodes it at quality 90. bitmapToRgba works
 * the other way and unpacks a Bitmap into R, G, B, A bytes.
 */
package com.megvii.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.megvii.sdk.jni.MegCard;

import java.io.ByteArrayOutputStream;

/**
 * Pixel conversions and crops. Each crop takes the region clipped to the frame and returns it as
 * JPEG bytes, or null when nothing of it lies in the frame. The context and detector arguments are
 * the callers' handles and are not needed for the work done here.
 */
public class SDKUtil {
    /**
     * These format codes are private to this class and differ from RealImageType's ordinals: NV21
     * is 3 here and 4 there.
     */
    private static final int RGB = 0, BGR = 1, RGBA = 2, NV21 = 3;

    /** The bitmap's pixels as R, G, B, A bytes, row by row. */
    public static byte[] bitmapToRgba(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The shifts pick out red (bits 16 to 23), green and blue. The unsigned shift gives
            // alpha, so 0x80FF0000 becomes the bytes FF, 00, 00, 80.
            out[4 * i] = (byte) (p >> 16);
            out[4 * i + 1] = (byte) (p >> 8);
            out[4 * i + 2] = (byte) p;
            out[4 * i + 3] = (byte) (p >>> 24);
        }
        return out;
    }

    public static byte[] cropImageFromRGB(Context context, MegCard megCard, byte[] data, int width, int height, Rect rect) {
        // RGB and BGR crops pass rotation -1, so they are never turned.
        return crop(data, width, height, rect, RGB, -1);
    }

    public static byte[] cropImageFromBGR(Context context, MegCard megCard, byte[] data, int width, int height, Rect rect) {
        return crop(data, width, height, rect, BGR, -1);
    }

    /** rotation: clockwise degrees to turn the crop by; negative for none. */
    public static byte[] cropImageFromRGBA(Context context, MegCard megCard, byte[] data, int width, int height, Rect rect, int rotation) {
        return crop(data, width, height, rect, RGBA, rotation);
    }

    /** data is NV21; rotation as for cropImageFromRGBA. */
    public static byte[] cropImageFromYUV(Context context, MegCard megCard, byte[] data, int width, int height, Rect rect, int rotation) {
        return crop(data, width, height, rect, NV21, rotation);
    }

    public static byte[] cropImageFromBitmap(Context context, MegCard megCard, Bitmap bitmap, Rect rect) {
        // Working on a copy keeps the caller's Rect unchanged when intersect clips it; for example
        // (-10,-10,50,50) on a 100x100 bitmap becomes (0,0,50,50).
        Rect r = new Rect(rect);
        if (bitmap == null || !r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return toJpeg(Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()));
    }

    public static byte[] bitmapToByteArray(Context context, MegCard megCard, Bitmap bitmap) {
        return toJpeg(bitmap);
    }

    private static byte[] crop(byte[] data, int width, int height, Rect rect, int format, int rotation) {
        Rect r = new Rect(rect);
        if (data == null || !r.intersect(0, 0, width, height)) {
            return null;
        }
        // There is one packed pixel for each point of the clipped region, filled row by row from
        // its top-left corner.
        int[] pixels = new int[r.width() * r.height()];
        int i = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                pixels[i++] = argb(data, width, height, x, y, format);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, r.width(), r.height(), Bitmap.Config.ARGB_8888);
        // Zero and negative rotations skip the turn. A 90 or 270 degree turn swaps the output
        // width and height, and filtering smooths the resampled pixels.
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return toJpeg(bitmap);
    }

    private static int argb(byte[] d, int w, int h, int x, int y, int format) {
        if (format == NV21) {
            int lum = d[y * w + x] & 0xff;
            // In NV21, after the w*h luma bytes there is one row of interleaved V,U bytes for
            // every two luma rows. x & ~1 snaps to the pair's V byte: with w=4, h=4, x=3 and y=3,
            // the offset is 16 + 1*4 + 2 = 22.
            int uv = w * h + (y / 2) * w + (x & ~1);
            // The chroma bytes are centred on 128, so each difference runs from -128 to 127 before
            // conversion.
            int v = (d[uv] & 0xff) - 128, u = (d[uv + 1] & 0xff) - 128;
            // The standard full-range YUV to RGB coefficients are applied, and each channel is
            // clamped to 0..255 before it is packed with opaque alpha.
            return 0xff000000 | clamp(lum + 1.402f * v) << 16
                    | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
        }
        // RGB and BGR pixels take 3 bytes and are opaque; RGBA pixels take 4 bytes, with alpha in
        // the last one.
        int step = format == RGBA ? 4 : 3, p = (y * w + x) * step;
        int a = format == RGBA ? d[p + 3] & 0xff : 0xff;
        int first = d[p] & 0xff, last = d[p + 2] & 0xff;
        // Green is the middle byte in every layout; BGR only swaps which outer byte is red and
        // which is blue.
        int red = format == BGR ? last : first, blue = format == BGR ? first : last;
        return a << 24 | red << 16 | (d[p + 1] & 0xff) << 8 | blue;
    }

    private static int clamp(float value) {
        // The value is rounded first and then clamped, so 300.6 gives 255 and -3.2 gives 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
