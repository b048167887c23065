package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import util.TraceLabels;

/**
 * Font file and trace helpers.
 */
public final class FontUtils {
    private FontUtils() {
    }

    /** A trace section label the platform accepts. */
    public static String sectionName(String name) {
        return TraceLabels.prepare(name);
    }

    /** Maps the file at uri read-only, or null when it cannot be opened. */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // File and file-descriptor backed streams are FileInputStreams; others cannot be mapped.
            if (!(in instanceof FileInputStream)) {
                return null;
            }
            FileChannel channel = ((FileInputStream) in).getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
    }
}
