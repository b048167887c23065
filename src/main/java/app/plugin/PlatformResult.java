package app.plugin;

/** The reply to one method call. */
public interface PlatformResult {

    void success(Object result);
}
