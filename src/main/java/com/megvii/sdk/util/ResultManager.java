/*
 * Holds one frame or picture that went through card detection, together with its CardAttribute
 * result, and turns them into encoded image bytes through SDKUtil. The Bitmap constructor serves
 * the non-Preview path and the raw-buffer constructor the Preview path, and mDetectType decides
 * which source each crop method reads. The card and portrait crops depend on the result given to
 * setAttr and return null until it is set, while the whole-image crop needs no result. Every crop
 * dispatches on mImgType: RGB, BGR and RGBA have their own routine, and any other value, null
 * included, is handled as YUV.
 */
package com.megvii.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.megvii.megcardquality.bean.CardAttribute;
import com.megvii.megcardquality.bean.ImageType;
import com.megvii.sdk.entity.DetectType;
import com.megvii.sdk.jni.MegCard;

public class ResultManager {

    private DetectType mDetectType;
    /**
     * Raw pixel buffer, set only by the Preview constructor or setOrgData. Width, height and image
     * type describe its layout, and they stay zero or null after the Bitmap constructor.
     */
    private byte[] mOrgData;
    private Bitmap mOrgBitmap;
    private int mWidth;
    private int mHeight;
    private ImageType mImgType;
    private Context mContext;
    private MegCard megCard;
    private CardAttribute attr;

    /**
     * Leaves mOrgData, mWidth, mHeight and mImgType unset. With a Preview detect type, the crop
     * methods would read those unset fields.
     */
    public ResultManager(Context context, MegCard megCard, DetectType type, Bitmap bitmap) {
        this.mDetectType = type;
        this.mOrgBitmap = bitmap;
        this.mContext = context;
        this.megCard = megCard;
    }

    public ResultManager(Context context, MegCard megCard, DetectType type, byte[] data,
                         int width, int height, ImageType imgType) {
        this.mDetectType = type;
        this.mOrgData = data;
        this.mWidth = width;
        this.mHeight = height;
        this.mImgType = imgType;
        this.mContext = context;
        this.megCard = megCard;
    }

    /**
     * Rejects only null and rectangles whose right or bottom edge is zero or less, so (10, 10, 0,
     * 40) fails on its right edge. A negative left or top, or a left edge past the right one,
     * still passes.
     */
    private boolean isCardValid(Rect rect) {
        if (rect == null) {
            return false;
        }
        boolean isValid = true;
        if (rect.bottom <= 0 || rect.right <= 0) {
            isValid = false;
        }
        return isValid;
    }

    // 返回包含卡片的截图
    public byte[] croppedImageOfCard() {
        if (attr != null && attr.cardRect != null) {
            Rect actionRect = new Rect();
            // The margin uses integer arithmetic. A rect (100, 50, 300, 150) is 200 by 100, so it
            // grows by 20 and 10 and becomes (80, 40, 320, 160). A side shorter than 10 gains
            // nothing, since 9 * 10 / 100 is 0.
            Rect borderRect = attr.cardRect;
            // 以自动框框边缘为基础，向四周扩展 10% 获得一个截图区域
            actionRect.left = borderRect.left - borderRect.width() * 10 / 100;
            actionRect.top = borderRect.top - borderRect.height() * 10 / 100;
            actionRect.right = borderRect.right + borderRect.width() * 10 / 100;
            actionRect.bottom = borderRect.bottom + borderRect.height() * 10 / 100;

            byte[] data;
            // Preview reads the raw buffer with its stored size and format. Any other detect type
            // crops the Bitmap instead.
            if (mDetectType == DetectType.Preview) {
                if (mImgType == ImageType.MegCard_ImageType_RGB) {
                    data = SDKUtil.cropImageFromRGB(mContext, megCard, mOrgData, mWidth, mHeight, actionRect);
                } else if (mImgType == ImageType.MegCard_ImageType_BGR) {
                    data = SDKUtil.cropImageFromBGR(mContext, megCard, mOrgData, mWidth, mHeight, actionRect);
                } else if (mImgType == ImageType.MegCard_ImageType_RGBA) {
                    data = SDKUtil.cropImageFromRGBA(mContext, megCard, mOrgData, mWidth, mHeight, actionRect, -1);
                } else {
                    // Anything other than RGB, BGR or RGBA goes through the YUV crop, for example
                    // NV21, NV12, BGRA or a null type.
                    data = SDKUtil.cropImageFromYUV(mContext, megCard, mOrgData, mWidth, mHeight, actionRect, -1);
                }
            } else {
                data = SDKUtil.cropImageFromBitmap(mContext, megCard, mOrgBitmap, actionRect);
            }
            return data;
        }
        return null;
    }

