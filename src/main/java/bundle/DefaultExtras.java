/*
 * Starts every new extras container with all entries of ExtrasDefaults.initialExtras put into its
 * own values map.
 */
package bundle;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultExtras extends BaseExtras {
    public DefaultExtras() {
        BaseExtras initialExtras = ExtrasDefaults.initialExtras;
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        this.values.putAll(initialExtras.values);
    }
}
