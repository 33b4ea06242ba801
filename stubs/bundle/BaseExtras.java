// Stand-in for lifecycle's CreationExtras: the key/value map that extras hold.
package bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseExtras {
    public final Map<Object, Object> values = new LinkedHashMap<>();
}
