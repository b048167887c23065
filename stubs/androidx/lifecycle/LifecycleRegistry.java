// Stand-in for the AndroidX lifecycle registry (lifecycle-runtime is an AAR, which Maven puts on no
// class path): handleLifecycleEvent keeps each event it is sent, in order, as the history.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry {
    public final List<Lifecycle.Event> events = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        events.add(event);
    }
}
