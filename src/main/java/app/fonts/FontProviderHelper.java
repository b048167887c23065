package app.fonts;

import android.content.Context;
import android.net.Uri;

import app.tasks.FontInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches font files: a font is found when its file can be opened for reading.
 */
public class FontProviderHelper {

    public FontInfo fetchFont(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new FontInfo(in == null ? FontInfo.RESULT_FONT_NOT_FOUND : FontInfo.RESULT_OK, uri);
        } catch (IOException | SecurityException e) {
            return new FontInfo(FontInfo.RESULT_FONT_NOT_FOUND, uri);
        }
    }
}
