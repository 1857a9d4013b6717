/*
 * Round-trips each value type through Preferences' static save and get methods and checks that
 * every save reports true. It then checks that deleted or cleared keys read back as type defaults:
 * an empty string, false, 0 and 0L.
 */
package com.garlevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void savesReadsAndDeletes() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Preferences.saveString(context, "s", "text"));
        assertTrue(Preferences.saveBoolean(context, "b", true));
        assertTrue(Preferences.saveInteger(context, "i", 7));
        // 1L << 40 is beyond int range, so reading it back confirms that longs are stored without
        // truncation.
        assertTrue(Preferences.saveLong(context, "l", 1L << 40));
        assertEquals("text", Preferences.getString(context, "s"));
        assertEquals(true, Preferences.getBoolean(context, "b"));
        assertEquals(7, Preferences.getInteger(context, "i"));
        assertEquals(1L << 40, Preferences.getLong(context, "l"));

        // deleteString removes only key s; the clear below then empties the other three keys.
        Preferences.deleteString(context, "s");
        assertEquals("", Preferences.getString(context, "s"));
        Preferences.deleteAllPreferences(context);
        assertEquals(false, Preferences.getBoolean(context, "b"));
        assertEquals(0, Preferences.getInteger(context, "i"));
        assertEquals(0L, Preferences.getLong(context, "l"));
    }
}
