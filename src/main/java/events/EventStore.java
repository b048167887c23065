package events;

import android.content.Context;

// Keeps the application context that the pending events are flushed with.
public final class EventStore {

    public static volatile Context context;

    public static void prepare(Context context) {
        EventStore.context = context.getApplicationContext();
    }
}
