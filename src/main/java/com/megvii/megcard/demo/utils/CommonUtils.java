/*
 * Static helpers for the card demo. They convert a bitmap to JPEG bytes, to a JPEG file or to an
 * NV21 frame, write raw bytes to app storage, convert dp to px and toggle immersive full screen.
 * They also recognise one device model, matched by Build.MODEL, in a horizontal or large-screen
 * layout.
 */
package com.megvii.megcard.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CommonUtils {
    private final static String MODEL_FIND_N = "PEUM00";
    /**
     * 将位图转换为byte[]
     */
    public static byte[] bmp2byteArr(Bitmap bitmap) {
        // Returns null for a missing or recycled bitmap, because a recycled one cannot be
        // compressed.
        if(bitmap==null||bitmap.isRecycled()){
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is written at quality 90. Closing a ByteArrayOutputStream has no effect, so its
        // bytes stay readable.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        try {
            out.close();
        } catch (IOException e) {}
        return out.toByteArray();
    }

    public static byte[] bitmap2NV21(Bitmap src, int w, int h) {
        // w and h must fit inside the bitmap, or getPixels throws.
        int[] argb = new int[w * h];
        src.getPixels(argb, 0, w, 0, 0, w, h);
        // NV21 needs w*h luma bytes plus w*h/2 interleaved chroma bytes; for example, 640x480
        // gives 460800 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        encodeYUV420SP(yuv, argb, w, h);
        return yuv;
    }

    private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        // 帧图片的像素大小
        final int frameSize = width * height;
        int yIndex = 0; // Y开始的indext
        // Y fills the first frameSize bytes, and the VU pairs follow from there.
        int uvIndex = frameSize; // UV开始的index
        int y, u, v;
        int R, G, B;
        int argbIndex = 0;
        // 图片上每点轮询
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The alpha byte is ignored.
                R = (argb[argbIndex] & 0xff0000) >> 16;
                G = (argb[argbIndex] & 0xff00) >> 8;
                B = (argb[argbIndex] & 0xff);
                // well known RGB to YUV algorithm
                y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                // For example, white (255,255,255) gives Y 235, and both U and V 128.
                v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the sampling is every other
                // pixel AND every other scanline.
                // Y plane
                yuv420sp[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Writes one chroma pair per 2x2 block, taken from its top-left pixel, with V
                // before U as NV21 orders them.
                if (j % 2 == 0 && argbIndex % 2 == 0) {
                    // Cr (V)
                    yuv420sp[uvIndex++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    // Cb (U)
                    yuv420sp[uvIndex++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }
                argbIndex++;
            }
        }
    }

    /**
     * 将图片保存本地
      */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // Writes under the app's external files directory "card", and returns null if that
        // directory cannot be created.
        File saveDir = context.getExternalFilesDir("card");
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveDir + "/" + fileName);
            // Writes at quality 100. The path is returned only when compress reports success;
            // otherwise, or on FileNotFoundException, the result is null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return saveDir.getAbsolutePath() + "/" + fileName;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static int dip2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 +
        // 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String saveBytw(Context context, byte[] bytes,String fileName) {
        FileOutputStream  out = null;
        OutputStream output = null;
        File saveDir = null;
        try {
            saveDir = context.getExternalFilesDir("megvii");
            // The current time is appended to the name, so repeated dumps do not overwrite each
            // other.
            out = new FileOutputStream(saveDir + "/" + fileName+"_"+System.currentTimeMillis());
            output = new BufferedOutputStream(out);
            output.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    // Closing the buffered stream flushes it and also closes the underlying
                    // FileOutputStream.
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the directory path, not the path of the written file.
        return saveDir.getAbsolutePath() ;
    }

    public static void toggleHideyBar(Activity activity) {
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // XOR flips each flag, so calling this twice restores the original system bars.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    public static boolean isOppoFindNHorizontal(Activity activity) {
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Horizontal mode is recognised only for this model with an exact 1920x980 display.
        return MODEL_FIND_N.equals(android.os.Build.MODEL) && width == 1920 && height == 980;
    }

    public static boolean isOppoFindNFullScreen(Activity activity) {
        // Full screen means this model reports the large screen-size class.
        return MODEL_FIND_N.equals(android.os.Build.MODEL) && (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
