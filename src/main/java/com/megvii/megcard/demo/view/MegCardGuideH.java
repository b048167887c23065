/*
 * Draws a card-framing overlay laid out for a landscape view: a translucent shade, a rounded card
 * rectangle combined into it with XOR, a stroked outline and an optional line bitmap. Here
 * onMeasure sizes the card from the view height through rect_percent and centers it on both axes.
 * onDraw renders the shade into a reused offscreen bitmap, copies it to the canvas, and then draws
 * the outline and line from the bounds that onMeasure stored. getPosition and getPositionFindN
 * turn those bounds into fractions of a preview size built from a scale the caller passes in.
 * getScreenPosition returns the bounds in pixels, and release frees the offscreen bitmap.
 */
package com.megvii.megcard.demo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.megcard.demo.R;
import com.megvii.megcard.demo.utils.CommonUtils;
import com.megvii.megcardquality.bean.CardType;

/**
 * 名片自定义view，用于显示比重遮罩以及中间扣出的名片区域轮廓
 */
public class MegCardGuideH extends View {
    /*
    名片宽高比
     */
    private float CARD_RATIO = 1.5851852f;


    /**
     * Read again from getWidth and getHeight at the start of every onDraw, and used to size the
     * mask bitmap and srcRect.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    /**
     * 遮罩使用画笔画出，中间扣出圆角矩形
     */
    private Canvas mCanvas;
    /**
     * Offscreen mask, created on the first draw at the view size divided by reduceRatio and reused
     * after that.
     */
    private Bitmap mCircleBmp;
    private Paint mRectPaint;
    private Paint mCirclePaint;
    private PorterDuffXfermode duffXmode;
    private Paint duffXmodePaint;
    /**
     * Divisor for the mask resolution; at 1f the mask matches the view, and the outline radius 30
     * * reduceRatio matches the mask's radius of 30.
     */
    private float reduceRatio = 1f;//缩小图片大小，加快图片处理速度


    private Rect srcRect;
    private RectF disRectF;
    private RectF roundRec;
    private Rect bitmapRect;
    private boolean isDrawImage = true;

    private boolean isDrawLine = false;
    private int roundRectColor = Color.parseColor("#FFFFFF");
    private Bitmap mLineBitmap;
    /**
     * Fraction of the card height, measured down from the card top, at which drawLine places the
     * line bitmap.
     */
    private float lineRatio = 0f;
    private float mLineSize;
    /**
     * Share of the view height taken by the card; init lowers it to 0.45 when the full-screen
     * check in CommonUtils passes.
     */
    private float rect_percent = 0.67f;


    public MegCardGuideH(Context context) {
        this(context, null);
    }

    public MegCardGuideH(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MegCardGuideH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Card bounds in view pixels, written by onMeasure and read by drawing and the position
     * getters; all are 0 until the first measure.
     */
    private float roundRectLeft;
    private float roundRectTop;
    private float roundRectRight;
    private float roundRectBottom;

    private void computeArgs() {
        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();


    }

    private void init(Context context) {

        srcRect = new Rect();
        disRectF = new RectF();
        roundRec = new RectF();
        bitmapRect = new Rect();
        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        duffXmodePaint = new Paint();
        duffXmodePaint.setAntiAlias(true);


        // Only an Activity context is checked; a wrapped one (a theme, the layout preview) is not.
        if (context instanceof Activity && CommonUtils.isOppoFindNFullScreen((Activity) context)){
            rect_percent =0.45f;
        }
        mLineSize = getResources().getDimension(R.dimen.card_cn_dimen_1);
        mLineBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.meg_icon_vertical_card_line);


    }

