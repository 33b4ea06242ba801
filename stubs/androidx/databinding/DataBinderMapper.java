// Stand-in for the data binding runtime's DataBinderMapper (androidx.databinding:viewbinding's
// sibling, not served in a registry here): only the dependency list that the app's mapper fills.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBinderMapper {
    /** The mappers this one hands unknown layouts on to; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
