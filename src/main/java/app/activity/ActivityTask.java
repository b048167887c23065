package app.activity;

/**
 * A job queued for later on the main thread; DeferredTask kind 5 runs it through execute.
 */
public final class ActivityTask {
    private final Runnable job;

    public ActivityTask(Runnable job) {
        this.job = job;
    }

    public static void execute(ActivityTask task) {
        task.job.run();
    }
}
