package app.license;

import android.app.Activity;

import com.megvii.megcardquality.MegCardQualityLicenseManager;

import java.util.HashMap;
import java.util.Map;

import app.verify.VerifyMethodHandler;

/**
 * Runs in the background when no cached licence is usable: asks the licence server through the
 * handler's licence manager. With a licence, card detection starts on the UI thread; without,
 * the pending reply says the licence was refused.
 */
public final class LicenseTask implements Runnable {

    private final VerifyMethodHandler handler;

    private final int actionCode;

    // The third argument is the task kind; 0, the card-quality licence, is the only one.
    public LicenseTask(VerifyMethodHandler handler, int actionCode, int kind) {
        this.handler = handler;
        this.actionCode = actionCode;
    }

    @Override
    public void run() {
        boolean granted = ((MegCardQualityLicenseManager) handler.target).takeLicense();
        ActivationState.result = granted ? 1 : 0;
        if (granted) {
            ((Activity) handler.secondary).runOnUiThread(() -> handler.startCardDetect(actionCode));
        } else {
            Map<String, Object> reply = new HashMap<>();
            reply.put("error", "licence refused");
            VerifyMethodHandler.pendingResult.success(reply);
        }
    }
}
