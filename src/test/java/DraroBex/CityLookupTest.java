/*
 * Checks that CityLookup.search lists the saved places first and the built-in places after them,
 * matching a name prefix in any letter case, and that the lookup's selection follows the result
 * list. The emulator must be started first because the saved places live in a RecordStore.
 */
package DraroBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.CityList;

/** Finding places by a name prefix, over the five saved places that the program's start stores. */
public class CityLookupTest {
    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    /**
     * Copies the getName of each found Place into an array, keeping the list order.
     */
    private static String[] names(CityList found) {
        String[] names = new String[found.getValues().size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Place) found.getValues().get(i)).getName();
        }
        return names;
    }

    @Test
    public void listsSavedThenBuiltInPlacesByPrefixInAnyCase() {
        // Puts the five default saved places back so that the order of the results is fixed.
        Place.initLatLonStore(true);
        CityLookup lookup = new CityLookup();
        // "aB" matches "Abu Dhabi" among the saved places, ahead of the built-in entries. The
        // first hit becomes the selection.
        CityList found = lookup.search("aB");
        assertArrayEquals(new String[] {"Abu Dhabi", "ABHA", "ABQAIQ", "ABU"}, names(found));
        assertSame(found.getValues().get(0), lookup.getSelection());
        // refresh(2) moves the selection to the third entry.
        found.refresh(2);
        assertSame(found.getValues().get(2), lookup.getSelection());
        assertArrayEquals(new String[] {"CALIFORNIA", "CALCUTTA", "CALICUT", "CALIMERE, POINT"},
                names(lookup.search("cal")));
        // With no match, the list is empty and the selection is null.
        CityList none = lookup.search("Qx");
        assertEquals(0, none.getValues().size());
        assertNull(lookup.getSelection());
    }
}
