/*
 * Checks that a new DefaultExtras starts with the entries of ExtrasDefaults.initialExtras but gets
 * its own map, so putting into it leaves the shared defaults untouched.
 */
package bundle;

import static org.junit.Assert.*;

import org.junit.Test;

public class DefaultExtrasTest {
    @Test
    public void copiesTheSharedDefaultsWithoutSharingThem() {
        ExtrasDefaults.initialExtras.values.put("shared", 1);
        try {
            DefaultExtras extras = new DefaultExtras();
            assertEquals(1, extras.values.get("shared"));
            extras.values.put("own", 2);
            assertFalse(ExtrasDefaults.initialExtras.values.containsKey("own"));
        } finally {
            // Clearing the static defaults keeps this entry out of other tests.
            ExtrasDefaults.initialExtras.values.clear();
        }
    }
}
