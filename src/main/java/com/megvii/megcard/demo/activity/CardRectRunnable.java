/*
 * Wraps a call to the activity's initCardRect with a fixed ratio, so the call can be posted and
 * run later.
 */
package com.megvii.megcard.demo.activity;

public final class CardRectRunnable implements Runnable {
    public final MegCardDetectActivity activity;
    public final float rectRatio;

    public CardRectRunnable(MegCardDetectActivity activity, float rectRatio) {
        this.activity = activity;
        this.rectRatio = rectRatio;
    }

    @Override
    public void run() {
        activity.initCardRect(rectRatio);
    }
}
