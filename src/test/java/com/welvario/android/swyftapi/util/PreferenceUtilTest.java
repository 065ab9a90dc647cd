/*
 * Checks both preference helpers on an empty store: PreferenceUtil.get on an unset key gives back
 * the key itself, and getInt on the unset position key gives 1. A value written through
 * PreferenceUtil reads back through Prefrences, so both share one store.
 */
package com.welvario.android.swyftapi.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void unsetKeyReadsAsItselfInBothHelpersAndStoredValueIsShared() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PreferenceUtil.KEY_AGEGATECROSSED, PreferenceUtil.get(context, PreferenceUtil.KEY_AGEGATECROSSED));
        assertEquals(1, PreferenceUtil.getInt(context, PreferenceUtil.KEY_currentPosition));

        PreferenceUtil.set(context, PreferenceUtil.KEY_DATASET_CHANGED, "true");
        assertEquals("true", Prefrences.get(context, Prefrences.KEY_DATASET_CHANGED));
    }
}
