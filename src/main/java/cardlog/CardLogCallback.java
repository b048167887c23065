package cardlog;

import android.util.Log;

import com.megvii.sdk.http.RequestCallBackListener;

/**
 * Listener for the card-log upload at release(); it only logs the outcome.
 */
public class CardLogCallback implements RequestCallBackListener {
    private static final String TAG = "CardLog";

    @Override
    public void onSuccess(String response) {
        Log.i(TAG, "card log sent: " + response);
    }

    @Override
    public void onFailure(int code, byte[] body) {
        Log.w(TAG, "card log failed (" + code + "): " + (body == null ? "" : new String(body)));
    }
}
