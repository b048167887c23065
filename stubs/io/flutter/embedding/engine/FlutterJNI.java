// Stand-in for the Flutter engine's native interface (the native engine is not rebuilt here):
// prefetching the default font manager only notes that it was asked for.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public boolean fontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        fontManagerPrefetched = true;
    }
}