    // 返回证件照区域截图
    public byte[] croppedImageOfPortrait() {
        if (attr != null && attr.portraitRect != null) {
            // The portrait rect must pass isCardValid and is then cropped as it is, without the
            // margin that the whole-card crop adds.
            if (!isCardValid(attr.portraitRect)) {
                return null;
            }
            byte[] data;
            if (mDetectType == DetectType.Preview) {
                if (mImgType == ImageType.MegCard_ImageType_RGB) {
                    data = SDKUtil.cropImageFromRGB(mContext, megCard, mOrgData, mWidth, mHeight, attr.portraitRect);
                } else if (mImgType == ImageType.MegCard_ImageType_BGR) {
                    data = SDKUtil.cropImageFromBGR(mContext, megCard, mOrgData, mWidth, mHeight, attr.portraitRect);
                } else if (mImgType == ImageType.MegCard_ImageType_RGBA) {
                    data = SDKUtil.cropImageFromRGBA(mContext, megCard, mOrgData, mWidth, mHeight, attr.portraitRect, -1);
                } else {
                    data = SDKUtil.cropImageFromYUV(mContext, megCard, mOrgData, mWidth, mHeight, attr.portraitRect, -1);
                }
            } else {
                data = SDKUtil.cropImageFromBitmap(mContext, megCard, mOrgBitmap, attr.portraitRect);
            }
            return data;
        }
        return null;
    }

    // 相机模式返回原图，图片模式返回原图
    public byte[] croppedImageOrg() {
        if (mDetectType == DetectType.Preview) {
            if (mOrgData == null) {
                return null;
            }
            // A rect covering the whole frame makes the crop routine encode the full image.
            Rect rect = new Rect(0, 0, mWidth, mHeight);
            byte[] data;
            if (mImgType == ImageType.MegCard_ImageType_RGB) {
                data = SDKUtil.cropImageFromRGB(mContext, megCard, mOrgData, mWidth, mHeight, rect);
            } else if (mImgType == ImageType.MegCard_ImageType_BGR) {
                data = SDKUtil.cropImageFromBGR(mContext, megCard, mOrgData, mWidth, mHeight, rect);
            } else if (mImgType == ImageType.MegCard_ImageType_RGBA) {
                data = SDKUtil.cropImageFromRGBA(mContext, megCard, mOrgData, mWidth, mHeight, rect, -1);
            } else {
                data = SDKUtil.cropImageFromYUV(mContext, megCard, mOrgData, mWidth, mHeight, rect, -1);
            }
            return data;
        }
        // Outside Preview, returns the held Bitmap encoded by SDKUtil, or null when no Bitmap is
        // held.
        if (mOrgBitmap != null) {
            return SDKUtil.bitmapToByteArray(mContext, megCard, mOrgBitmap);
        }
        return null;
    }

    public CardAttribute getAttr() {
        return attr;
    }

    public DetectType getDetectType() {
        return mDetectType;
    }

    public int getHeight() {
        return mHeight;
    }

    public Bitmap getOrgBitmap() {
        return mOrgBitmap;
    }

    public byte[] getOrgData() {
        return mOrgData;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Needs to be called before the card and portrait crops, which return null while attr or the
     * matching rect is null.
     */
    public void setAttr(CardAttribute attr) {
        this.attr = attr;
    }

    /**
     * Changing the type after construction changes which source the crops read, so the matching
     * buffer or Bitmap has to be set as well.
     */
    public void setDetectType(DetectType detectType) {
        this.mDetectType = detectType;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setOrgBitmap(Bitmap orgBitmap) {
        this.mOrgBitmap = orgBitmap;
    }

    public void setOrgData(byte[] orgData) {
        this.mOrgData = orgData;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }


}
