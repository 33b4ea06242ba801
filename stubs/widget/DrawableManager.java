// Adapter for appcompat's shared resource manager, which loads and tints drawables.
package widget;

import androidx.appcompat.widget.ResourceManagerInternal;

public final class DrawableManager {
    private DrawableManager() {}

    public static ResourceManagerInternal get() {
        return ResourceManagerInternal.get();
    }
}
