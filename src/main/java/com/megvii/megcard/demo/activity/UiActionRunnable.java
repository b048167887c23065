/*
 * Performs one of two UI actions on the activity. Action 0 centres the camera preview in its
 * parent, and any other action stops detection and shows the failure dialog.
 */
package com.megvii.megcard.demo.activity;

import android.view.View;
import android.widget.RelativeLayout;

public final class UiActionRunnable implements Runnable {

    public final int action;
    public final MegCardDetectActivity activity;

    public UiActionRunnable(MegCardDetectActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // The cast assumes the preview's parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.mTextureView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                activity.mTextureView.setLayoutParams(params);
                break;
            default:
                long time = System.currentTimeMillis() - activity.mBeginTime;
                // Only a run past the total detect timeout marks the total timer for reset;
                // earlier failures leave it as it is.
                if (time >= MegCardDetectActivity.TIMEOUT_DETECT_TOTAL) {
                    activity.isResetTotalTimeout = true;
                }
                activity.hideBreathViews();
                activity.stopDetect();
                View dialogView = activity.initDialogView();
                // No new dialog is shown while one is already showing, so repeated posts do not
                // stack dialogs.
                if (activity.alertDialog == null || !activity.alertDialog.isShowing()) {
                    activity.alertDialog = activity.mDialogUtil.showDialog(dialogView, false, activity.mIsVertical);
                }
                break;
        }
    }
}
