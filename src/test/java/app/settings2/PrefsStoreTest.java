/*
 * Tests PrefsStore's stored string lists. Each call to store() builds a new anonymous PrefsStore
 * over the same application context and table "settings". A later call therefore sees only what an
 * earlier one stored, which makes each step below also a reload check.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;



import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    /**
     * Only getContext and getNativeTable are overridden, so every other PrefsStore method runs as
     * written.
     */
    private PrefsStore store() {
        Context context = RuntimeEnvironment.getApplication();
        return new PrefsStore() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getNativeTable() {
                return "settings";
            }
        };
    }

    @Test
    public void removingFromAStoredListShiftsTheRestDownAndSurvivesAReload() {
        store().addToStringList("devices", "device", null, "a");
        store().addToStringList("devices", "device", null, "b");
        store().addToStringList("devices", "device", null, "c");
        // "b" is added a second time; after the removal below, the expected list holds neither
        // copy.
        store().addToStringList("devices", "device", null, "b");

        store().removeFromStringList("devices", "device", null, "b");

        assertEquals(Arrays.asList("a", "c"), store().reloadStringList("devices", "device"));
        // With two entries left, the index key device2 must be empty, so the entries were
        // renumbered rather than left with a gap.
        assertEquals(null, store().getString("device2", null));
    }
}
