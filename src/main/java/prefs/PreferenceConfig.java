package prefs;

import android.content.Context;

/** Settings of the app's preference store. */
public final class PreferenceConfig {

    /** Mode the store is opened in. */
    public static final int CODE = Context.MODE_PRIVATE;
}
