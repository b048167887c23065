/*
 * Feeds ValueAnimator updates either into the scan line of the card guide for the current
 * orientation or into the alpha of a guide holder's two paints. The kind value chooses which one.
 */
package com.megvii.megcard.demo.activity;

import android.animation.ValueAnimator;

import guide.GuideViewHolder;

public final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Kind 0 expects target to be a MegCardDetectActivity, and any other kind expects a
        // GuideViewHolder; a mismatched target throws ClassCastException.
        switch (kind) {
            case 0:
                float lineRatio = (float) animation.getAnimatedValue();
                MegCardDetectActivity activity = (MegCardDetectActivity) target;
                // Only the guide for the current orientation receives the ratio.
                if (activity.mIsVertical) {
                    activity.mCardGuide.setLineRatio(lineRatio);
                } else {
                    activity.mCardGuideH.setLineRatio(lineRatio);
                }
                break;
            default:
                float animValue = (float) animation.getAnimatedValue();
                // An animated value of 0.5 gives (int) 127.5 = 127.
                int value = (int) (255 * animValue);
                GuideViewHolder holder = (GuideViewHolder) target;
                //透明度在0～255之间变化
                holder.primaryPaint.setAlpha(value);
                holder.secondaryPaint.setAlpha(value);
                // Invalidating makes the host view redraw with the new alpha.
                holder.hostView.invalidate();
                break;
        }
    }
}
