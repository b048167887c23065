package com.megvii.megcard.demo.utils;

/**
 * Turns an NV21 frame clockwise by 90, 180 or 270 degrees; other angles return it unchanged.
 * A turn by 90 or 270 swaps width and height.
 */
public class RotaterUtil {

    public static byte[] rotate(byte[] nv21, int w, int h, int angle) {
        if (angle != 90 && angle != 180 && angle != 270) {
            return nv21;
        }
        int frameSize = w * h;
        byte[] out = new byte[frameSize * 3 / 2];
        int i = 0;
        // Luma: read the source column by column (90, 270) or backwards (180).
        if (angle == 180) {
            for (int p = frameSize - 1; p >= 0; p--) {
                out[i++] = nv21[p];
            }
        } else {
            for (int c = 0; c < w; c++) {
                int x = angle == 90 ? c : w - 1 - c;
                for (int r = 0; r < h; r++) {
                    int y = angle == 90 ? h - 1 - r : r;
                    out[i++] = nv21[y * w + x];
                }
            }
        }
        // Chroma: VU pairs, one per 2x2 block, moved as pairs so V stays before U.
        if (angle == 180) {
            for (int p = frameSize + frameSize / 2 - 2; p >= frameSize; p -= 2) {
                out[i++] = nv21[p];
                out[i++] = nv21[p + 1];
            }
        } else {
            for (int c = 0; c < w; c += 2) {
                int x = angle == 90 ? c : w - 2 - c;
                for (int r = 0; r < h / 2; r++) {
                    int y = angle == 90 ? h / 2 - 1 - r : r;
                    int p = frameSize + y * w + x;
                    out[i++] = nv21[p];
                    out[i++] = nv21[p + 1];
                }
            }
        }
        return out;
    }
}