    public void setDrawImage(boolean drawImage) {
        isDrawImage = drawImage;
        invalidate();
    }

    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
        // Turning the line off also makes the outline blue; only setCardSide sets it back to
        // white.
        if (!isDrawLine){
            roundRectColor = Color.parseColor("#218FFF");
        }
        invalidate();
    }

    public void setLineRatio(float lineRatio){
        this.lineRatio = lineRatio;
        requestLayout();
    }

    public void setCardSide(CardType cardSide) {
        isDrawImage = true;
        isDrawLine = true;
        roundRectColor = Color.parseColor("#FFFFFF");
        requestLayout();
    }

    public RectF getPosition(float scale) {
        RectF rectF = new RectF();

        // The vertical normalizing length is the view width divided by scale, truncated to an int,
        // while x uses the view width. For example, width 2340 and scale 2 give 1170, so a top of
        // 178.2 maps to about 0.152.
        int previewHsWidth = (int) (getWidth() * 1.0f / scale);
        rectF.left = roundRectLeft / getWidth();
        rectF.top = roundRectTop / previewHsWidth;
        rectF.right = roundRectRight / getWidth();
        rectF.bottom = (roundRectBottom ) / previewHsWidth;

        return rectF;
    }

    /**
     * ---------适配 Find N 全屏------
     */
    public RectF getPositionFindN(float scale) {
        RectF rectF = new RectF();
        // Here the preview length is the view width times scale, and the view is treated as
        // centered within it: half of the length's excess over the view height is added to y
        // before normalizing. For example, width 1000, scale 1.2 and height 1000 give a length of
        // 1200 and an offset of 100, so a top of 178 maps to 278 / 1200 ≈ 0.232. The offset is
        // negative when the length is smaller than the height.
        int previewHsWidth = (int) (getWidth() * 1.0f * scale);
        rectF.left = roundRectLeft / getWidth();
        rectF.right = roundRectRight / getWidth();
        int top = (previewHsWidth - getHeight()) / 2;
        rectF.top = (roundRectTop + top) / previewHsWidth;
        rectF.bottom = (roundRectBottom + top) / previewHsWidth;
        return rectF;
    }

    public RectF getScreenPosition() {
        RectF rectF = new RectF();
        rectF.left = roundRectLeft;
        rectF.top = roundRectTop;
        rectF.right = roundRectRight;
        rectF.bottom = roundRectBottom;
        return rectF;
    }

  /**
     * 绘制中空圆角矩形之外的阴影部分
     */
    private void drawRectAndEmpCicle() {
        // Alpha 125 of 255 gives a shade of about 49% opacity.
        mRectPaint.setColor(Color.argb(125, 0, 0, 0));

        if (mCircleBmp == null) {
            mCircleBmp = Bitmap
                    .createBitmap((int) (mViewWidth / reduceRatio), (int) (mViewHeight / reduceRatio), Bitmap.Config.ARGB_8888);
        }

        if (mCanvas == null) {
            mCanvas = new Canvas(mCircleBmp);
        }

        srcRect.set(0, 0, (int) (mViewWidth / reduceRatio), (int) (mViewHeight / reduceRatio));
        // The reused bitmap is cleared first, so each draw starts from an empty mask.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawRect(srcRect, mRectPaint);
        if (isDrawImage) {
            if (duffXmode == null) {
                // XOR combines the opaque default-black paint with the shade inside the rounded
                // rect; the xfermode is cleared afterwards, so later draws with this paint
                // composite normally.
                duffXmode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
            }
            duffXmodePaint.setXfermode(duffXmode);
            roundRec.set(roundRectLeft / reduceRatio, roundRectTop / reduceRatio, roundRectRight / reduceRatio,
                    roundRectBottom / reduceRatio);
            mCanvas.drawRoundRect(roundRec, 30, 30, duffXmodePaint);
            duffXmodePaint.setXfermode(null);
        }


    }

    @Override
    public void onDraw(Canvas canvas) {
        computeArgs();
        drawRectAndEmpCicle();


    disRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mCircleBmp, srcRect, disRectF, mRectPaint);

        drawRoundRect(canvas);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Card height is rect_percent of the view height, and the width follows from the card
        // ratio. For example, 2340 by 1080 at 0.67 gives about 1147.0 by 723.6, with left ≈ 596.5;
        // if the card is wider than the view, left becomes negative.
        float cardHeight =  height * rect_percent;
        float cardWidth = CARD_RATIO * cardHeight;
        roundRectLeft = (width - cardWidth) / 2;
        roundRectRight = roundRectLeft + cardWidth;

        // height / 2 is integer division, so an odd height such as 1081 centers on 540, not 540.5.
        // At 1080 the card spans 178.2 to 901.8.
        float rectTopBot = height / 2;
        roundRectTop = rectTopBot - cardHeight / 2;
        roundRectBottom = rectTopBot + cardHeight / 2;


    }


    private void drawRoundRect(Canvas canvas) {
        if (isDrawImage) {
            mCirclePaint.setColor(roundRectColor);
            if (!isDrawLine){
                // The outline uses a thicker stroke when no line is shown and a thinner one when
                // it is.
                mCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_3));
            }else {
                mCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_1));
            }
            mCirclePaint.setStyle(Paint.Style.STROKE);
            // Resets roundRec from the reduced mask coordinates to view coordinates; the outline
            // is drawn on it and drawLine reads its height.
            roundRec.set(roundRectLeft, roundRectTop, roundRectRight, roundRectBottom);
            canvas.drawRoundRect(roundRec, 30 * reduceRatio, 30 * reduceRatio, mCirclePaint);
            if (isDrawLine){
                drawLine(canvas);
            }

        }
    }

    private void drawLine(Canvas canvas){
        float len = roundRec.bottom - roundRec.top;
        bitmapRect.set(0, 0, mLineBitmap.getWidth(), mLineBitmap.getHeight());
        // Stretches the line bitmap to the card width and to mLineSize in height, placing it
        // lineRatio of the card height below the top.
        disRectF.set(roundRectLeft, roundRectTop + len * lineRatio , roundRectRight, roundRectTop + len * lineRatio + mLineSize);
        canvas.drawBitmap(mLineBitmap, bitmapRect, disRectF, null);
    }



    /**
     * Does nothing unless a draw created the mask bitmap. It nulls mRectPaint and srcRect, which
     * drawing uses, so call it only once the view will no longer draw.
     */
    public void release() {
        if (mCircleBmp != null) {
            mCanvas = null;
            mCircleBmp.recycle();
            mCircleBmp = null;
            duffXmode = null;
            duffXmodePaint = null;
            srcRect = null;
            mRectPaint = null;
        }
    }
}
