package app.plugin;

/** Receives the platform channel's method calls. */
public interface PlatformCallHandler {

    void onMethodCall(PlatformCall call, PlatformResult result);
}
