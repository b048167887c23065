package app.analytics;

/**
 * A unit of work handed to DeferredTask kind 0, which only checks that it is there.
 */
public final class WorkItem {
}
