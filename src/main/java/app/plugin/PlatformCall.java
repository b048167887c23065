package app.plugin;

import java.util.Map;

/** One method call arriving over the platform channel: its name and its arguments. */
public final class PlatformCall {

    public final String method;

    public final Object arguments;

    public PlatformCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument; null when the arguments are not a map or lack the key. */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
