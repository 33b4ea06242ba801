// Adapter for ViewGroup's layout suppression.
package layout;

import android.view.ViewGroup;

public final class ViewGroupHelper {
    private ViewGroupHelper() {}

    public static void setSuppressLayout(ViewGroup group, boolean suppress) {
        // ViewGroup.suppressLayout exists only from API 29.
        group.suppressLayout(suppress);
    }
}
