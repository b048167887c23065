/*
 * Runs a camera card-capture screen. When the preview TextureView's surface appears, it opens the
 * camera, offers each preview frame to a one-slot queue, and starts a DetectThread that is given
 * this activity. The result handlers show hint toasts, blink the frame overlays, or return the
 * card images to the caller. The card_side extra (0 to 3) picks the model, the detection config
 * and the guide text, and is_vertical picks the portrait or landscape layout. Setup runs onCreate,
 * then initView, then initSdk, before the surface callback starts the camera and thread; doFinish
 * or onDestroy stops and joins the thread before releasing the engine.
 */
package com.megvii.megcard.demo.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.megcard.demo.R;
import com.megvii.megcard.demo.utils.CommonUtils;
import com.megvii.megcard.demo.utils.DialogUtil;
import com.megvii.megcard.demo.utils.ICamera;
import com.megvii.megcard.demo.utils.ImageBinder;
import com.megvii.megcard.demo.utils.ModelUtil;
import com.megvii.megcard.demo.utils.StatusBarCompat;
import com.megvii.megcard.demo.view.MegCardGuide;
import com.megvii.megcard.demo.view.MegCardGuideH;
import com.megvii.megcard.demo.view.MegcardTexture;
import com.megvii.megcardquality.MegCardDetectManager;
import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardQualityResult;
import com.megvii.megcardquality.bean.CardResultType;
import com.megvii.megcardquality.bean.CardType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import permission.CameraPermissionChecker;

