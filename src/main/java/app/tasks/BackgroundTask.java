package app.tasks;

import android.content.Context;

import app.oaid.OaidHelper;

/** Work the UI hands to a background thread; kind 2 looks the OAID up. */
public final class BackgroundTask implements Runnable {

    private final int kind;

    private final Context context;

    public BackgroundTask(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        if (kind == 2) {
            OaidHelper.lookUp(context);
        }
    }
}
