/*
 * Walks the selector's direct item children in document order. Each item adds one state spec and
 * one colour to two parallel lists, which become the ColorStateList's arrays. The colour and alpha
 * come from a TypedArray obtained with the theme. The state spec comes from the raw attribute set.
 */
package app.verify;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds a ColorStateList from a selector. Each item gives a colour (android:color, scaled by
 * android:alpha) and its state spec: every other attribute is a state, required when true and
 * excluded when false.
 */
public final class ColorStateListInflater {
    private static final int[] ITEM_ATTRS = {android.R.attr.color, android.R.attr.alpha};

    private ColorStateListInflater() {
    }

    /** The parser stands on the selector tag; it is left on the selector's end tag. */
    public static ColorStateList inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items sit exactly one level below the selector.
        int innerDepth = parser.getDepth() + 1;
        ArrayList<int[]> specs = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            int depth = parser.getDepth();
            // An end tag shallower than the items can only be the selector's own end tag, so
            // parsing stops there.
            if (type == XmlPullParser.END_TAG && depth < innerDepth) {
                break;
            }
            // Text, tags nested inside an item, and sibling tags not named item are skipped.
            if (type != XmlPullParser.START_TAG || depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }
            TypedArray a = TypedArrayUtils.obtainAttributes(resources, theme, attrs, ITEM_ATTRS);
            // An item without android:color gets magenta, and one without android:alpha gets 1.0.
            int color = a.getColor(0, Color.MAGENTA);
            float alpha = a.getFloat(1, 1.0f);
            a.recycle();
            int count = attrs.getAttributeCount();
            int[] spec = new int[count];
            int n = 0;
            for (int i = 0; i < count; i++) {
                int attr = attrs.getAttributeNameResource(i);
                if (attr != android.R.attr.color && attr != android.R.attr.alpha) {
                    // For example, state_pressed="true" stores +state_pressed, and
                    // state_enabled="false" stores -state_enabled, which means the state must be
                    // absent.
                    spec[n++] = attrs.getAttributeBooleanValue(i, false) ? attr : -attr;
                }
            }
            // For example, colour 0x80FF0000 with alpha 0.5 gives round(128 × 0.5) = 64, so
            // 0x40FF0000. The clamp keeps an alpha above 1 within 255.
            int scaledAlpha = Math.round(Color.alpha(color) * alpha);
            colors.add((color & 0xFFFFFF) | (Math.max(0, Math.min(255, scaledAlpha)) << 24));
            // spec was sized for every attribute, so it is cut to the n state entries actually
            // written.
            specs.add(Arrays.copyOf(spec, n));
        }
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
        }
        // ColorStateList uses the first item whose spec matches, so item order decides, and an
        // item with an empty spec matches any state.
        return new ColorStateList(specs.toArray(new int[0][]), colorArray);
    }
}
