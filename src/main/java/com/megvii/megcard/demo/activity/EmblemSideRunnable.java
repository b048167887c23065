/*
 * Switches the detect screen to the emblem side after the first side passes. It hides the success
 * views, restarts the breathing hint with the emblem icon, and sets tip texts and the guide side
 * for the current orientation. It then resets status and restarts detection. The activity is
 * reached through the DetectThread held as the task's target, so task.target must be a
 * DetectThread and the code touches views, which is UI-thread work.
 */
package com.megvii.megcard.demo.activity;

import android.view.View;

import com.megvii.megcard.demo.R;
import com.megvii.megcardquality.bean.CardType;

import tasks.TaskRunnable;

public final class EmblemSideRunnable implements Runnable {

    /**
     * Only the task's target is used, cast to DetectThread, to reach the activity.
     */
    public final TaskRunnable task;

    public EmblemSideRunnable( TaskRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((DetectThread) task.target).activity.mTvTipsSideTwo.setVisibility(View.GONE);
        ((DetectThread) task.target).activity.mLayoutSuccess.setVisibility(View.GONE);
        ((DetectThread) task.target).activity.showBreathViews();
        ((DetectThread) task.target).activity.mIbAnimalBreathCardFaceEmblem.setBackgroundResource(R.mipmap.meg_icon_vertical_card_side_emblem);
        // Portrait and landscape use separate tip views and guides, and only the set for the
        // current orientation is updated.
        if (((DetectThread) task.target).activity.mIsVertical) {
            ((DetectThread) task.target).activity.mTvMegviiTips.setText(((DetectThread) task.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem));
            ((DetectThread) task.target).activity.mTvTipText.setText(((DetectThread) task.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem_detail));
            ((DetectThread) task.target).activity.mCardGuide.setCardSide(CardType.CardType_IDcard_National);
        } else {
            ((DetectThread) task.target).activity.mTvTipText_H.setText(((DetectThread) task.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem_detail));
            ((DetectThread) task.target).activity.mTvTitleText_H.setText(((DetectThread) task.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem));
            ((DetectThread) task.target).activity.mCardGuideH.setCardSide(CardType.CardType_IDcard_National);
        }
        //进入背面之后再进行超时重置
        ((DetectThread) task.target).activity.isResetTotalTimeout = true;
        ((DetectThread) task.target).activity.resetStatus();
        ((DetectThread) task.target).activity.retryDetect();
    }
}
