/*
 * Starts each screen's activity and checks that it shows its layout. The loop turns every
 * "activity_" layout name in R.layout into an activity class in this package and starts it through
 * the full Robolectric lifecycle. It then looks up the view whose id has the same name as the
 * layout. The final count check makes a layout that drops out of the loop fail the test.
 */
package com.melnerix.hcxc.more.btpmus18;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.melnerix.hcxc.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each of the 30 screens opens as Android starts it and shows its own layout's root. */
    @Test
    public void eachScreenShowsItsLayout() throws Exception {
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // The activity_detect layout is left out, so it is neither started nor counted.
            if (!name.startsWith("activity_") || name.equals("activity_detect")) {
                continue;
            }
            String suffix = name.substring("activity_".length());
            // Only the first letter is capitalised: "activity_home" gives HomeActivity, and
            // "activity_card_list" gives Card_listActivity.
            String className = getClass().getPackage().getName() + "."
                    + Character.toUpperCase(suffix.charAt(0)) + suffix.substring(1) + "Activity";
            Class<? extends Activity> screen = Class.forName(className).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // This expects each layout's root view to carry an id with the layout's own name.
            assertNotNull(name, activity.findViewById(R.id.class.getField(name).getInt(null)));
            count++;
        }
        org.junit.Assert.assertEquals(30, count);
    }
}
