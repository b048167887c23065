/*
 * Records how long named pages stay open and batches those durations for upload. pageStarts maps
 * each open page name to its start time in milliseconds; endPage removes the entry, turns it into
 * a JSON event in the static pendingEvents buffer shared by all instances, and once five events
 * collect asks a dispatcher to process them. flush swaps the buffer out under lock and submits its
 * contents wrapped under the key "__a". endLatestPage ends whichever open page started last.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageTracker {

    /**
     * Guarded by lock; flush replaces the array instead of clearing it.
     */
    public static JSONArray pendingEvents = new JSONArray();
    public final session.SessionState analytics;
    /**
     * Keyed by page name, valued by a Long start time; guarded by synchronizing on the map itself.
     */
    public final HashMap pageStarts = new HashMap();
    public static final Object lock = new Object();

    public PageTracker() {
        this.analytics = session.SessionStateHolder.instance;
    }

    public static void flush(Context context) {
        if(context == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            String jsonPendingEv;
            // Take the buffered events and start a fresh buffer.
            synchronized(lock) {
                jsonPendingEv = pendingEvents.toString();
                // Swapping inside the lock means an event added during the upload lands in the new
                // buffer, so it is neither lost nor sent twice.
                pendingEvents = new JSONArray();
            }

            // An empty buffer serializes as "[]" and sends nothing.
            if(jsonPendingEv.length() > 2) {
                jsonObject.put("__a", new JSONArray(jsonPendingEv));
                if(jsonObject.length() > 0) {
                    DeviceIdClient.getInstance(context).submit(ReportTarget.get(), jsonObject, 2);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Written into each event's type field; subclasses can override it.
     */
    public int getPageType() {
        return 2;
    }

    public final void endPage(String page_name) {
        if(!TextUtils.isEmpty(page_name) && this.pageStarts.containsKey(page_name)) {
            Long page_start;
            synchronized (pageStarts) {
                page_start = (Long) this.pageStarts.get(page_name);
                this.pageStarts.remove(page_name);
            }

            // Another thread may remove the entry between the unsynchronized containsKey check and
            // the lookup, leaving null here.
            if(page_start == null) {
                return;
            } else {
                // Example: a page started at 10000 and ended at 13500 gives a duration of 3500.
                long duration = System.currentTimeMillis() - page_start;
                synchronized (lock) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("page_name", page_name);
                        jsonObject.put("duration", duration);
                        jsonObject.put("page_start", page_start);
                        jsonObject.put("type", this.getPageType());
                        pendingEvents.put(jsonObject);
                        // Hand the buffer off once five events have piled up.
                        if(pendingEvents.length() >= 5) {
                            Context context = AppContextProvider.getContext(null);
                            if(context != null) {
                                events.EventStore.prepare(context);
                                dispatch.Dispatcher.send(context, 4099, events.EventHandler.INSTANCE, null);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    public final void endLatestPage() {
        // Ends the page with the latest recorded start time.
        String latestPage = null;
        long latestStart = 0;
        synchronized (pageStarts) {
            Iterator iterator = this.pageStarts.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Only starts above zero count, and for equal starts the first one iterated wins.
                if((Long)entry.getValue() > latestStart) {
                    latestStart = (Long)entry.getValue();
                    latestPage = (String)entry.getKey();
                }
            }
        }

        if(latestPage != null) {
            this.endPage(latestPage);
        }

    }

}
