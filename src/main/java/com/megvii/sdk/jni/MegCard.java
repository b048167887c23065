/*
 * Wraps one detector instance, held as a long handle, and forwards detection, configuration and
 * result queries to static methods of MegCardDetect. init has to succeed first. Until it yields a
 * non-zero handle, every other method returns -1, null or false, or does nothing. The getters pass
 * no handle to MegCardDetect, so the handle only decides whether they are called. Both release and
 * a repeated init free the current handle.
 */
package com.megvii.sdk.jni;

import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardType;
import com.megvii.megcardquality.bean.ImageType;
import com.megvii.sdk.entity.RealImageType;

import java.util.ArrayList;

public class MegCard {

    /**
     * Zero means there is no live instance. This object owns the handle, which is freed only
     * through release or a repeated init.
     */
    private long handle;

    public int detect(byte[] data, int width, int height, int type, Rect cardRect) {
        if (handle == 0)
            return -1;
        // Maps the public ImageType ordinal to the RealImageType ordinal the detector expects.
        // NV21 and any unmatched value keep the NV21 default: BGRA becomes ImageFormat_BGRA, while
        // an out-of-range 99 is treated as NV21.
        RealImageType realImageType = RealImageType.ImageFormat_YUVNV21;
        if (type == ImageType.MegCard_ImageType_RGB.ordinal()) {
            realImageType = RealImageType.ImageFormat_RGB;
        } else if (type == ImageType.MegCard_ImageType_BGR.ordinal()) {
            realImageType = RealImageType.ImageFormat_BGR;
        } else if (type == ImageType.MegCard_ImageType_RGBA.ordinal()) {
            realImageType = RealImageType.ImageFormat_RGBA;
        } else if (type == ImageType.MegCard_ImageType_BGRA.ordinal()) {
            realImageType = RealImageType.ImageFormat_BGRA;
        } else if (type == ImageType.MegCard_ImageType_NV21.ordinal()) {
            // NV21 keeps the default format
        } else if (type == ImageType.MegCard_ImageType_NV12.ordinal()) {
            realImageType = RealImageType.ImageFormat_YUVNV12;
        }
        // cardRect must not be null, because its four edges are read and passed as separate ints.
        return MegCardDetect.doDetect(handle, data, width, height, realImageType.ordinal(), cardRect.left, cardRect.top, cardRect.right, cardRect.bottom);
    }

    public byte[] encodeLogs(byte[] key) {
        if (handle == 0)
            return null;
        return MegCardDetect.encodeLogs(key);
    }

    public float[] getAttr() {
        if (handle == 0)
            return null;
        return MegCardDetect.getAttr();
    }

    public CardType getCardType() {
        if (handle == 0)
            return null;
        int type = MegCardDetect.getCardType();
        CardType cardType = CardType.CardType_None;
        // Only values 1 to 4 index CardType.values(), so 3 yields values()[3]. Zero, negatives and
        // anything above 4 give CardType_None, which means the enum needs at least five constants
        // in matching order.
        if (type > 0 && type <= 4) {
            cardType = CardType.values()[type];
        }
        return cardType;
    }

    public byte[] getImage(byte[] key, String part) {
        if (handle == 0)
            return null;
        return MegCardDetect.getJpgImage(key, part);
    }

    public ArrayList<PointF> getPoints(int type) {
        if (handle == 0)
            return null;
        return MegCardDetect.getPoints(type);
    }

    public int[] getRect(int type) {
        if (handle == 0)
            return null;
        return MegCardDetect.getRect(type);
    }

    public boolean init() {
        try {
            // A second init frees the old instance before creating a new one, so one object never
            // holds two handles.
            if (handle != 0) {
                MegCardDetect.releaseApiHandle(handle);
                handle = 0;
            }
            handle = MegCardDetect.createApiHandle();
            return handle != 0;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public boolean loadModel(byte[] scene) {
        if (handle == 0)
            return false;
        return MegCardDetect.loadModel(handle, scene);
    }

    public void release() {
        if (handle == 0)
            return;
        MegCardDetect.releaseApiHandle(handle);
        // Resetting to zero makes a second release do nothing and stops the other methods from
        // using the freed handle.
        handle = 0;
    }

    public void setConfig(CardDetectConfig config) {
        if (handle == 0)
            return;

        // The arguments are positional and must follow the parameter order of
        // MegCardDetect.setConfig. The third and fourth are fixed at 0.15 and 0.075 rather than
        // read from config, and config must not be null.
        MegCardDetect.setConfig(
                handle,
                config.getIsTargetCard(),
                0.15f,
                0.075f,
                config.isIgnoreInbound(),
                config.getClear(),
                config.getInBound(),
                config.getOccludeThreshold(),
                config.getHighlightThreshold(),
                config.getShadowThreshold(),
                config.getMinbrightThreshold(),
                config.getMaxbrightThreshold(),
                config.isIgnoreHighlight(),
                config.isIgnoreShadow(),
                config.isIgnoreOcclude(),
                config.isAllowConvert(),
                config.isDetectIdcard(),
                config.isDetectIdcardPortrait());
    }
}
