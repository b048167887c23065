package app.channel;

import java.util.function.Consumer;

import app.plugin.PlatformResult;

/** The channel's reply: hands the result back to the caller that sent the call. */
public final class ReplyResult implements PlatformResult {

    private final Consumer<Object> caller;

    public ReplyResult(Consumer<Object> caller) {
        this.caller = caller;
    }

    @Override
    public void success(Object result) {
        caller.accept(result);
    }
}
