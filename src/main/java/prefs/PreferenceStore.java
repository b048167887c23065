package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's SharedPreferences file (agreement flag, pushed product id). */
public final class PreferenceStore {

    public final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", PreferenceConfig.CODE);
    }

    // The platform keeps one SharedPreferences per file, so every instance shares the same values.
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }
}
