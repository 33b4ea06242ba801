// Adapter over OkHttp's HTTP/2 Settings: a set of peer settings that can be merged.
package config;

public final class Settings {
    public final okhttp3.internal.http2.Settings delegate = new okhttp3.internal.http2.Settings();

    /** Takes every value that other sets, keeping this one's other values. */
    public void merge(Settings other) {
        delegate.merge(other.delegate);
    }

    public int getInitialWindowSize() {
        return delegate.getInitialWindowSize();
    }
}
