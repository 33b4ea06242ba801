// Stand-in for OkHttp's Http2Stream: one stream's send window, closed with an error code given as
// ErrorCode position + 1.
package http2;

import java.io.IOException;

public final class Stream {
    public final int id;
    public final Connection connection;
    public long windowSize;
    /** -1 while open, else the code it was closed with. */
    public int errorCode = -1;
    public IOException errorException;

    public Stream(int id, Connection connection, long windowSize) {
        this.id = id;
        this.connection = connection;
        this.windowSize = windowSize;
    }

    /** Closes the stream once: it leaves the connection and the peer gets a RST_STREAM frame. */
    public void close(int code, IOException cause) {
        synchronized (this) {
            if (errorCode != -1) {
                return;
            }
            errorCode = code;
            errorException = cause;
            notifyAll();
        }
        synchronized (connection) {
            connection.streams.remove(id);
        }
        try {
            connection.writer.resetStream(id, code);
        } catch (IOException e) {
            connection.closeWithError(2, 2, e);
        }
    }
}
