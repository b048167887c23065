/*
 * A mutable holder for a single long timestamp value.
 */
package app.analytics;

public final class TimeStamp {

    public long timestamp;

}
