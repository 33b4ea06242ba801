/*
 * Holds a ValueArray for the life of a ViewModel, so the array survives the owner's configuration
 * changes and is reset in onCleared.
 */
package lifecycle;

import androidx.lifecycle.ViewModel;

import collection.ValueArray;

public class CallbackStore extends ViewModel {
    public final ValueArray listeners = new ValueArray();

    // Releases every stored entry and empties the store.
    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        ValueArray store = this.listeners;
        int i = store.size;
        if (i > 0) {
            store.values[0].getClass();
            throw new ClassCastException();
        }
        // Slots are set to null so the array keeps no references once its size is zero.
        Object[] items = store.values;
        for (int i2 = 0; i2 < i; i2++) {
            items[i2] = null;
        }
        store.size = 0;
    }
}
