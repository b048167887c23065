/*
 * Runs the card-quality detection loop off the UI thread. Each frame is taken from the activity's
 * queue, rotated, and checked by MegCardDetectManager against mRoi for the current side. The
 * thread reads and writes many activity fields directly (image size, rotated data, results,
 * isCanDetected), so these are shared with the UI thread. A passing frame posts TaskRunnable kind
 * 9. A failing frame inside the time limits may post a ResultRunnable, and once past the limits
 * the activity's runnable is posted. The stopped flag is checked only between frames.
 */
package com.megvii.megcard.demo.activity;

import android.util.Log;

import com.megvii.megcard.demo.utils.RotaterUtil;
import com.megvii.megcardquality.MegCardDetectManager;
import com.megvii.megcardquality.bean.CardResultType;
import com.megvii.megcardquality.bean.ImageType;

import tasks.ResultRunnable;
import tasks.TaskRunnable;

public final class DetectThread extends Thread {
    public final MegCardDetectActivity activity;
    public boolean stopped = false;

    public DetectThread(MegCardDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                byte[] imgData = activity.mFrameDataQueue.take();
                if (imgData == null) {
                    continue;
                }
                // While isCanDetected is false, frames are taken and discarded, not kept.
                if (!activity.isCanDetected) {
                    continue;
                }

                activity.mImageWidth = activity.mICamera.cameraWidth;
                activity.mImageHeight = activity.mICamera.cameraHeight;
                // Rotation uses the camera's own size. For portrait or the two special layouts,
                // the rotated frame is then treated as height by width; for example, 1920x1080
                // becomes 1080x1920.
                activity.mImgData = RotaterUtil.rotate(imgData, activity.mImageWidth, activity.mImageHeight, activity.mICamera.getCameraAngle(activity));

                if (activity.mIsVertical || activity.isFindNHorizontal || activity.isFindNFullScreen) {
                    activity.mImageWidth = activity.mICamera.cameraHeight;
                    activity.mImageHeight = activity.mICamera.cameraWidth;
                }

                boolean cardPassed = false;

                // The first side writes mQualityResult and the other side writes
                // mQualityResultEmblem, so each side keeps its own last result.
                if (activity.rectType == activity.FIRST_RECT) {
                    activity.mQualityResult = MegCardDetectManager.getInstance().cardDetect(activity.mImgData, activity.mImageWidth, activity.mImageHeight, ImageType.MegCard_ImageType_NV21, activity.mRoi);
                    // A frame passes only when card attributes exist and the failure type is NONE.
                    cardPassed = activity.mQualityResult.cardAttribute != null && activity.mQualityResult.cardResultType == CardResultType.CardQualityFailedNONE;
                } else {
                    activity.mQualityResultEmblem = MegCardDetectManager.getInstance().cardDetect(activity.mImgData, activity.mImageWidth, activity.mImageHeight, ImageType.MegCard_ImageType_NV21, activity.mRoi);
                    cardPassed = activity.mQualityResultEmblem.cardAttribute != null && activity.mQualityResultEmblem.cardResultType == CardResultType.CardQualityFailedNONE;
                }

                Log.e("MegCardDetectActivity", "hit: mQualityResult = " + (activity.rectType == activity.FIRST_RECT ? activity.mQualityResult.getCardResultType() : activity.mQualityResultEmblem.getCardResultType()).getErrorCode());
                if (cardPassed) {
                    // Clearing isCanDetected before posting stops further frames from being judged
                    // until the UI resumes detection.
                    activity.isCanDetected = false;
                    activity.runOnUiThread(new TaskRunnable(9, this));
                    continue;
                }
                CardResultType detectCode = activity.rectType == activity.FIRST_RECT ? activity.mQualityResult.cardResultType : activity.mQualityResultEmblem.cardResultType;
                long currentTimeMillis = System.currentTimeMillis();
                // Keeps retrying while both the total detect time and the activity's lastTime stay
                // under their limits.
                if (currentTimeMillis - activity.mBeginTime < MegCardDetectActivity.TIMEOUT_DETECT_TOTAL
                        && activity.lastTime < MegCardDetectActivity.TIMEOUT_FAIL_MSG) {
                    currentTimeMillis = System.currentTimeMillis();
                    // A tip is posted only once 3000 ms have passed since mRetryBeginTime, so
                    // early failures show no message.
                    if (currentTimeMillis - activity.mRetryBeginTime >= 3000L) {
                        activity.runOnUiThread(new ResultRunnable( this, detectCode, 4, false));
                    }
                    continue;
                }
                // Past either limit, detection stops and the activity's runnable handles the
                // timeout.
                activity.isCanDetected = false;
                activity.handler.post( activity.runnable);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
