/*
 * A shared Handler.Callback for the event flush. It returns false for any other message code,
 * which lets the Handler fall back to its own handleMessage.
 */
package events;

import android.os.Handler;
import android.os.Message;

import app.analytics.PageTracker;

public final class EventHandler implements Handler.Callback {

    public static final EventHandler INSTANCE = new EventHandler();

    // 4099 sends PageTracker's pending events to the report target.
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 4099) {
            PageTracker.flush(EventStore.context);
            return true;
        }
        return false;
    }
}
