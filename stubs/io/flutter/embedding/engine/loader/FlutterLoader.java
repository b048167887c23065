// Stand-in for the Flutter engine's loader (the engine is not rebuilt here): holds the JNI
// stand-in.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public class FlutterLoader {
    public final FlutterJNI flutterJni = new FlutterJNI();
}
