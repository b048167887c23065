package app.attrs;

import com.melnerix.hcxc.R;

/**
 * Attribute set of the image view's tint attributes, in the index order
 * VerifyMethodHandler.applyAttributes reads (ascending ids).
 */
public final class ViewStyleable {
    /** android:src, srcCompat, tint, tintMode (the last three declared in res/values/attrs.xml). */
    public static final int[] appCompatImageView = {
            android.R.attr.src, R.attr.srcCompat, R.attr.tint, R.attr.tintMode};

    private ViewStyleable() {
    }
}
