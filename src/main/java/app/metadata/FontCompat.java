package app.metadata;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import app.tasks.FontInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Builds typefaces from fetched font files and reads the emoji metadata stored in a font.
 */
public class FontCompat {
    private static final int META_TAG = 0x6D657461; // 'meta'
    private static final int EMOJI_TAG = 0x456D6A69; // 'Emji'

    /** The typeface of the first font fetched OK, in the given style; null if none can be made. */
    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        for (FontInfo font : fonts) {
            if (font.resultCode != FontInfo.RESULT_OK) {
                continue;
            }
            File tmp = null;
            try (InputStream in = context.getContentResolver().openInputStream(font.uri)) {
                tmp = File.createTempFile("font", ".ttf", context.getCacheDir());
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // From API 26 createFromFile gives Typeface.DEFAULT for a file that is no font,
                // where the Builder gives null; before it, createFromFile throws.
                Typeface typeface = Build.VERSION.SDK_INT >= 26
                        ? new Typeface.Builder(tmp).build() : Typeface.createFromFile(tmp);
                return typeface == null || style == Typeface.NORMAL ? typeface : Typeface.create(typeface, style);
            } catch (IOException | RuntimeException e) {
                return null;
            } finally {
                if (tmp != null) {
                    tmp.delete();
                }
            }
        }
        return null;
    }

    /**
     * The data of the 'Emji' map in the font's OpenType 'meta' table. Throws IOException when the
     * font has none.
     */
    public static ByteBuffer readMetadata(MappedByteBuffer font) throws IOException {
        int numTables = font.getShort(4) & 0xFFFF;
        for (int i = 0; i < numTables; i++) {
            int record = 12 + i * 16;
            if (font.getInt(record) != META_TAG) {
                continue;
            }
            int meta = font.getInt(record + 8);
            int maps = font.getInt(meta + 12);
            for (int j = 0; j < maps; j++) {
                int map = meta + 16 + j * 12;
                if (font.getInt(map) == EMOJI_TAG) {
                    ByteBuffer data = font.duplicate();
                    data.position(meta + font.getInt(map + 4));
                    data.limit(data.position() + font.getInt(map + 8));
                    return data.slice();
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
