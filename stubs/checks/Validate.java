// Adapter for Kotlin's parameter null check under the name the code uses.
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class Validate {
    private Validate() {}

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
