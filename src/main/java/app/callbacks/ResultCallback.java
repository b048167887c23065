package app.callbacks;

import app.plugin.PlatformResult;

/** Replies the OAID it is given to the getOAID call. */
public final class ResultCallback {

    private final PlatformResult reply;

    // Kind 6 is the OAID reply, the only one.
    public ResultCallback(PlatformResult reply, int kind) {
        this.reply = reply;
    }

    public void onResult(String oaid) {
        reply.success(oaid);
    }
}
