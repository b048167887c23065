package base;

import android.app.Activity;
import android.os.Bundle;

import app.verify.VerifyMethodHandler;

/**
 * The app's host activity. It owns the platform channel's handler: every call from the UI is
 * handed to {@link #handler}, which answers through the activity.
 */
public class BaseActivity extends Activity {

    public VerifyMethodHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new VerifyMethodHandler();
        handler.secondary = this;
    }
}
