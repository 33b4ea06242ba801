// Adapter over OkHttp's Http2Writer: writes real HTTP/2 frames to a connection's output. Error
// codes come as ErrorCode position + 1 (see _UtilCommonKt.checkValue).
package http2;

import java.io.IOException;

import core._UtilCommonKt;
import okhttp3.internal.http2.Http2Writer;
import okhttp3.internal.http2.Settings;
import okio.BufferedSink;

public final class FrameWriter {
    public final Http2Writer writer;

    public FrameWriter(BufferedSink sink) {
        this.writer = new Http2Writer(sink, true);
    }

    public void ping(int payload1, int payload2, boolean ack) throws IOException {
        writer.ping(ack, payload1, payload2);
    }

    public void resetStream(int streamId, int errorCode) throws IOException {
        writer.rstStream(streamId, _UtilCommonKt.checkValue("errorCode", errorCode));
    }

    /** Applies the peer's settings to this writer and acknowledges them. */
    public void applySettings(Settings peerSettings) throws IOException {
        writer.applyAndAckSettings(peerSettings);
    }

    public void close() throws IOException {
        writer.close();
    }
}