public class MegCardDetectActivity extends Activity
        implements TextureView.SurfaceTextureListener, Camera.PreviewCallback, View.OnClickListener {
    private static final String TAG = "MegCardDetectActivity";
    /**
     * Both values are in milliseconds: 60000 is 60 s and 10000 is 10 s. They are package-private
     * so other classes in this package can read them.
     */
    static final int TIMEOUT_DETECT_TOTAL = 60000;
    static final int TIMEOUT_FAIL_MSG = 10000;
    /**
     * 启动整个检测的时间
     */
    long mBeginTime;
    /**
     * 启动一次重试的时间
     */
    long mRetryBeginTime;
    /**
     * 切换横屏和竖屏，所需要变量,true:竖屏，false:横屏
     */
    boolean mIsVertical;
    /**
     * Set from CommonUtils device checks in onSurfaceTextureAvailable. When either is true,
     * initCardRect swaps the camera dimensions as it does in portrait and asks the landscape guide
     * for getPositionFindN instead of getPosition.
     */
    boolean isFindNHorizontal = false;
    boolean isFindNFullScreen = false;
    ImageView mIbAnimalBreathCardFaceEmblem;
    MegCardGuide mCardGuide;
    MegCardGuideH mCardGuideH;
    TextView mTvTipText, mTvTipText_H, mTvTitleText_H;
    TextView mTvMegviiTips;
    MegcardTexture mTextureView;
    ICamera mICamera;
    private boolean mHasSurface = false;
    /**
     * 解码线程
     */
    private DetectThread mDecoder = null;
    DialogUtil mDialogUtil;
    /**
     * Volatile because it is written on the UI thread in onSurfaceTextureAvailable and
     * retryDetect, and another thread may read it without a lock.
     */
    volatile boolean isCanDetected = false;
    public RelativeLayout mLayoutSuccess;
    AlertDialog alertDialog;
    /**
     * When true, the next retryDetect also restarts mBeginTime and then clears this flag;
     * otherwise a retry restarts only mRetryBeginTime.
     */
    boolean isResetTotalTimeout = false;
    // 是否处于Debug模式下
    private boolean isDebugMode = true;
    private TextView tvDebug;
    private RelativeLayout rlDebug;
    /**
     * Click-burst state for launchDebugMode: the count of qualifying fast clicks and the time of
     * the most recent click.
     */
    int continuousClickCount = 0;
    long lastClickMillis = 0;

    /**
     * Created in initSdk with capacity 1, so it holds at most one frame waiting to be processed.
     */
    BlockingQueue<byte[]> mFrameDataQueue;
    /* 矩形框线类型 */
    public int FIRST_RECT = 1;
    public int SECOND_RECT = 2;
    /**
     * Starts at FIRST_RECT. These are plain mutable ints, so the two type values are not
     * compile-time constants.
     */
    public int rectType = FIRST_RECT;

    byte[] mImgData = null;

    /**
     * handleSuccessResult dereferences mQualityResult, so it must be non-null before a success is
     * handled. mQualityResultEmblem is read only for card side 0 and may be null.
     */
    CardQualityResult mQualityResult;
    CardQualityResult mQualityResultEmblem;
    int mImageHeight;
    int mImageWidth;

    private RelativeLayout mRelativeLayout;
    private RelativeLayout mRlMegviiGoBack;
    private RelativeLayout mRlMegviiGoBackH;
    private RelativeLayout mRlMegviiTips;
    private RelativeLayout mTitleBar;
    private RelativeLayout mTitleBarH;
    private ImageView mIbAnimalBreathView;
    private ImageView mIvBottomLogoH;
    private ImageView mIvIconTickAll;
    /* 扫描成功，正反面提示 */
    public TextView mTvTipsSideTwo;
    /**
     * Region of interest in camera-frame pixels, built by initCardRect from the guide's fractional
     * rectangle.
     */
    Rect mRoi;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
     * posts it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = new UiActionRunnable(this, 1);

    /**
     * Guards startBlink so the three breathing animators are created only once per error streak.
     * stopBlink and retryDetect clear it.
     */
    private boolean mIsBlinking;
    /* 取景框闪烁动画 */
    private ObjectAnimator mCardAlphaAnimationFrame;
    /* 头像闪烁动画 */
    private ObjectAnimator mCardAlphaAnimationFaceEmblem;
    /* toast动画 */
    private ObjectAnimator mCardAlphaAnimationToast;
    /* 线条动画 */
    private ValueAnimator valueAnimator;

    private RelativeLayout mLayoutToast;
    private TextView mToastTitle;
    private ImageView mToastTip;
    /**
     * The guide frame in screen pixels. initCardRect sizes and places every overlay from this
     * rectangle.
     */
    private RectF mRectScreen;

    /* 卡片检测需要用到的配置项 */
    public CardDetectConfig mDetectConfig;

    /* 当前检测的卡的种类，正面，反面，银行卡 */
    public int mCardSide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras default to portrait and card side 0. The device check can force landscape,
        // and it runs before setTheme because the theme must be set before setContentView to take
        // effect.
        super.onCreate(savedInstanceState);

        mIsVertical = getIntent().getBooleanExtra("is_vertical", true);
        mCardSide = getIntent().getIntExtra("card_side", 0);

        Log.w(TAG, "onCreate, mIsVertical: " + mIsVertical);
        boolean isFindN = CommonUtils.isOppoFindNFullScreen(this);
        if (isFindN) {
            mIsVertical = false;
        }
        if (!mIsVertical) {
            setTheme(R.style.card_cn_FullScreenTheme);
            CommonUtils.toggleHideyBar(this);
        } else {
            StatusBarCompat.compat(this, this.getResources().getColor(R.color.card_cn_title_bar_bg_color));
        }

        setContentView(R.layout.activity_detect);
        initView();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // offer never blocks: with queue capacity 1, a new frame is dropped while the previous one
        // is still queued, so the camera callback thread is never held up. Null frames are
        // skipped.
        if (data != null) {
            mFrameDataQueue.offer(data);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // radio is width over height as a float; multiplying by 1.0f avoids integer division. For
        // example, 1920 by 1080 gives 1.777…, where int division would give 1.
        Camera camera = mICamera.openCamera(this);
        float radio = mICamera.cameraWidth * 1.0f / mICamera.cameraHeight;
        Log.w(TAG, "onSurfaceTextureAvailable, radio: " + radio);
        if (camera != null) {
            isFindNHorizontal = CommonUtils.isOppoFindNHorizontal(this);
            isFindNFullScreen = CommonUtils.isOppoFindNFullScreen(this);
            initCardGuide();
            startLineAnimator();
            // mHasSurface must be true before doPreview, which returns early otherwise. The guide
            // layout and line animation are set up first so the preview appears with its overlay.
            mHasSurface = true;
            doPreview();
            mICamera.setPreviewCallback(this);

            // 重置上一次的失败类型
            lastFaileType = CardResultType.CardQualityFailedUnknown;

            // Both clocks start at the same instant; a retry later moves only mRetryBeginTime
            // unless isResetTotalTimeout is set.
            mBeginTime = System.currentTimeMillis();
            mRetryBeginTime = mBeginTime;
            isCanDetected = true;

            // 设置检测区域
            mTextureView.post(new CardRectRunnable(this, radio));
            // The thread is created once and started only if it is not already alive. A second
            // start on a running Thread would throw IllegalThreadStateException.
            if (mDecoder == null) {
                mDecoder = new DetectThread(this);
            }

            if (mDecoder != null && !mDecoder.isAlive()) {
                mDecoder.start();
            }
        } else {
            // Without a camera the screen cannot work, so it reports the failure and finishes.
            Toast.makeText(this, "打开摄像头失败", Toast.LENGTH_SHORT).show();
            doFinish();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Clearing mHasSurface makes any later doPreview, such as from retryDetect, skip starting
        // a preview on a surface that is gone.
        mICamera.closeCamera();
        mHasSurface = false;
        if (mIsVertical) {
            mCardGuide.release();
        } else {
            mCardGuideH.release();
        }
        // The camera is closed, so TextureView may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Teardown order matters. The thread is flagged, interrupted and joined before the queue is
     * cleared and the engine released, so no detection runs against a released engine. Any
     * Throwable from the join is caught so finishing still happens.
     */
    private void doFinish() {
        if (mDialogUtil != null) {
            mDialogUtil.onDestory();
        }
        try {
            if (mDecoder != null) {
                mDecoder.stopped = true;
                mDecoder.interrupt();
                mDecoder.join();
                mDecoder = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mFrameDataQueue != null) {
            mFrameDataQueue.clear();
        }

        //释放引擎
        CardQualityResult cardQualityResult = MegCardDetectManager.getInstance().release();
        // release returns a result whose error code is only logged; failure does not stop the
        // finish.
        Log.e("mfxttt", "doFinish: result code = " + cardQualityResult.cardResultType.getErrorCode());

        removeAllAnimation();
        finish();
    }

    /**
     * Converts the guide's fractional rectangle into camera pixels, then fits the overlays around
     * the guide's screen rectangle. For example, a 1920 by 1080 camera in portrait becomes 1080
     * wide by 1920 high, so a fraction left of 0.1 gives an ROI left of 108.
     */
    final void initCardRect(float physicanRadio) {
        int cameraWidth = mICamera.cameraWidth;
        int cameraHeight = mICamera.cameraHeight;
        // The swap makes the camera width run along the same axis as the displayed width in
        // portrait and in the special landscape modes.
        if (mIsVertical || isFindNHorizontal || isFindNFullScreen) {
            int temp = cameraWidth;
            cameraWidth = cameraHeight;
            cameraHeight = temp;
        }

        RectF rectF;
        if (mIsVertical) {
            rectF = mCardGuide.getPosition();
        } else {
            if (isFindNHorizontal || isFindNFullScreen) {
                rectF = mCardGuideH.getPositionFindN(physicanRadio);
            } else {
                rectF = mCardGuideH.getPosition(physicanRadio);
            }
        }
        mRoi = new Rect();
        mRoi.left = (int) (rectF.left * cameraWidth);
        mRoi.top = (int) (rectF.top * cameraHeight);
        mRoi.right = (int) (rectF.right * cameraWidth);
        mRoi.bottom = (int) (rectF.bottom * cameraHeight);

        if (mIsVertical) {
            mRectScreen = mCardGuide.getScreenPosition();
        } else {
            mRectScreen = mCardGuideH.getScreenPosition();
        }

        float cardWidth = mRectScreen.right - mRectScreen.left;
        float cardHeight = mRectScreen.bottom - mRectScreen.top;

        // Each overlay is the screen frame grown by offset and shifted back by half of it. For
        // example, a frame 600 px wide at left 100 with offset 20 gives width 620 and left margin
        // 90, which adds 10 px on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIbAnimalBreathView.getLayoutParams());
        int offset = (int) this.getResources().getDimension(R.dimen.card_checktrue_rect_big_offset);
        params.width = (int) cardWidth + offset;
        params.height = (int) cardHeight + offset;
        params.topMargin = (int) mRectScreen.top - offset / 2;
        params.leftMargin = (int) mRectScreen.left - offset / 2;
        mIbAnimalBreathView.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mIbAnimalBreathCardFaceEmblem.getLayoutParams());
        params2.width = (int) cardWidth + offset;
        params2.height = (int) cardHeight + offset;
        params2.topMargin = (int) mRectScreen.top - offset / 2;
        params2.leftMargin = (int) mRectScreen.left - offset / 2;
        mIbAnimalBreathCardFaceEmblem.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(mLayoutSuccess.getLayoutParams());
        params3.width = (int) cardWidth + offset;
        params3.height = (int) cardHeight + offset;
        params3.topMargin = (int) mRectScreen.top - offset / 2;
        params3.leftMargin = (int) mRectScreen.left - offset / 2;
        mLayoutSuccess.setLayoutParams(params3);

        // Only landscape places the tip and title around the frame: the tip sits offset below the
        // frame bottom, and the title's bottom edge sits offset above the frame top.
        if (!mIsVertical) {
            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(mTvTipText_H.getLayoutParams());
            tipParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tipParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tipParams.topMargin = (int) mRectScreen.bottom + offset;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mTvTipText_H.setLayoutParams(tipParams);
            // measure(0, 0) passes UNSPECIFIED specs, so the title's natural height is known
            // before layout and can be subtracted from the top margin.
            mTvTitleText_H.measure(0, 0);
            int viewHeight = mTvTitleText_H.getMeasuredHeight();

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(mTvTitleText_H.getLayoutParams());
            titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleParams.topMargin = (int) mRectScreen.top - offset - viewHeight;
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mTvTitleText_H.setLayoutParams(titleParams);
        }

        RelativeLayout.LayoutParams layoutParamsToast = new RelativeLayout.LayoutParams(mLayoutToast.getLayoutParams());
        layoutParamsToast.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParamsToast.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Centres the toast vertically on the breath overlay (top plus half height), then raises
        // it by the padding dimension.
        layoutParamsToast.topMargin = params.topMargin + params.height / 2 -
                (int) getResources().getDimension(R.dimen.checktrue_toast_text_padding_height);
        layoutParamsToast.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLayoutToast.setLayoutParams(layoutParamsToast);

        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(mIvIconTickAll.getLayoutParams());
        tickParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tickParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tickParams.topMargin = params.topMargin + params.height / 2 -
                (int) getResources().getDimension(R.dimen.checktrue_bg_tick_bg_height);
        tickParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIvIconTickAll.setLayoutParams(tickParams);
    }

    /**
     * Inflates the exit/retry dialog content. Both buttons route to onClick, which tells them
     * apart by view id.
     */
    final View initDialogView() {

        View view = View.inflate(this, R.layout.dialog_meg_card, null);
        TextView tvExit = (TextView) view.findViewById(R.id.tv_megvii_idcard_cn_exit);
        TextView tvRetry = (TextView) view.findViewById(R.id.tv_megvii_idcard_cn_retry);

        tvExit.setOnClickListener(this);
        tvRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Must run after mIsVertical and mCardSide are known, because the camera wrapper and the
     * detection config depend on them. The queue is created here, before any preview frame can
     * arrive.
     */
    private void initSdk() {

        mICamera = new ICamera(mIsVertical);
        mDialogUtil = new DialogUtil(this);
        mFrameDataQueue = new LinkedBlockingDeque<byte[]>(1);

        //初始化配置
        mDetectConfig = new CardDetectConfig();
        mDetectConfig.setIgnoreShadow(false);
        mDetectConfig.setIgnoreHighlight(false);
        mDetectConfig.setIgnoreOcclude(false);
        mDetectConfig.setIgnoreInbound(false);
        mDetectConfig.setAllowConvert(true);
        mDetectConfig.setInBound(0.5f);

        // Side 3 turns off ID-card detection and selects the bank-card model. Only sides 0 and 1
        // also ask for portrait detection.
        mDetectConfig.setDetectIdcard(mCardSide != 3);
        mDetectConfig.setDetectIdcardPortrait(
                0 == mCardSide ||
                        1 == mCardSide);

        String modelName = mCardSide == 3 ? "meg_bankcard" : "meg_idcard";
        // getIdentifier returns 0 when no raw resource has that name, and that id is then passed
        // to ModelUtil.readModel.
        int resModelId = getResources().getIdentifier(modelName, "raw", getPackageName());
        byte[] model = ModelUtil.readModel(this, resModelId);

        CardQualityResult result = MegCardDetectManager.getInstance().init(this, mDetectConfig, model);
        // Any result other than CardQualityFailedNONE counts as an init failure; the screen
        // reports it and finishes.
        if (result.cardResultType != CardResultType.CardQualityFailedNONE) {
            Toast.makeText(this, "检测器初始化失败", Toast.LENGTH_SHORT).show();
            doFinish();
        }
    }

    /**
     * Binds every view, wires clicks and the surface listener, then applies the portrait or
     * landscape layout variant. It checks the camera permission and finally initialises the SDK.
     */
    private void initView() {

        mRelativeLayout = ((RelativeLayout) this.findViewById(R.id.rl_megcard_cn_root_view));
        mRlMegviiGoBack = (RelativeLayout) this.findViewById(R.id.rl_megvii_card_cn_goback);
        mRlMegviiGoBackH = (RelativeLayout) this.findViewById(R.id.rl_megvii_card_cn_goback_h);
        mTextureView = (MegcardTexture) this.findViewById(R.id.megcardscan_cn_layout_surface);
        mIvBottomLogoH = (ImageView) this.findViewById(R.id.iv_card_cn_bottom_logo_h);
        mRlMegviiTips = (RelativeLayout) this.findViewById(R.id.rl_megvii_card_cn_tips);
        mTitleBar = (RelativeLayout) this.findViewById(R.id.in_card_cn_title_bar);
        mTitleBarH = (RelativeLayout) this.findViewById(R.id.rl_megvii_card_cn_title_bar_h);
        mTvMegviiTips = (TextView) this.findViewById(R.id.tv_megvii_card_cn_tips);
        mIbAnimalBreathView = (ImageView) this.findViewById(R.id.ib_animal_breath_view);
        mIbAnimalBreathCardFaceEmblem = (ImageView) findViewById(R.id.ib_animal_breath_card_face_emblem);

        mToastTitle = (TextView) this.findViewById(R.id.toast_tv);
        mToastTip = (ImageView) this.findViewById(R.id.iv_auth_toast_tip);
        mLayoutToast = (RelativeLayout) findViewById(R.id.layout_toast);

        mLayoutSuccess = ((RelativeLayout) findViewById(R.id.rl_meg_card_success));
        mTvTipsSideTwo = (TextView) findViewById(R.id.tv_megvii_card_cn_suc_tips_two);
        mTvTipText = (TextView) findViewById(R.id.tv_tip_text);
        mTvTipText_H = (TextView) findViewById(R.id.tv_tip_text_h);
        mTvTitleText_H = (TextView) findViewById(R.id.tv_title_text_h);
        mIvIconTickAll = (ImageView) findViewById(R.id.iv_icon_tick_all);

        mCardGuide = (MegCardGuide) this.findViewById(R.id.megcardscan_cn_layout_guide);
        mCardGuideH = (MegCardGuideH) this.findViewById(R.id.megcardscan_cn_layout_guide_h);
        tvDebug = (TextView) this.findViewById(R.id.tv_debug_info);

        mCardGuide.setOnClickListener(this);
        mCardGuideH.setOnClickListener(this);
        mRlMegviiGoBack.setOnClickListener(this);
        mRlMegviiGoBackH.setOnClickListener(this);
        mTextureView.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);
        mTextureView.setSurfaceTextureListener(this);

        // 竖屏和横屏布局归一
        if (mIsVertical) {
            mIbAnimalBreathView.setBackgroundResource(R.mipmap.meg_icon_vertical_card_frame);
            mRelativeLayout.setBackgroundColor(Color.WHITE);
            Log.w(TAG, "initView, mIsVertical: " + mIsVertical);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCardGuide.setVisibility(View.VISIBLE);
            mCardGuideH.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBarH.setVisibility(View.GONE);
            mRlMegviiTips.setVisibility(View.VISIBLE);

            // Sides 0 and 1 show the portrait-face texts, side 2 the national-emblem texts, and
            // any other value the bank-card texts.
            if (mCardSide == 0 ||
                    mCardSide == 1) {
                mIbAnimalBreathCardFaceEmblem.setBackgroundResource(R.mipmap.meg_icon_vertical_card_side_face);
                mTvMegviiTips.setText(getResources().getString(R.string.idcard_cn_tips_face));
                mTvTipText.setText(getResources().getString(R.string.idcard_cn_tips_face_detail));
                mCardGuide.setCardSide(CardType.CardType_IDcard_Portrait);
            } else if (mCardSide == 2) {
                mIbAnimalBreathCardFaceEmblem.setBackgroundResource(R.mipmap.meg_icon_vertical_card_side_emblem);
                mTvMegviiTips.setText(getResources().getString(R.string.idcard_cn_tips_emblem));
                mTvTipText.setText(getResources().getString(R.string.idcard_cn_tips_emblem_detail));
                mCardGuide.setCardSide(CardType.CardType_IDcard_National);
            } else {
                mTvMegviiTips.setText(getResources().getString(R.string.bank_cn_tips_face));
                mTvTipText.setText(getResources().getString(R.string.bank_tip_rect_first_tip));
                mCardGuide.setCardSide(CardType.CardType_Normal);
            }

            mTvTitleText_H.setVisibility(View.GONE);
        } else {
            mIbAnimalBreathView.setBackgroundResource(R.mipmap.meg_icon_horizontal_card_frame);
            mTvTipText_H.setVisibility(View.VISIBLE);
            mRelativeLayout.setBackgroundColor(Color.BLACK);
            Log.w(TAG, "initView, mIsVertical: " + mIsVertical);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mIvBottomLogoH.setVisibility(View.VISIBLE);
            mCardGuide.setVisibility(View.GONE);
            mCardGuideH.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.GONE);
            mTitleBarH.setVisibility(View.VISIBLE);
            mRlMegviiTips.setVisibility(View.GONE);
            if (mCardSide == 0
                    || mCardSide == 1) {
                mIbAnimalBreathCardFaceEmblem.setBackgroundResource(R.mipmap.meg_icon_horizontal_card_side_face);
                mTvTipText_H.setText(getResources().getString(R.string.idcard_cn_tips_face_detail));
                mTvTitleText_H.setText(getResources().getString(R.string.idcard_cn_tips_face));
                mCardGuideH.setCardSide(CardType.CardType_IDcard_Portrait);
            } else if (mCardSide == 2) {
                mIbAnimalBreathCardFaceEmblem.setBackgroundResource(R.mipmap.meg_icon_horizontal_card_side_emblem);
                mTvTipText_H.setText(getResources().getString(R.string.idcard_cn_tips_emblem_detail));
                mTvTitleText_H.setText(getResources().getString(R.string.idcard_cn_tips_emblem));
                mCardGuideH.setCardSide(CardType.CardType_IDcard_National);
            } else {
                mTvTipText_H.setText(getResources().getString(R.string.bank_tip_rect_first_tip));
                mTvTitleText_H.setText(getResources().getString(R.string.bank_cn_tips_face));
                mCardGuideH.setCardSide(CardType.CardType_Normal);
            }

            mTvTitleText_H.setVisibility(View.VISIBLE);
        }

        // Runtime camera permission exists only from API 23, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCameraAuth = CameraPermissionChecker.checkCameraPermission(this);
            if (checkCameraAuth != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有摄像机权限", Toast.LENGTH_SHORT).show();
                doFinish();
            }
        }


        initSdk();
    }

    /**
     * Throttles failure hints. A call returns early within 200 ms of the last handled call, or
     * within 1000 ms of firstTime. Example, with isFirstToast still true: error X first arrives at
     * t=0 after a different type, so firstTime becomes 0 and the hint shows. Calls before 1000
     * return. At 1000 the first repeat moves firstTime to 1000, so hints resume from 2000, at most
     * every 200 ms, and blinking starts at 4000.
     */
    public final void showFaileToast(CardResultType type) {
        try {
            // 大于200毫秒开始调用能力
            if (System.currentTimeMillis() - toastTime < 200) {
                return;
            }
            // 当第一次检测失败起,1000内不开始提示
            if (System.currentTimeMillis() - firstTime < 1000) {
                return;
            }

            //开始闪烁
            if (System.currentTimeMillis() - firstTime >= 3000 && !mIsBlinking) {
                startBlink();
            }

            if (type == lastFaileType) {
                isTheSameError = true;
                if (isFirstToast) {
                    firstTime = System.currentTimeMillis();
                    lastTime = 0;
                    isFirstToast = false;
                }
                lastTime = System.currentTimeMillis() - firstTime;

            } else {
                isTheSameError = false;
                firstTime = System.currentTimeMillis();
                lastTime = 0;
                stopBlink();
                lastFaileType = type;
            }

            // Each failure that passes the time gates also triggers a camera autofocus attempt.
            autoFocus();
            String msgContent = "";
            lastFaileType = type;

            // Maps each failure type to a hint string. Types with no string, including Unknown,
            // leave msgContent empty, so no toast is shown, but toastTime still advances.
            if (type == CardResultType.CardQualityFailedNotIDCard) {
                if (mCardSide == 3) {
                    msgContent = getResources().getString(R.string.remind_bank_quality_failed_1);
                }else {
                    msgContent = getResources().getString(R.string.remind_bank_quality_failed_1_1);
                }
            } else if (type == CardResultType.CardQualityFailedNotInBound) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_2);
            } else if (type ==  CardResultType.CardQualityFailedNotClear) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_3);
            } else if (type == CardResultType.CardQualityFailedHaveHighlight) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_4);
            } else if (type == CardResultType.CardQualityFailedHaveShadow) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_5);
            } else if (type == CardResultType.CardQualityFailedConvert) {

                // initSdk sets allow-convert to true, so with that config this hint is not shown.
                if (!mDetectConfig.isAllowConvert() &&
                        mCardSide == 3) {
                    msgContent = getResources().getString(R.string.remind_bank_quality_failed_6);
                }

            } else if (type == CardResultType.CardQualityFailedHaveOcculude) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_7);
            } else if (type == CardResultType.CardQualityFailedBrightTooLow) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_8);
            } else if (type == CardResultType.CardQualityFailedBrightTooHigh) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_9);
            } else if (type == CardResultType.CardQualityFailedNeedPortrait) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_10);
            } else if (type == CardResultType.CardQualityFailedNeedNationalEmblem) {
                msgContent = getResources().getString(R.string.remind_bank_quality_failed_11);
            }
            if (!"".equals(msgContent)) {
                showMyToast(msgContent);
            }
            // Set after every handled call, including ones that show nothing, so the 200 ms gate
            // counts from here.
            toastTime = System.currentTimeMillis();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A click counts if it is the first one or comes under 200 ms after the previous click. A
     * slower click does not reset the count but still updates lastClickMillis. The sixth counted
     * click enables debug mode and zeroes the count.
     */
    private void launchDebugMode() {
        long curTime = System.currentTimeMillis();
        if (continuousClickCount == 0 ||
                (continuousClickCount > 0 && (curTime - lastClickMillis) < 200)) {
            continuousClickCount++;
        }
        lastClickMillis = curTime;
        if (continuousClickCount == 6) {
            isDebugMode = true;
            continuousClickCount = 0;
        }
    }

    /**
     * clearAnimation only stops view animations, so the ObjectAnimators are cancelled separately.
     * The alpha is then forced back to 1 so no overlay stays faded at the point where its
     * animation stopped.
     */
    private void removeAllAnimation() {
        mIbAnimalBreathView.clearAnimation();
        mIbAnimalBreathCardFaceEmblem.clearAnimation();
        mToastTip.clearAnimation();

        removeAnimation(mCardAlphaAnimationFrame);
        removeAnimation(mCardAlphaAnimationFaceEmblem);
        removeAnimation(mCardAlphaAnimationToast);

        mIbAnimalBreathView.setAlpha(1.0f);
        mIbAnimalBreathCardFaceEmblem.setAlpha(1.0f);
        mToastTip.setAlpha(1.0f);
    }

    /**
     * Null-safe. Removing the listeners means a cancelled animator sends no further callbacks.
     */
    private void removeAnimation(ObjectAnimator valueAnimator) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.end();
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * The toast is an in-layout overlay shown and hidden through visibility, not a system Toast.
     */
    private void cancelMyToast() {
        mLayoutToast.setVisibility(View.GONE);
    }

    private boolean isMyToastShown() {
        return mLayoutToast.getVisibility() == View.VISIBLE;
    }

    /**
     * Timing and error-streak state read and written by showFaileToast; resetStatus puts all of it
     * back to its start values.
     */
    private long toastTime = 0;

    /* 用来计算错误相关逻辑 */
    private CardResultType lastFaileType;
    long lastTime = 0;
    private long firstTime = 0;
    private boolean isFirstToast = true;
    private boolean isTheSameError = true;

    /**
     * With zero times, the next showFaileToast passes both time gates at once, and Unknown makes
     * its error count as a new type.
     */
    final void resetStatus() {
        lastFaileType = CardResultType.CardQualityFailedUnknown;
        toastTime = 0;
        lastTime = 0;
        firstTime = 0;
        isFirstToast = true;
        isTheSameError = true;
    }

    /**
     * Blinks the frame, the face/emblem image and the toast icon together; the animators are kept
     * so removeAllAnimation can cancel them.
     */
    private void startBlink() {
        mCardAlphaAnimationFrame = startBreatheAlphaAnimation(mIbAnimalBreathView);
        mCardAlphaAnimationFaceEmblem = startBreatheAlphaAnimation(mIbAnimalBreathCardFaceEmblem);
        mCardAlphaAnimationToast = startBreatheAlphaAnimation(mToastTip);
        mIsBlinking = true;
    }

    /**
     * The view is made visible first, because animating the alpha of a GONE view shows nothing.
     * Alpha runs 0.3 to 1.0 to 0.3 over 500 ms and repeats forever, reversing.
     */
    private ObjectAnimator startBreatheAlphaAnimation(View targetView) {
        targetView.setVisibility(View.VISIBLE);
        ObjectAnimator resultAnim = ObjectAnimator.ofFloat(
                targetView, "alpha", 0.3f, 1.0f, 0.3f);
        resultAnim.setDuration(500);
        resultAnim.setRepeatCount(ValueAnimator.INFINITE);
        resultAnim.setRepeatMode(ValueAnimator.REVERSE);
        resultAnim.start();
        return resultAnim;
    }

    private void stopBlink() {
        removeAllAnimation();
        mIsBlinking = false;
    }

    /**
     * Animates 0 to 1 over 1800 ms with ease-in-out, forever back and forth, and sends each frame
     * to AnimUpdateListener with tag 0.
     */
    private void startLineAnimator() {
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new AnimUpdateListener(0, this));
        valueAnimator.setDuration(1800);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.start();
    }

    /**
     * Packs the card image (and, for side 0, the emblem image from the second result) into Binder
     * extras. setResult is called before doFinish because the result must be set before finish for
     * the caller to receive it.
     */
    public final void handleSuccessResult() {
        cancelMyToast();
        mIbAnimalBreathView.setVisibility(View.GONE);

        Intent intent = new Intent();
        cardImg = mQualityResult.getCardImage();
        if (mCardSide == 0) {
            if(mQualityResultEmblem != null) {
                secondImg = mQualityResultEmblem.getCardImage();
            }
        }
        if (mCardSide == 0
                || mCardSide == 1) {
            portraitImg = mQualityResult.getPortraitImage();
        }
        Bundle bundle = new Bundle();
        bundle.putBinder("cardimg_bitmap", new ImageBinder(cardImg)); //图片直传
        bundle.putBinder("cardimg_second", new ImageBinder(secondImg)); //国徽图片直传
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        doFinish();
    }

    private byte[] cardImg = null;
    private byte[] secondImg = null;
    private byte[] portraitImg = null;

    /**
     * Stops the preview and the UI effects but leaves the thread and the engine alive, so
     * retryDetect can resume without reinitialising.
     */
    public final void stopDetect() {
        cancelMyToast();
        stopPreview();
        removeAllAnimation();
    }

    /**
     * Does nothing without a live surface. It registers this activity as the preview callback
     * before starting, so frames reach onPreviewFrame again after a stop.
     */
    private void doPreview() {
        if (!mHasSurface) {
            return;
        }
        try {
            mICamera.setPreviewCallback(this);
            mICamera.startPreview(mTextureView.getSurfaceTexture());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables detection and restarts the retry clock. The total clock restarts only when
     * isResetTotalTimeout was set, and that flag is cleared so it applies to one retry only.
     */
    final void retryDetect() {

        isCanDetected = true;
        mIsBlinking = false;
        if (isResetTotalTimeout) {
            mBeginTime = System.currentTimeMillis();
            isResetTotalTimeout = false;
        }
        mRetryBeginTime = System.currentTimeMillis();
        doPreview();
    }

    private void stopPreview() {
        try {
            mICamera.stopPreview();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The inverse of hideBreathViews: the active guide draws its image again and both breathing
     * overlays become visible.
     */
    final void showBreathViews() {
        if (mIsVertical) {
            mCardGuide.setDrawImage(true);
        } else {
            mCardGuideH.setDrawImage(true);
        }
        mIbAnimalBreathView.setVisibility(View.VISIBLE);
        mIbAnimalBreathCardFaceEmblem.setVisibility(View.VISIBLE);
    }

    public final void hideBreathViews() {
        mIbAnimalBreathView.setVisibility(View.GONE);
        mIbAnimalBreathCardFaceEmblem.setVisibility(View.GONE);
        if (mIsVertical) {
            mCardGuide.setDrawImage(false);
        } else {
            mCardGuideH.setDrawImage(false);
        }
    }

    /**
     * Dismisses only a dialog that is showing while the activity is not finishing. Errors are
     * swallowed so an exit or retry click still proceeds.
     */
    private void hideDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
                alertDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-guarded and catching all errors, so a failed focus request never interrupts failure
     * handling.
     */
    public void autoFocus() {
        try {
            if (mICamera != null) {
                mICamera.autoFocus();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showMyToast(String content) {
        mLayoutToast.setVisibility(View.VISIBLE);
        mToastTitle.setText(content);
    }

    /**
     * Sizes the active guide to the camera layout params, then sizes the texture to match. For the
     * special landscape modes, the texture uses the dedicated params and a UiActionRunnable with
     * tag 0 is posted.
     */
    private void initCardGuide() {

        RelativeLayout.LayoutParams params = null;
        if (mIsVertical) {
            params = mICamera.getLayoutParam(this);
            mCardGuide.setLayoutParams(params);
        } else {
            if (isFindNHorizontal || isFindNFullScreen) {
                params = mICamera.getLayoutParamForFindN(this);
                // Centres the guide horizontally because these layout params are narrower than the
                // screen.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params = mICamera.getLayoutParam(this);
            }
            mCardGuideH.setLayoutParams(params);
        }

        int previewWidth = params.width;
        int previewHeight = params.height;

        if ((isFindNHorizontal || isFindNFullScreen) && !mIsVertical) {

            RelativeLayout.LayoutParams previewParams = mICamera.getLayoutParamForFindN(this);
            mTextureView.refreshView(previewParams.width, previewParams.height);
            Log.w(TAG, "layoutParamForPreview, width: " + previewParams.width);
            Log.w(TAG, "layoutParamForPreview, height: " + previewParams.height);
            mTextureView.post(new UiActionRunnable(this, 0));
        } else {
            mTextureView.refreshView(previewWidth, previewHeight);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Back buttons finish, taps on the guide or preview refocus and
        // count toward debug mode, and the dialog buttons exit or retry.
        if (v.getId() == R.id.rl_megvii_card_cn_goback || v.getId() == R.id.rl_megvii_card_cn_goback_h) {
            doFinish();

        } else if (v.getId() == R.id.megcardscan_cn_layout_guide
                || v.getId() == R.id.megcardscan_cn_layout_guide_h
                || v.getId() == R.id.megcardscan_cn_layout_surface) {
            if (mICamera != null) {
                mICamera.autoFocus();
            }
            // 连续点击切换调试模式
            launchDebugMode();
        } else if (v.getId() == R.id.tv_megvii_idcard_cn_exit) {
            hideDialog();
            doFinish();
        } else if (v.getId() == R.id.tv_megvii_idcard_cn_retry) {
            // Retry order: dismiss the dialog, clear the error-streak state, restore the overlays,
            // then restart detection and the preview.
            hideDialog();
            resetStatus();
            showBreathViews();
            retryDetect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without doFinish (system back) stops the decoder here, before the engine goes.
        if (mDecoder != null) {
            mDecoder.stopped = true;
            mDecoder.interrupt();
            try {
                mDecoder.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDecoder = null;
        }
        //释放引擎
        MegCardDetectManager.getInstance().release();
    }
}
