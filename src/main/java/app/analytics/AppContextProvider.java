package app.analytics;

import android.content.Context;

public final class AppContextProvider {

    // The application context of the given context; for null, the process's application.
    public static Context getContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
