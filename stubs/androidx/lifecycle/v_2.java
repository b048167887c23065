// Stand-in for the AndroidX lifecycle registry (obfuscated internals that cannot be had from a
// registry): e(event) handles a lifecycle event by keeping it, in order, as the history.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class v_2 {
    public final List<m_2> events = new ArrayList<>();

    public void e(m_2 event) {
        events.add(event);
    }
}
