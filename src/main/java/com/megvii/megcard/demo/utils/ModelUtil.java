/*
 * Reads a raw resource fully into memory in 8 KB chunks; any exception, such as an unknown id, is
 * printed and gives null.
 */
package com.megvii.megcard.demo.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ModelUtil {

    /**
     * The raw resource's bytes, or null when it cannot be read (e.g. id 0).
     */
    public static byte[] readModel(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read reports no bytes, which is -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
