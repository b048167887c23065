package app.activity;

/**
 * An action waiting to run once; DeferredTask kind 4 runs it and clears it.
 */
public final class PendingAction {
    public Runnable runnable;

    public PendingAction(Runnable runnable) {
        this.runnable = runnable;
    }
}
