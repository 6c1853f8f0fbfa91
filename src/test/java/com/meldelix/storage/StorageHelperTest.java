/*
 * Checks StorageHelper's round trips: a string put in, read from and removed from shared
 * preferences, and a string written to and read from an external file, with the fallback value
 * returned when nothing is stored.
 */
package com.meldelix.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {
    @Test
    public void sharedPreferencesPutGetRemove() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(StorageHelper.putStringInSharedPreferences(context, "garage", "car-7"));
        assertEquals("car-7", StorageHelper.getStringFromSharedPreferences(context, "garage", "none"));
        // Removal is passed null as its third argument and still reports success; afterwards the
        // read gives back the default value.
        assertTrue(StorageHelper.removeStringFromSharedPreferences(context, "garage", null));
        assertEquals("none", StorageHelper.getStringFromSharedPreferences(context, "garage", "none"));
    }

    @Test
    public void externalFilePutGetAndMissingFile() {
        // The external file calls take no Context, only a file name.
        assertTrue(StorageHelper.putStringInExternalFile("save.json", "{\"level\":3}"));
        assertEquals("{\"level\":3}", StorageHelper.getStringFromExternalFile("save.json", "none"));
        // A file never written gives back the fallback value.
        assertEquals("none", StorageHelper.getStringFromExternalFile("missing.json", "none"));
    }
}
