package app.tasks;

import com.megvii.lv5.sdk.manager.MegLiveDetectListener;

import java.util.HashMap;
import java.util.Map;

import app.verify.VerifyMethodHandler;

/** The face-liveness listener: replies the detection outcome to the pending channel call. */
public final class TaskCallback implements MegLiveDetectListener {

    // Kind 27 is the liveness outcome; the handler answers through its static pendingResult.
    public TaskCallback(int kind, VerifyMethodHandler handler) {
    }

    @Override
    public void onDetectFinish(String bizToken, int errorCode, String errorMessage, String data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("token", bizToken);
        reply.put("errorCode", errorCode);
        reply.put("errorMessage", errorMessage);
        reply.put("data", data);
        VerifyMethodHandler.pendingResult.success(reply);
    }
}
