/*
 * Checks the section names TraceUtil.beginSection opens, read back from Robolectric's trace stack.
 */
package app.trace;

import static org.junit.Assert.assertEquals;

import android.os.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TraceUtilTest {

    private static String opened(String name) {
        TraceUtil.beginSection(name);
        String section = ShadowTrace.getCurrentSections().peek();
        // Ending the section keeps the stack balanced for the next call.
        Trace.endSection();
        return section;
    }

    @Test
    public void beginSectionOpensTheAbbreviatedName() {
        String name123 = "a".repeat(123);
        assertEquals(name123, opened(name123));
        // A name past 123 characters keeps its first 124 and gains "...", 127 characters in all; a
        // 300-character name gives the same.
        assertEquals("b".repeat(124) + "...", opened("b".repeat(124)));
        assertEquals("c".repeat(124) + "...", opened("c".repeat(300)));
    }
}
