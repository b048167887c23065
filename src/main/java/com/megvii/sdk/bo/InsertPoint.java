/*
 * Builds the JSON telemetry points of a detection session. Each point holds properties, a
 * timestamp, the project name, a random event id, a sequence index and an event name. Numbering
 * and deduplication live in static fields: getHeaderPoint resets the index to 0 and forgets the
 * last detect code, and each later point pre-increments the index, so init, detect, update and
 * complete read 0, 1, 2 and 3. Detect points are built only when the result code changes, and each
 * builder returns null if JSON building fails.
 */
package com.megvii.sdk.bo;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardQualityResult;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertPoint {
    private static String mProject = "card_v5_sdk";//使用项目的名称
    /**
     * Stays -1 until a header point sets it to 0.
     */
    private static int mIndex = -1;//数据流水号
    /**
     * Cleared whenever setIndex(0) starts a new sequence.
     */
    private static volatile boolean mIsFinished = false;
    /**
     * The last detect code reported. getHeaderPoint resets it, so a new session reports its first
     * detect result.
     */
    public static int mLastErrorType = -1;
    /**
     * Name of the most recent point built, without the status suffix that detect events carry.
     */
    public static String mLastEvent = "";

    public static final String INIT = "init";
    public static final String CARD_DETECT = "card_detect";
    public static final String CARD_DETECT_BITMAP = "card_detect_bitmap";
    public static final String COMPLETE = "complete";
    public static final String UPDATE_CONFIG = "update_config";

    public static int getIndex() {
        return mIndex;
    }

    /**
     * Passing 0 also clears the finished flag, since a new sequence starts there.
     */
    public static void setIndex(int mIndex) {
        if (0 == mIndex) {
            setIsFinished(false);
        }
        InsertPoint.mIndex = mIndex;
    }

    public static boolean isFinished() {
        return mIsFinished;
    }

    public static void setIsFinished(boolean mIsFinished) {
        InsertPoint.mIsFinished = mIsFinished;
    }

    public static InsertPoint getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Merges device and app parameters from PublicParams with the config settings; config keys win
     * on any clash because they are added last.
     */
    public JSONObject getHeaderPoint(Context context, CardDetectConfig config) {
        try {
            setIndex(0);
            mLastErrorType = -1;
            PublicParams publicParams = new PublicParams(context);
            Map<String, Object> propertyMap = publicParams.getParamsMap();
            propertyMap.putAll(ConfigParams.getParams(config));

            JSONObject properties = new JSONObject(propertyMap);
            JSONObject point = new JSONObject();
            point.put("properties", properties);//上报属性
            point.put("time", System.currentTimeMillis());//打点时间戳
            point.put("project", mProject);//使用项目的名称
            point.put("event_id", UUID.randomUUID().toString());//用uuid作为事件的id
            point.put("index", mIndex);//数据流水号
            point.put("event", INIT);
            mLastEvent = INIT;
            return point;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getCardDetectPoint(String event, CardQualityResult result) {
        try {
            // A null status comes from a repeated code and an empty one from an unmapped code, and
            // both skip the point. The index advances only when a point is built, e.g. codes 2, 2,
            // 0 yield card_detect:not_clear and card_detect:pass with consecutive indexes.
            String errorStatus = getDetectErrorStatus(result.getCardResultType().getErrorCode());
            if (TextUtils.isEmpty(errorStatus)) {
                return null;
            }
            Map<String, Object> propertyMap = AttrParams.getParams(result.cardAttribute);
            JSONObject properties = new JSONObject(propertyMap);
            JSONObject point = new JSONObject();

            point.put("properties", properties);//上报属性
            point.put("time", System.currentTimeMillis());//打点时间戳
            point.put("project", mProject);//使用项目的名称
            point.put("event_id", UUID.randomUUID().toString());//用uuid作为事件的id
            point.put("index", ++mIndex);//数据流水号
            point.put("event", event + ":" + errorStatus);
            mLastEvent = event;
            return point;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getUpdateConfigPoint(CardDetectConfig config) {
        try {
            Map<String, Object> propertyMap = ConfigParams.getParams(config);
            JSONObject properties = new JSONObject(propertyMap);
            JSONObject point = new JSONObject();
            point.put("properties", properties);
            point.put("time", System.currentTimeMillis());
            point.put("project", mProject);
            point.put("event_id", UUID.randomUUID().toString());
            point.put("index", ++mIndex);
            point.put("event", UPDATE_CONFIG);
            mLastEvent = UPDATE_CONFIG;
            return point;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the biz token is reported at completion, yet the index still advances.
     */
    public JSONObject getCompletePoint() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("biz_token", TokenParam.getBiztoken());

            JSONObject point = new JSONObject();
            point.put("properties", properties);
            point.put("time", System.currentTimeMillis());
            point.put("project", mProject);
            point.put("event_id", UUID.randomUUID().toString());
            point.put("index", ++mIndex);
            point.put("event", COMPLETE);

            mLastEvent = COMPLETE;
            return point;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The code is recorded before it is mapped, so even an unmapped code becomes the new last code
     * and suppresses its own repeats.
     */
    private String getDetectErrorStatus(int errorCode) {
        if (mLastErrorType == errorCode) {
            return null;
        }
        mLastErrorType = errorCode;
        switch (errorCode) {
            case 0:
                return "pass";
            case 1:
                return "not_idcard";
            case 2:
                return "not_clear";
            case 3:
                return "not_vertical";
            case 4:
                return "out_of_bound";
            case 5:
                return "has_highlight";
            case 6:
                return "has_shadow";
            case 7:
                return "has_occulude";
            case 8:
                return "low_brightness";
            case 9:
                return "high_brightness";
            case 10:
                return "not_back";
            case 11:
                return "not_front";
            case 20:
                return "invalid_param";
            case 30:
                return "init_error";
            case 1000:
                return "unknown_error";
            // Codes without a name here, such as 12 to 19, map to an empty string.
            default:
                return "";
        }
    }

    private InsertPoint() {
    }

    private static class InstanceHolder {
        private static final InsertPoint INSTANCE = new InsertPoint();
    }
}
