/*
 * Checks that Pref returns string, int and boolean values as they were stored, and that
 * removeValue makes a string key return its default again.
 */
package com.elrelin.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {

    @Test
    public void storedValuesReadBackAndRemoveValueRemoves() {
        Context context = RuntimeEnvironment.getApplication();
        Pref.setStringValue(context, Const.PREF_USER_FIRSTTIME, "Completed");
        Pref.setIntValue(context, "count", 7);
        Pref.setBooleanValue(context, "flag", true);
        assertEquals("Completed", Pref.getStringValue(context, Const.PREF_USER_FIRSTTIME, ""));
        assertEquals(7, Pref.getIntValue(context, "count", 0));
        assertTrue(Pref.getBooleanValue(context, "flag", false));
        // Only the string key is removed; the int and boolean keys are not checked again
        // afterwards.
        Pref.removeValue(context, Const.PREF_USER_FIRSTTIME);
        assertEquals("", Pref.getStringValue(context, Const.PREF_USER_FIRSTTIME, ""));
    }
}
