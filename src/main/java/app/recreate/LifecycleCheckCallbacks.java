/*
 * Registered on the application during a recreation. DispatchRunnable kind 12 hands it the token
 * and kind 13 unregisters it. The three flags gate onActivityPaused: it acts only after the
 * watched activity is destroyed and only if that activity was never started. stopQueued keeps it
 * to a single queued stop.
 */
package app.recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches an activity being relaunched by reflection. When it is destroyed without having been
 * started again, and an instance with the recreating token pauses, that token's stop is queued
 * so the old instance still gets stopped.
 */
public final class LifecycleCheckCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Compared by identity with a paused activity's mToken, and cleared once a stop has been
     * queued so it cannot match again.
     */
    public Object currentlyRecreatingToken;
    /**
     * Set to null when the activity is destroyed, so the watched instance is no longer referenced
     * afterwards.
     */
    private Activity activity;
    private boolean started;
    private boolean destroyed;
    private boolean stopQueued;

    public LifecycleCheckCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity a) {
        if (a == activity) {
            started = true;
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        // The paused activity may be a different instance; queueStop's token check is what picks
        // out the one being recreated.
        if (destroyed && !stopQueued && !started && queueStop(a)) {
            stopQueued = true;
            currentlyRecreatingToken = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) {
            activity = null;
            destroyed = true;
        }
    }

    private boolean queueStop(Activity a) {
        try {
            Object token = ActivityRecreator.tokenField.get(a);
            // A null token never matches, even while currentlyRecreatingToken is itself still
            // null.
            if (token == null || token != currentlyRecreatingToken) {
                return false;
            }
            Object activityThread = ActivityRecreator.mainThreadField.get(a);
            // postAtFrontOfQueue runs the stop ahead of the messages already waiting on the main
            // thread.
            ActivityRecreator.mainHandler.postAtFrontOfQueue(() -> {
                try {
                    if (ActivityRecreator.performStopMethod != null) {
                        ActivityRecreator.performStopMethod.invoke(activityThread, token, false, "recreation");
                    } else {
                        ActivityRecreator.performStopFallbackMethod.invoke(activityThread, token, false);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // the platform stops it itself then
                }
            });
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
