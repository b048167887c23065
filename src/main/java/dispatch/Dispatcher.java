package dispatch;

import android.content.Context;
import android.os.Handler;

public final class Dispatcher {

    // Posts message what, carrying obj, to handler on the context's main thread.
    public static void send(Context context, int what, Handler.Callback handler, Object obj) {
        new Handler(context.getMainLooper(), handler).obtainMessage(what, obj).sendToTarget();
    }
}
