/*
 * Runs card quality detection through one shared native MegCard detector and reports each step as
 * a telemetry point. init stores the application context and config, then loads the model from the
 * authority bytes. Both cardDetect overloads funnel into doCardDetect, which configures the native
 * detector, runs it and copies its scores, rects and cropped images into a CardQualityResult.
 * mConfig doubles as the initialised flag: init sets it, release clears it, and while it is null
 * detect, updateConfigInfo and release return an init error. release uploads the encoded session
 * log before freeing native resources.
 */
package com.megvii.megcardquality;

import cardlog.CardLogCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.megcardquality.bean.CardAttribute;
import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardQualityResult;
import com.megvii.megcardquality.bean.CardResultType;
import com.megvii.megcardquality.bean.CardType;
import com.megvii.megcardquality.bean.ImageType;
import com.megvii.sdk.Const;
import com.megvii.sdk.bo.InsertPoint;
import com.megvii.sdk.bo.SdkLogCollection;
import com.megvii.sdk.bo.TokenParam;
import com.megvii.sdk.entity.DetectType;
import com.megvii.sdk.http.NetworkUtils;
import com.megvii.sdk.jni.MegCard;
import com.megvii.sdk.util.ResultManager;
import com.megvii.sdk.util.SDKUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MegCardDetectManager implements IMegCardManager {
    /**
     * Holds context.getApplicationContext() from init; it is passed to each ResultManager and to
     * the header telemetry point.
     */
    private Context mContext;
    /**
     * One native detector shared by every call; getCardType, getAttr and getRect read the state
     * left by the most recent detect, so they are called right after it.
     */
    private MegCard megCard = new MegCard();
    /**
     * Current detection config; null before init and after release, which the public methods treat
     * as not initialised.
     */
    private CardDetectConfig mConfig;


    /**
     * Lazily created singleton: InstanceHolder is loaded, and the instance built, only on the
     * first call.
     */
    public static MegCardDetectManager getInstance() {
        return MegCardDetectManager.InstanceHolder.INSTANCE;
    }

    /**
     * Shared detection path for both overloads. It returns an init error before init and a
     * parameter error for bad input; otherwise it returns the native result with attributes. Rects
     * and cropped images are filled only when the result is CardQualityFailedNONE.
     */
    private CardQualityResult doCardDetect(byte[] bytes, int width, int height, ImageType format, Rect rect, ResultManager resultManager) {
        CardQualityResult cardQualityResult = new CardQualityResult();
        if (mConfig == null) {
            cardQualityResult.cardResultType = CardResultType.CardQualityFailedInitError;
            return cardQualityResult;
        } else {
            // A null region means the whole frame, e.g. 640x480 gives Rect(0, 0, 640, 480), which
            // passes the checks below.
            if (rect == null) {
                rect = new Rect(0, 0, width, height);
            }
            // The region must be non-empty, start at non-negative coordinates and end inside the
            // frame.
            if (bytes == null || width <= 0 || height <= 0 || format == null || rect.right <= 0 || rect.left < 0 || rect.top < 0 || rect.bottom <= 0 || rect.right - rect.left <= 0 || rect.bottom - rect.top <= 0 || rect.right > width || rect.bottom > height) {
                // Example: in a 640x480 frame, Rect(600, 0, 641, 480) fails because right exceeds
                // the width, and Rect(10, 10, 10, 50) fails for zero width.
                cardQualityResult.cardResultType = CardResultType.CardQualityFailedParameterError;
                return cardQualityResult;
            }
            // The config is pushed on every call, so a config replaced by updateConfigInfo or init
            // takes effect on the next frame.
            megCard.setConfig(mConfig);
            // ImageType is passed by ordinal, so reordering its constants changes the format code
            // the native side receives.
            int errorCode = megCard.detect(bytes, width, height, format.ordinal(), rect);
            // The native return code is used as an index into CardResultType, so it has to fall
            // within the enum's ordinal range.
            CardResultType cardResultType = CardResultType.values()[errorCode];
            cardQualityResult.cardResultType = cardResultType;
            CardType cardType = megCard.getCardType();
            CardAttribute cardAttribute = new CardAttribute();

            // Zero rects are defaults that stay unless the detection passes, so the attribute
            // never carries null rects into AttrParams.
            cardAttribute.setCardRect(new Rect(0, 0, 0, 0));
            cardAttribute.setPortraitRect(new Rect(0, 0, 0, 0));
            cardAttribute.cardType = cardType;

            // When getAttr returns null the scores keep CardAttribute's defaults. Otherwise
            // indexes 0 to 6 are scores and 7 to 10 are flags, and only an exact 1.0f counts as
            // true.
            float[] result = megCard.getAttr();
            if (result != null) {
                cardAttribute.setCardCredibility(result[0]);
                cardAttribute.setInCardBound(result[1]);
                cardAttribute.setCardClarity(result[2]);
                cardAttribute.setShadowScore(result[3]);
                cardAttribute.setHighlightScore(result[4]);
                cardAttribute.setOccludeScore(result[5]);
                cardAttribute.setCardBrightness(result[6]);
                cardAttribute.setHasShadow(result[7] == 1.0f);
                cardAttribute.setHasHighlight(result[8] == 1.0f);
                cardAttribute.setHasOcclude(result[9] == 1.0f);
                cardAttribute.setInCardBound(result[10] == 1.0f);
            }
            if (cardQualityResult.getCardResultType() == CardResultType.CardQualityFailedNONE) {
                // The int array is handed to Rect as left, top, right, bottom. The card rect is
                // queried with CardType_Normal's ordinal whatever type was detected.
                int[] cardRectArray = megCard.getRect(CardType.CardType_Normal.ordinal());
                cardAttribute.setCardRect(new Rect(cardRectArray[0], cardRectArray[1], cardRectArray[2], cardRectArray[3]));
                // A portrait rect is read only for the two portrait ID-card types, queried with
                // the detected type's own ordinal; other types keep the zero rect.
                if (cardType == CardType.CardType_IDcard_Portrait || cardType == CardType.CardType_IDcard_Mongo_Portrait) {
                    int[] portraitRectArray = megCard.getRect(cardType.ordinal());
                    cardAttribute.setPortraitRect(new Rect(portraitRectArray[0], portraitRectArray[1], portraitRectArray[2], portraitRectArray[3]));
                }
            }
            cardQualityResult.cardAttribute = cardAttribute;
            resultManager.setAttr(cardQualityResult.cardAttribute);
            // Images are cropped only on a pass; failed results leave cardImage, portraitImage and
            // fullImage unset.
            if (cardQualityResult.cardAttribute != null && CardResultType.CardQualityFailedNONE == cardQualityResult.getCardResultType()) {
                cardQualityResult.cardImage = resultManager.croppedImageOfCard();
                cardQualityResult.portraitImage = resultManager.croppedImageOfPortrait();
                cardQualityResult.fullImage = resultManager.croppedImageOrg();
            }
            return cardQualityResult;
        }
    }

    @Override
    public CardQualityResult cardDetect(byte[] bytes, int width, int height, ImageType imageType, Rect rect) {
        CardQualityResult result;
        // Raw frames use DetectType.Preview with their own image type; the bitmap overload uses
        // PostProcess.
        ResultManager resultManager = new ResultManager(mContext, megCard, DetectType.Preview, bytes, width, height, imageType);
        result = doCardDetect(bytes, width, height, imageType, rect, resultManager);
        resultManager.setAttr(result.cardAttribute);
        // The point is null when the result code equals the last one reported or has no status
        // name; buriedPoint receives it either way.
        JSONObject jsonObject = InsertPoint.getInstance().getCardDetectPoint(InsertPoint.CARD_DETECT, result);
        SdkLogCollection.buriedPoint(jsonObject);
        return result;
    }

    @Override
    public CardQualityResult cardDetect(Bitmap bitmap, Rect rect) {
        CardQualityResult result = new CardQualityResult();
        // Only ARGB_8888 bitmaps are accepted, since the pixels are passed on as RGBA bytes; a
        // failed check returns before any telemetry point is built.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            result.cardResultType = CardResultType.CardQualityFailedParameterError;
            return result;
        }
        byte[] bytes = SDKUtil.bitmapToRgba(bitmap);
        ResultManager resultManager = new ResultManager(mContext, megCard, DetectType.PostProcess, bitmap);
        result = doCardDetect(bytes, bitmap.getWidth(), bitmap.getHeight(), ImageType.MegCard_ImageType_RGBA, rect, resultManager);
        resultManager.setAttr(result.cardAttribute);
        JSONObject jsonObject = InsertPoint.getInstance().getCardDetectPoint(InsertPoint.CARD_DETECT_BITMAP, result);
        SdkLogCollection.buriedPoint(jsonObject);
        return result;
    }

    /**
     * mContext and mConfig are stored before native init, so they stay set even if init or model
     * loading fails. A null or empty argument gives an init error. Any exception is printed and
     * the result is returned as it stands. The header point, which restarts the point numbering,
     * is sent only after the model loads.
     */
    @Override
    public CardQualityResult init(Context context, CardDetectConfig cardDetectConfig, byte[] authority) {
        CardQualityResult cardQualityResult = new CardQualityResult();
        try {
            if (context == null || cardDetectConfig == null || authority == null || authority.length == 0) {
                cardQualityResult.cardResultType = CardResultType.CardQualityFailedInitError;
                return cardQualityResult;
            }
            mContext = context.getApplicationContext();
            mConfig = cardDetectConfig;

            TokenParam.clearToken();

            // A failed native init returns without setting a type, so cardResultType keeps
            // whatever CardQualityResult starts with.
            boolean success = megCard.init();
            if (!success) {
                return cardQualityResult;
            }

            boolean load = megCard.loadModel(authority);
            if (!load) {
                cardQualityResult.cardResultType = CardResultType.CardQualityFailedInitError;
            } else {
                cardQualityResult.cardResultType = CardResultType.CardQualityFailedNONE;
                JSONObject headerPoint = InsertPoint.getInstance().getHeaderPoint(mContext, cardDetectConfig);
                SdkLogCollection.buriedPoint(headerPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardQualityResult;
    }

    /**
     * Returns null for a null or empty log. Otherwise it runs the bytes through the native
     * encodeLogs and Base64-encodes them with DEFAULT flags, which wrap output lines at 76
     * characters.
     */
    private String getEncodedlogs(String log) {
        if (TextUtils.isEmpty(log)) {
            return null;
        }
        byte[] bytes = megCard.encodeLogs(log.getBytes());
        byte[] bytes1 = Base64.encode(bytes, Base64.DEFAULT);
        return new String(bytes1);
    }

    /**
     * Ends a session: sends the complete point, uploads the encoded log, clears the token and
     * config, then frees the native detector. Before init, or after an earlier release, it returns
     * an init error and does nothing else.
     */
    @Override
    public CardQualityResult release() {
        CardQualityResult result = new CardQualityResult();
        if (mConfig == null) {
            result.cardResultType = CardResultType.CardQualityFailedInitError;
            return result;
        }
        JSONObject completePoint = InsertPoint.getInstance().getCompletePoint();
        SdkLogCollection.buriedPoint(completePoint);

        // The log is read once and then SdkLogCollection.sdkLog is cleared. An empty log yields
        // null, which is still posted under the key log.
        String logstr = getEncodedlogs(SdkLogCollection.getSdkLog());
        SdkLogCollection.sdkLog = null;
        HashMap<String, String> log = new HashMap<>();
        log.put("log", logstr);
        CardLogCallback callback = new CardLogCallback();
        // The setting megcard.cardlog.url can point the card-log upload at another receiver.
        String url = System.getProperty("megcard.cardlog.url", "https://api.vendor.example/faceid/v5/sdk/internal/cardlog");
        NetworkUtils.makePostRequest(url, log, callback);

        TokenParam.clearToken();
        mConfig = null;

        // Native release comes last, after getEncodedlogs has used the detector's encodeLogs.
        megCard.release();

        return result;
    }

    @Override
    public String getVersion() {
        return Const.API_VERSION;
    }

    @Override
    public String getBuildInfo() {
        // Commit id, version and build time, joined by commas in that order.
        return BuildConfig.COMMITID + "," + BuildConfig.VERSION + "," + BuildConfig.BUILDTIME;
    }

    /**
     * Replaces the config only while initialised. The new config is logged as an update point and
     * pushed to the native detector at once, and doCardDetect pushes it again on each frame.
     */
    @Override
    public CardQualityResult updateConfigInfo(CardDetectConfig cardDetectConfig) {
        CardQualityResult result = new CardQualityResult();
        // Before init or after release there is no detector to configure.
        if (cardDetectConfig == null || mConfig == null) {
            result.cardResultType = CardResultType.CardQualityFailedInitError;
            return result;
        } else {
            mConfig = cardDetectConfig;
            JSONObject config = InsertPoint.getInstance().getUpdateConfigPoint(mConfig);
            SdkLogCollection.buriedPoint(config);
            megCard.setConfig(mConfig);
            return result;
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private MegCardDetectManager() {
    }

    private static class InstanceHolder {
        private static final MegCardDetectManager INSTANCE = new MegCardDetectManager();
    }
}
