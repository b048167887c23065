/*
 * Lets a caller set the TextureView's measured size: refreshView stores a width and height and
 * requests a layout, and onMeasure then uses them in place of the size from the layout.
 */
package com.megvii.megcard.demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 用于更改texture的宽高
 */
public class MegcardTexture extends TextureView {
    private int width;
    private int height;

    public MegcardTexture(Context context) {
        super(context);
    }

    public MegcardTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If either stored value is 0, the normal measurement from super stays in effect.
        if (width != 0 && height != 0) {
            setMeasuredDimension(width, height);
        }
    }

    public void refreshView(int w, int h) {
        width = w;
        height = h;
        requestLayout();
    }
}
