/*
 * Listener that closes each incoming stream at once with code 8 and no cause.
 */
package http2;

public final class RefuseIncomingStreams extends Http2Listener {
    @Override
    public final void onStream(Stream stream) {
        stream.close(8, null);
    }
}
