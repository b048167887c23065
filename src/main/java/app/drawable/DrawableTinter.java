package app.drawable;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Applies a TintInfo to a drawable as a colour filter.
 */
public final class DrawableTinter {
    private DrawableTinter() {
    }

    /** Tints with the list's colour for the given state; without a tint list the filter is cleared. */
    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        // A drawable that mutates into another instance is not the one the view shows.
        if (drawable.mutate() != drawable) {
            return;
        }
        if (tint.tintList == null) {
            drawable.clearColorFilter();
            return;
        }
        PorterDuff.Mode mode = tint.tintMode != null ? tint.tintMode : PorterDuff.Mode.SRC_IN;
        int color = tint.tintList.getColorForState(state, Color.TRANSPARENT);
        drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
    }
}
