/*
 * Passes the binder delivered to a ServiceConnection callback to a thread waiting for it, through
 * a blocking queue. onServiceConnected puts the binder in the queue and awaitBinder takes it, so
 * awaitBinder may run before or after the connection arrives. The mode picks the queue and the
 * wait: mode 3 uses a queue that holds one binder, and awaitBinder waits up to five seconds in
 * modes 0 to 2 but without limit in any other mode.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ServiceBinderFuture implements ServiceConnection {

    public final int mode;
    /**
     * Marks that awaitBinder has already run; a second call throws IllegalStateException.
     */
    public boolean bound;
    public final LinkedBlockingQueue binderQueue;

    public ServiceBinderFuture(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                bound = false;
                binderQueue = new LinkedBlockingQueue<IBinder>();
                break;
            case 2:
                bound = false;
                binderQueue = new LinkedBlockingQueue<IBinder>();
                break;
            case 3:
                bound = false;
                // With capacity one, a second onServiceConnected blocks in put until the first
                // binder has been taken.
                binderQueue = new LinkedBlockingQueue<IBinder>(1);
                break;
            default:
                bound = false;
                binderQueue = new LinkedBlockingQueue<IBinder>();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        switch (mode) {
            case 0:
                try {
                    // put waits for space only in the capacity-one queue; if interrupted, the
                    // binder is dropped.
                    binderQueue.put(service);
                } catch (InterruptedException ignored) {
                }
                return;
            case 1:
                try {
                    binderQueue.put(service);
                } catch (InterruptedException ignored) {
                }
                return;
            case 2:
                try {
                    binderQueue.put(service);
                } catch (InterruptedException ignored) {
                }
                return;
            default:
                try {
                    binderQueue.put(service);
                } catch (InterruptedException ignored) {
                }
        }
    }

    /**
     * Nothing is removed from the queue, so a binder already queued stays there.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // Waits for the connected binder; may be called only once. Modes 0-2 give up after 5 seconds.
    public final IBinder awaitBinder() throws InterruptedException {
        switch (mode) {
            case 0:
                if (bound) {
                    throw new IllegalStateException();
                } else {
                    bound = true;
                    // Returns null if no binder arrives within five seconds.
                    return (IBinder) binderQueue.poll(5L, TimeUnit.SECONDS);
                }
            case 1:
                if (bound) {
                    throw new IllegalStateException();
                } else {
                    bound = true;
                    return (IBinder) binderQueue.poll(5L, TimeUnit.SECONDS);
                }
            case 2:
                if (bound) {
                    throw new IllegalStateException();
                } else {
                    bound = true;
                    return (IBinder) binderQueue.poll(5L, TimeUnit.SECONDS);
                }
            default:
                if (bound) {
                    throw new IllegalStateException();
                } else {
                    bound = true;
                    // Blocks until a binder arrives, with no timeout.
                    return (IBinder) binderQueue.take();
                }
        }

    }

    private void ignoreBindingDiedA(ComponentName name) {

    }

    private void ignoreBindingDiedB(ComponentName name) {

    }

    private void ignoreBindingDiedC(ComponentName name) {

    }

    private void ignoreBindingDiedD(ComponentName name) {

    }

}
