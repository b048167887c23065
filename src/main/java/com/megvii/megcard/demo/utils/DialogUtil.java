/*
 * Keeps at most one dialog open for an activity: each showDialog first closes the previous dialog
 * through onDestory, then builds, shows and widens the new one.
 */
package com.megvii.megcard.demo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

public class DialogUtil {
    private final Activity mActivity;
    private AlertDialog mDialog;

    public DialogUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the view in a dialog; in landscape it takes half the screen width, else four fifths.
     */
    public AlertDialog showDialog(View view, boolean cancelable, boolean vertical) {
        // Dismissing first means a second call never leaves the earlier dialog on screen.
        onDestory();
        mDialog = new AlertDialog.Builder(mActivity).setView(view).setCancelable(cancelable).create();
        mDialog.show();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        int percent = vertical ? 80 : 50;
        // Multiplying before dividing keeps integer precision: a 1080-pixel screen with vertical
        // true gives 1080 * 80 / 100 = 864 pixels.
        lp.width = mActivity.getResources().getDisplayMetrics().widthPixels * percent / 100;
        mDialog.getWindow().setAttributes(lp);
        return mDialog;
    }

    public void onDestory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
