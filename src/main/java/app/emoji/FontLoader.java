package app.emoji;

import android.content.Context;
import android.net.Uri;

import app.emojiinit.LoadCallback;
import app.fonts.FontProviderHelper;
import app.tasks.FontInfo;

/**
 * Loads the emoji font at a uri. The callback is set under lock before the load runs
 * (DeferredTask kind 2) and is told the outcome.
 */
public class FontLoader {
    public final Object lock = new Object();
    public LoadCallback callback;
    public final FontProviderHelper helper;
    public final Context context;
    private final Uri fontUri;

    public FontLoader(Context context, FontProviderHelper helper, Uri fontUri) {
        this.context = context.getApplicationContext();
        this.helper = helper;
        this.fontUri = fontUri;
    }

    public FontInfo fetchFont() {
        return helper.fetchFont(context, fontUri);
    }

    /** Drops the callback once loading has ended. */
    public void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
