package app.typeface;

import app.metadata.FontCompat;

/**
 * Holds the FontCompat that builds typefaces on this platform.
 */
public final class TypefaceHelper {
    public static final FontCompat impl = new FontCompat();

    private TypefaceHelper() {
    }
}
