// Stand-in for the lifecycle event type of the AndroidX lifecycle library's internals (its
// obfuscated form cannot be had from a registry): only the events the app sends.
package androidx.lifecycle;

public enum m_2 {
    ON_PAUSE,
    ON_STOP
}
