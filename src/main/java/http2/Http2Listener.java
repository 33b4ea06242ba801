/*
 * Base for objects told about a connection's settings and new incoming streams. By default
 * onSettings only checks its arguments, so subclasses need override only onStream.
 */
package http2;

import checks.Validate;
import okhttp3.internal.http2.Settings;

public abstract class Http2Listener {
    /**
     * A single shared listener that turns away all streams.
     */
    public static final RefuseIncomingStreams REFUSE_INCOMING_STREAMS = new RefuseIncomingStreams();

    public void onSettings(Connection connection, Settings settings) {
        Validate.checkParameter(connection, "connection");
        Validate.checkParameter(settings, "settings");
    }

    public abstract void onStream(Stream stream);
}
