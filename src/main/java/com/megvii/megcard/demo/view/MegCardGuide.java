/*
 * Draws a card-framing overlay: a translucent black shade, a rounded card-shaped rectangle
 * combined into it with XOR, a stroked outline around that rectangle and, optionally, a line
 * bitmap inside it. onMeasure works out the rectangle's bounds in view pixels from the measured
 * width and height. onDraw renders the shade into a reused offscreen bitmap and copies it to the
 * view canvas. It then draws the outline and the line from those same bounds. The setters change
 * flags, colour and line position and then ask for a redraw or relayout, while getPosition and
 * getScreenPosition give the bounds to callers, normalized or in pixels.
 */
package com.megvii.megcard.demo.view;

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
import com.megvii.megcardquality.bean.CardType;

/**
 * 名片自定义view，用于显示比重遮罩以及中间扣出的名片区域轮廓
 */
public class MegCardGuide extends View {

    /*
    中间矩形的大小占比（占屏幕宽度）
     */
    public static final float BIG_RECT_PERCENT = 0.9f;
    /*
    名片宽高比
     */
    private float CARD_RATIO = 1.5851852f;


    /**
     * Read again from getWidth and getHeight at the start of every onDraw, and used to size the
     * offscreen mask bitmap and srcRect.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    /**
     * 遮罩使用画笔画出，中间扣出圆角矩形
     */
    private Canvas mCanvas;
    /**
     * Offscreen mask, created on the first draw at the view size divided by reduceRatio and reused
     * after that; mCanvas draws into it.
     */
    private Bitmap mCircleBmp;
    private Paint mRectPaint;
    private Paint mCirclePaint;
    private PorterDuffXfermode duffXmode;
    private Paint duffXmodePaint;
    /**
     * Divisor for the mask resolution; at 1f the mask is the same size as the view. The outline
     * radius 30 * reduceRatio scales the mask's corner radius of 30 back to view pixels.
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
     * line bitmap; 0 puts it on the top edge.
     */
    private float lineRatio = 0f;
    private float mLineSize;
    /**
     * Set in onMeasure to 4/3 of the measured width, and used by getPosition as the vertical
     * length to normalize against.
     */
    private float previewHeight;

    public MegCardGuide(Context context) {
        this(context, null);
    }

    public MegCardGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MegCardGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Card bounds in view pixels, written by onMeasure and read by both draw passes and the
     * position getters; all are 0 until the first measure.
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

        mLineSize = getResources().getDimension(R.dimen.card_cn_dimen_1);
        mLineBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.meg_icon_vertical_card_line);



    }

    public void setDrawImage(boolean drawImage) {
        isDrawImage = drawImage;
        invalidate();
    }

    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
        // Turning the line off also switches the outline to blue; turning it on leaves the colour
        // as it is, and only setCardSide sets it back to white.
        if (!isDrawLine){
            roundRectColor = Color.parseColor("#218FFF");
        }
        invalidate();
    }

    public void setLineRatio(float lineRatio){
        this.lineRatio = lineRatio;
        requestLayout();
    }

    /**
     * Resets the guide to its default look: rectangle and line shown, with a white outline.
     */
    public void setCardSide(CardType cardSide) {
        isDrawImage = true;
        isDrawLine = true;
        roundRectColor = Color.parseColor("#FFFFFF");
        requestLayout();
    }

    public RectF getPosition() {
        RectF rectF = new RectF();
        // Normalizes x by the view width but y by previewHeight, not by the view height. For
        // example, width 1080 gives previewHeight 1440, so a top of 293.4 becomes about 0.204.
        rectF.left = roundRectLeft / getWidth();
        rectF.top = roundRectTop / previewHeight;
        rectF.right = roundRectRight / getWidth();
        rectF.bottom = roundRectBottom / previewHeight;
        return rectF;
    }

    public RectF getScreenPosition() {
        RectF rectF = new RectF();
        // Returns a new RectF on each call, so callers can change it without moving the guide.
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
        // Alpha 0x99 (153 of 255) gives a shade of about 60% opacity.
        mRectPaint.setColor(Color.parseColor("#99000000"));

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
                // XOR combines the opaque default-black paint with the shade, so the rounded-rect
                // area differs from the mask around it. The xfermode is cleared right after, so
                // later draws with this paint composite normally.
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
        // Sizes are read again here because the mask pass depends on the current width and height.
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

        // Card width is 90% of the view width, and the height follows from the card ratio. For
        // example, width 1080 gives a card of 972 by about 613.2, with left 54 and right 1026.
        float cardWidth = width * BIG_RECT_PERCENT;
        float cardHeight = cardWidth / CARD_RATIO;
        roundRectLeft = (width - cardWidth) / 2;
        roundRectRight = roundRectLeft + cardWidth;


        //预览宽度是按照屏幕宽度计算的。所以这里使用宽度占比高度
        //需要判断高度够不够的情况
        previewHeight = width * (4 / 3f);
        float p = previewHeight;
        // When 4/3 of the width is taller than the view, the card is centered in the full height;
        // otherwise it is centered in the 4:3 area plus the title bar height. For example, width
        // 1080 and height 1200 give p = 1200, so top ≈ 293.4 and bottom ≈ 906.6.
        if (previewHeight > height) {
            p = height;
        }else {
            p += getResources().getDimension(R.dimen.checktrue_title_bar_height);
        }

        float rectTopBot = p * 0.5f;
        roundRectTop = rectTopBot - cardHeight / 2;
        roundRectBottom = rectTopBot + cardHeight / 2;
    }


    private void drawRoundRect(Canvas canvas) {
        if (isDrawImage) {
            mCirclePaint.setColor(roundRectColor);
            if (!isDrawLine){
                // The outline uses the thicker dimen_3 stroke when no line is shown and the
                // thinner dimen_1 stroke when it is.
                mCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_3));
            }else {
                mCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_1));
            }
            mCirclePaint.setStyle(Paint.Style.STROKE);
            // Resets roundRec to view coordinates, since the mask pass left it divided by
            // reduceRatio. The outline is drawn on it and drawLine reads its height.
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
        // Stretches the line bitmap to the card width and to mLineSize in height. For example,
        // lineRatio 0.5 on a card 613.2 tall puts its top 306.6 below roundRectTop.
        disRectF.set(roundRectLeft, roundRectTop + len * lineRatio , roundRectRight, roundRectTop + len * lineRatio + mLineSize);
        canvas.drawBitmap(mLineBitmap, bitmapRect, disRectF, null);
    }



    /**
     * Does nothing unless a draw has already created the mask bitmap. It nulls mRectPaint and
     * srcRect, which the mask pass uses, so call it only once the view will no longer draw.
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
