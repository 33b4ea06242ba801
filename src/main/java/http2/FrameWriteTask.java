/*
 * Performs one of three small HTTP/2 connection jobs on an OkHttp task queue, chosen by type. Type
 * 0 writes a ping carrying streamId and code as its two payloads, and type 1 drops a pushed-stream
 * entry under the connection lock. Any other type writes a stream reset with the given code. A
 * write that throws IOException closes the whole connection with codes 2, 2. Every branch returns
 * -1, so the runner does not schedule the task again.
 */
package http2;

import okhttp3.internal.concurrent.Task;
import core._UtilCommonKt;

import java.io.IOException;

public final class FrameWriteTask extends Task {
    public final int streamId;
    public final int type;
    public final Connection connection;
    public final int code;

    public FrameWriteTask(String name, Connection connection, int streamId, int code, int type) {
        // true marks the task as cancelable when its queue shuts down.
        super(name, true);
        this.type = type;
        this.connection = connection;
        this.streamId = streamId;
        this.code = code;
    }

    @Override
    public final long runOnce() {
        switch (this.type) {
            case 0:
                int payload1 = this.streamId;
                int payload2 = this.code;
                Connection connection = this.connection;
                // getClass serves only to throw NullPointerException here if the connection is
                // null.
                connection.getClass();
                try {
                    connection.writer.ping(payload1, payload2, true);
                } catch (IOException e) {
                    connection.closeWithError(2, 2, e);
                }
                break;
            case 1:
                // The remove is done while holding the connection's monitor, matching the lock
                // other code takes to change pushedStreams.
                this.connection.pushObserver.getClass();
                _UtilCommonKt.checkValue("errorCode", this.code);
                synchronized (this.connection) {
                    this.connection.pushedStreams.remove(this.streamId);
                }
                break;
            default:
                try {
                    // Java allows a catch of a checked IOException only if the try body can throw
                    // one, and this dead throw provides that.
                    if (false) {
                        throw (IOException) null;
                    }
                    Connection conn = this.connection;
                    int resetStreamId = this.streamId;
                    int statusCode = this.code;
                    conn.getClass();
                    _UtilCommonKt.checkValue("statusCode", statusCode);
                    conn.writer.resetStream(resetStreamId, statusCode);
                } catch (IOException e) {
                    this.connection.closeWithError(2, 2, e);
                }
                return -1L;
        }
        return -1L;
    }
}
