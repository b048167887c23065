package app.engine;

import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * Engine start-up state: the Flutter loader whose JNI prefetches the default font manager
 * (DeferredTask kind 7).
 */
public final class EngineSetup {
    public final FlutterLoader loader;

    public EngineSetup(FlutterLoader loader) {
        this.loader = loader;
    }
}
