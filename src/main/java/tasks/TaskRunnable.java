package tasks;

import android.view.View;

import com.megvii.megcard.demo.activity.DetectThread;
import com.megvii.megcard.demo.activity.EmblemSideRunnable;
import com.megvii.megcard.demo.activity.MegCardDetectActivity;

/**
 * Kind 9, run on the UI thread when a side passes: with both sides asked for (card_side 0) the
 * portrait side shows the success views and the turn-over tip, then the emblem side is scanned;
 * otherwise the result is returned.
 */
public final class TaskRunnable implements Runnable {
    /** How long the success views stay before the emblem side is scanned. */
    private static final long TURN_OVER_DELAY = 1500L;

    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                MegCardDetectActivity activity = ((DetectThread) target).activity;
                if (activity.mCardSide == 0 && activity.rectType == activity.FIRST_RECT) {
                    activity.stopDetect();
                    activity.hideBreathViews();
                    activity.mLayoutSuccess.setVisibility(View.VISIBLE);
                    activity.mTvTipsSideTwo.setVisibility(View.VISIBLE);
                    activity.rectType = activity.SECOND_RECT;
                    activity.mLayoutSuccess.postDelayed(new EmblemSideRunnable(this), TURN_OVER_DELAY);
                } else {
                    activity.handleSuccessResult();
                }
                break;
            default:
                break;
        }
    }
}
