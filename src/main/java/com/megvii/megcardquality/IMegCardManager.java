/*
 * Calls a card-quality detector offers: init with a config and authority bytes, detection on raw
 * pixels or a Bitmap, config updates, release; each returns a CardQualityResult.
 */
package com.megvii.megcardquality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardQualityResult;
import com.megvii.megcardquality.bean.ImageType;

/**
 * The card-quality detector's public calls, implemented by MegCardDetectManager.
 */
public interface IMegCardManager {
    /**
     * width and height are the pixel size of bytes, whose layout imageType names.
     */
    CardQualityResult cardDetect(byte[] bytes, int width, int height, ImageType imageType, Rect rect);

    CardQualityResult cardDetect(Bitmap bitmap, Rect rect);

    CardQualityResult init(Context context, CardDetectConfig cardDetectConfig, byte[] authority);

    CardQualityResult release();

    String getVersion();

    String getBuildInfo();

    CardQualityResult updateConfigInfo(CardDetectConfig cardDetectConfig);
}
