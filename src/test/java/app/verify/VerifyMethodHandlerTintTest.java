/*
 * Tests VerifyMethodHandler's two jobs: building a tint from a colour resource, and applying tints
 * to an ImageView. A built tint is either a gradient shader in target or a ColorStateList in
 * secondary, with its default colour in state. Colour resources are compiled to binary XML by the
 * aapt tool against the framework resources, so these tests need both on the machine. The compiled
 * bytes are then served through a Resources whose getXml ignores the id.
 */
package app.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.drawable.TintInfo;

import com.melnerix.hcxc.R;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class VerifyMethodHandlerTintTest {
    /**
     * aapt links against these framework resources so that android: attributes resolve.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final String NS = " xmlns:android=\"http://schemas.android.com/apk/res/android\" ";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles a colour resource with aapt, as the build does, and serves it under any id. */
    private VerifyMethodHandler fromXml(String xml) throws Exception {
        File dir = tmp.newFolder();
        File colors = new File(dir, "res/color");
        colors.mkdirs();
        Files.writeString(new File(colors, "c.xml").toPath(), xml);
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest package=\"test.colors\"/>");
        File apk = new File(dir, "c.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "--min-sdk-version", "24", "-M", manifest.getPath(), "-S",
                colors.getParent(), "-I", FRAMEWORK, "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit means the XML did not compile, and the test stops here.
        assertEquals(0, aapt.waitFor());
        byte[] bytes;
        try (ZipFile zip = new ZipFile(apk)) {
            // Reads the compiled binary form of the colour file back out of the package.
            bytes = zip.getInputStream(zip.getEntry("res/color/c.xml")).readAllBytes();
        }
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Shares the app's assets, metrics and configuration. Only getXml is replaced, and it
        // returns a fresh parser over the compiled bytes on every call.
        Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return new XmlBlock(bytes).newParser();
            }
        };
        return VerifyMethodHandler.fromXml(resources, 1, null);
    }

    /**
     * Wraps attributes and child items in a gradient element that declares the android namespace.
     */
    private static String gradient(String attrs, String items) {
        return "<gradient" + NS + attrs + ">" + items + "</gradient>";
    }

    /**
     * No type gives a LinearGradient, and a centre colour puts a third stop at 0.5 between 0 and
     * 1. Radial needs gradientRadius and throws XmlPullParserException without it; sweep needs
     * nothing more.
     */
    @Test
    public void gradientTypeGivesItsShader() throws Exception {
        String colors = " android:startColor=\"#ffff0000\" android:endColor=\"#ff0000ff\" ";
        VerifyMethodHandler linear = fromXml(gradient(colors + "android:centerColor=\"#ff00ff00\"", ""));
        assertTrue(linear.target instanceof LinearGradient);
        assertNull(linear.secondary);
        assertArrayEquals(new float[]{0f, 0.5f, 1f}, ReflectionHelpers.getField(linear.target, "mPositions"), 0f);
        assertTrue(fromXml(gradient(colors + "android:type=\"radial\" android:gradientRadius=\"10\"", "")).target instanceof RadialGradient);
        assertTrue(fromXml(gradient(colors + "android:type=\"sweep\"", "")).target instanceof SweepGradient);
        assertThrows(XmlPullParserException.class, () -> fromXml(gradient(colors + "android:type=\"radial\"", "")));
    }

    /**
     * Item children set the stops: their offsets become the positions (0.2, 0.7), and their
     * colours replace startColor and endColor. An item with a colour but no offset, on a gradient
     * with no colours of its own, throws.
     */
    @Test
    public void gradientItemsReplaceTheColours() throws Exception {
        String items = "<item android:color=\"#ff112233\" android:offset=\"0.2\"/>"
                + "<item android:color=\"#ff445566\" android:offset=\"0.7\"/>";
        Object shader = fromXml(gradient("android:startColor=\"#ffff0000\" android:endColor=\"#ff0000ff\"", items)).target;
        assertArrayEquals(new float[]{0.2f, 0.7f}, ReflectionHelpers.getField(shader, "mPositions"), 0f);
        long[] colors = ReflectionHelpers.getField(shader, "mColorLongs");
        assertEquals(0xff445566, Color.toArgb(colors[1]));
        assertThrows(XmlPullParserException.class,
                () -> fromXml(gradient("", "<item android:color=\"#ff112233\"/>")));
    }

    /**
     * A selector yields a ColorStateList and no shader, with state set to the list's default
     * colour, the colour of its last, unconditional item. Lookup takes the first matching item:
     * pressed gives red, an empty state set matches state_enabled="false" and gives green, and
     * enabled alone falls through to blue. A shape root throws.
     */
    @Test
    public void selectorGivesColourListAndOtherTagsThrow() throws Exception {
        VerifyMethodHandler handler = fromXml("<selector" + NS + "><item android:state_pressed=\"true\" android:color=\"#ffff0000\"/>"
                + "<item android:state_enabled=\"false\" android:color=\"#ff00ff00\"/><item android:color=\"#ff0000ff\"/></selector>");
        ColorStateList list = (ColorStateList) handler.secondary;
        assertNull(handler.target);
        assertEquals(0xff0000ff, handler.state);
        assertEquals(0xffff0000, list.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(0xff00ff00, list.getColorForState(new int[0], 0));
        assertEquals(0xff0000ff, list.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        assertThrows(XmlPullParserException.class, () -> fromXml("<shape" + NS + "/>"));
    }

    /**
     * applyAttributes reads srcCompat, tint and tintMode from the attribute set, so the view ends
     * with the drawable, the green tint list and SRC_ATOP.
     */
    @Test
    public void applyAttributesSetsDrawableTintAndMode() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.srcCompat, "@android:drawable/ic_delete")
                .addAttribute(R.attr.tint, "#ff00ff00")
                .addAttribute(R.attr.tintMode, "src_atop")
                .build();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication(), attrs);
        new VerifyMethodHandler(view).applyAttributes(attrs, 0);
        assertTrue(view.getDrawable() != null);
        assertEquals(0xff00ff00, view.getImageTintList().getDefaultColor());
        assertEquals(PorterDuff.Mode.SRC_ATOP, view.getImageTintMode());
    }

    /**
     * applyImageTint turns the TintInfo's list into a colour filter on the drawable. The unpressed
     * view picks the list's default blue, and with no mode set on the TintInfo the filter uses
     * SRC_IN.
     */
    @Test
    public void applyImageTintFiltersTheDrawable() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        view.setImageDrawable(drawable);
        VerifyMethodHandler handler = new VerifyMethodHandler(view);
        TintInfo tint = new TintInfo();
        tint.tintList = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.RED, Color.BLUE});
        handler.secondary = tint;
        handler.applyImageTint();
        PorterDuffColorFilter filter = (PorterDuffColorFilter) drawable.getColorFilter();
        assertEquals(Color.BLUE, filter.getColor());
        assertEquals(PorterDuff.Mode.SRC_IN, filter.getMode());
    }

    /**
     * hasStatefulTint is true only when there is no shader and the list changes with state; a
     * single-colour list or any shader makes it false.
     */
    @Test
    public void onlyStatefulListWithoutShaderIsStateful() {
        ColorStateList stateful = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.RED, Color.BLUE});
        assertTrue(new VerifyMethodHandler(null, stateful, Color.BLUE).hasStatefulTint());
        assertFalse(new VerifyMethodHandler(null, ColorStateList.valueOf(Color.RED), Color.RED).hasStatefulTint());
        LinearGradient shader = new LinearGradient(0, 0, 1, 1, Color.RED, Color.BLUE, android.graphics.Shader.TileMode.CLAMP);
        assertFalse(new VerifyMethodHandler(shader, stateful, 0).hasStatefulTint());
    }
}
