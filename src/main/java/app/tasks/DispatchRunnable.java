package app.tasks;

import android.app.Application;

import app.recreate.LifecycleCheckCallbacks;

/**
 * A posted step of an activity recreation, chosen by kind: 12 hands the recreating token to the
 * callbacks, 13 unregisters the callbacks from the application.
 */
public final class DispatchRunnable implements Runnable {
    private final Object target;
    private final int kind;
    private final Object arg;

    public DispatchRunnable(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                ((LifecycleCheckCallbacks) target).currentlyRecreatingToken = arg;
                return;
            case 13:
                ((Application) target).unregisterActivityLifecycleCallbacks((LifecycleCheckCallbacks) arg);
                return;
            default:
        }
    }
}
