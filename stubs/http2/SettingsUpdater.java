// Stand-in for the reader side of OkHttp's Http2Connection that applies new peer settings.
package http2;

public final class SettingsUpdater {
    public final Connection connection;

    public SettingsUpdater(Connection connection) {
        this.connection = connection;
    }
}
