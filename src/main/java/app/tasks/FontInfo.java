package app.tasks;

import android.net.Uri;

/**
 * One fetched font file: where it is and how the fetch went (0 is OK).
 */
public final class FontInfo {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FONT_NOT_FOUND = 1;

    public final int resultCode;
    public final Uri uri;

    public FontInfo(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
