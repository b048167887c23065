package app.trace;

import android.os.Build;

/**
 * The platform level that trace calls are made on.
 */
public final class schemeXml {
    public static final int level = Build.VERSION.SDK_INT;

    private schemeXml() {
    }
}
