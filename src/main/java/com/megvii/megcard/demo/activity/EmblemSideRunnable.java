package com.megvii.megcard.demo.activity;

import android.view.View;

import com.megvii.megcard.demo.R;
import com.megvii.megcardquality.bean.CardType;

import tasks.TaskRunnable;

/**
 * Switches the UI to the emblem side, then restarts detection from a reset state.
 */
public final class EmblemSideRunnable implements Runnable {

    /**
     * Its target must be a DetectThread, because every access casts it.
     */
    public final TaskRunnable state;

    public EmblemSideRunnable( TaskRunnable state) {
        this.state = state;
    }

    @Override
    public void run() {
        ((DetectThread) state.target).activity.mTvTipsSideTwo.setVisibility(View.GONE);
        ((DetectThread) state.target).activity.mLayoutSuccess.setVisibility(View.GONE);
        ((DetectThread) state.target).activity.showBreathViews();
        ((DetectThread) state.target).activity.mIbAnimalBreathCardFaceEmblem.setBackgroundResource(R.mipmap.meg_icon_vertical_card_side_emblem);
        // The vertical layout sets the tips view, while the horizontal one sets its own title and
        // tip views.
        if (((DetectThread) state.target).activity.mIsVertical) {
            ((DetectThread) state.target).activity.mTvMegviiTips.setText(((DetectThread) state.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem));
            ((DetectThread) state.target).activity.mTvTipText.setText(((DetectThread) state.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem_detail));
            ((DetectThread) state.target).activity.mCardGuide.setCardSide(CardType.CardType_IDcard_National);
        } else {
            ((DetectThread) state.target).activity.mTvTipText_H.setText(((DetectThread) state.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem_detail));
            ((DetectThread) state.target).activity.mTvTitleText_H.setText(((DetectThread) state.target).activity.getResources().getString(R.string.idcard_cn_tips_emblem));
            ((DetectThread) state.target).activity.mCardGuideH.setCardSide(CardType.CardType_IDcard_National);
        }
        //进入背面之后再进行超时重置
        ((DetectThread) state.target).activity.isResetTotalTimeout = true;
        ((DetectThread) state.target).activity.resetStatus();
        ((DetectThread) state.target).activity.retryDetect();
    }
}
