/*
 * Checks CallbackStore.onCleared on an empty store and on a store whose first slot holds an entry
 * of the wrong type.
 */
package lifecycle;

import static org.junit.Assert.*;

import org.junit.Test;

public class CallbackStoreTest {
    @Test
    public void clearingPassesWhenEmptyAndThrowsForAStoredEntry() {
        CallbackStore store = new CallbackStore();
        store.onCleared();
        assertEquals(0, store.listeners.size);

        // Setting the slot and the size by hand stores a plain Object, which the cast inside
        // onCleared rejects.
        store.listeners.values[0] = new Object();
        store.listeners.size = 1;
        assertThrows(ClassCastException.class, store::onCleared);
    }
}
