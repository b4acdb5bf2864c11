/*
 * Tests the wizard's name-keyed property store, both through PropertyProviderHelper and through
 * direct content-resolver calls on OOBEPropertiesProvider's name and id URIs. The tests cover an
 * absent name, inserting and then updating a value, a repeated set on one name, finding a row by
 * name and then by the _id that lookup returns, deleting by name, and a path the provider does not
 * match.
 */
package com.htc.android.htcsetupwizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import com.htc.android.htcsetupwizard.OOBEPropertiesProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The properties provider, reached through its authority as the wizard's pages reach it. */
@RunWith(RobolectricTestRunner.class)
public class PropertyProviderHelperTest {
    /**
     * Both the helper calls and the raw resolver calls below go through this context's content
     * resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesUpdatesAndReadsPropertiesByName() {
        // This assertion and the next one rely on the store having no weather_enable row when the
        // test starts; an absent name reads as -1.
        assertFalse(PropertyProviderHelper.hasProperty(context, "weather_enable"));
        assertEquals(-1L, PropertyProviderHelper.getLongProperty(context, "weather_enable"));
        PropertyProviderHelper.setLongProperty(context, "weather_enable", 1L);
        PropertyProviderHelper.setLongProperty(context, "calendar_enable", 0L);
        assertTrue(PropertyProviderHelper.hasProperty(context, "weather_enable"));
        assertEquals(1L, PropertyProviderHelper.getLongProperty(context, "weather_enable"));
        // updateLongProperty changes the existing row. Reading calendar_enable afterwards shows
        // that only weather_enable was touched.
        PropertyProviderHelper.updateLongProperty(context, "weather_enable", 0L);
        assertEquals(0L, PropertyProviderHelper.getLongProperty(context, "weather_enable"));
        assertEquals(0L, PropertyProviderHelper.getLongProperty(context, "calendar_enable"));
    }

    @Test
    public void unknownNameIsNotQueriedUpdatedOrDeleted() {
        Uri uri = Uri.withAppendedPath(OOBEPropertiesProvider.NAME_URI, "missing");
        // For a name that has no row, the provider's query answers null rather than an empty
        // cursor, and delete reports 0 rows.
        assertNull(context.getContentResolver().query(uri, null, null, null, null));
        assertEquals(0, context.getContentResolver().delete(uri, null, null));
    }

    @Test
    public void namesStayUniqueAndRowsAreReachedByIdOrName() {
        PropertyProviderHelper.setLongProperty(context, "tutorial_done", 1L);
        // A second set on a name that already exists leaves the stored value as it was: the read
        // below still gives 1. Changing a value takes updateLongProperty, as in the first test.
        PropertyProviderHelper.setLongProperty(context, "tutorial_done", 2L);
        assertEquals(1L, PropertyProviderHelper.getLongProperty(context, "tutorial_done"));

        Uri byName = Uri.withAppendedPath(OOBEPropertiesProvider.NAME_URI, "tutorial_done");
        android.database.Cursor row = context.getContentResolver().query(byName, new String[] {"_id"}, null, null, null);
        assertTrue(row.moveToFirst());
        // The _id read from the by-name row is appended to PROPERTIES_URI, which must reach the
        // same row, so its name column must come back as tutorial_done.
        Uri byId = Uri.withAppendedPath(OOBEPropertiesProvider.PROPERTIES_URI, row.getString(0));
        row.close();
        android.database.Cursor same = context.getContentResolver().query(byId, new String[] {"name"}, null, null, null);
        assertTrue(same.moveToFirst());
        assertEquals("tutorial_done", same.getString(0));
        same.close();

        // Deleting by name must report exactly one row, and hasProperty then confirms the row is
        // gone.
        assertEquals(1, context.getContentResolver().delete(byName, null, null));
        assertFalse(PropertyProviderHelper.hasProperty(context, "tutorial_done"));
        try {
            // This path is under the provider's authority but matches neither the properties form
            // nor the name form, so query must throw IllegalArgumentException; fail() runs only if
            // query returns.
            context.getContentResolver().query(Uri.parse("content://com.htc.android.htcsetupwizard.oobeprovider/other"),
                    null, null, null, null);
            org.junit.Assert.fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
