package app.styleable;

/**
 * Attribute sets of the complex colour resources, in the index order VerifyMethodHandler.fromXml
 * reads (ascending ids, as obtainAttributes requires).
 */
public final class ColorStyleable {
    /** startColor, endColor, type, centerX, centerY, gradientRadius, tileMode, centerColor, startX, startY, endX, endY. */
    public static final int[] gradientColor = {
            android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius,
            android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX,
            android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};

    /** color, offset of a gradient's item. */
    public static final int[] gradientColorItem = {android.R.attr.color, android.R.attr.offset};

    private ColorStyleable() {
    }
}
