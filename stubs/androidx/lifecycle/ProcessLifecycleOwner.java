// Stand-in for the AndroidX process lifecycle owner (lifecycle-process is an AAR, which Maven puts
// on no class path): the counts of started and resumed activities, whether pause and stop were
// sent, and its registry.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
