package app.analytics;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

/**
 * A loaded emoji font: its typeface and the emoji metadata read from the font file.
 */
public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public MetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
