/*
 * Resolves a drawable id through Context.getDrawable; an id with no resource makes it throw
 * Resources.NotFoundException.
 */
package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables with the context's theme.
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
