// Stand-in for OkHttp's Http2Connection: the state that the HTTP/2 tasks read and change.
package http2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import core._UtilCommonKt;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.http2.PushObserver;
import okhttp3.internal.http2.Settings;
import okio.BufferedSink;

public final class Connection {
    public final String connectionName;
    public final FrameWriter writer;
    public final Http2Listener listener;
    public final PushObserver pushObserver = PushObserver.CANCEL;
    public final Set<Integer> pushedStreams = new LinkedHashSet<>();
    public final Map<Integer, Stream> streams = new LinkedHashMap<>();
    public final TaskQueue taskQueue;
    public Settings peerSettings = new Settings();
    public boolean isShutdown;

    public Connection(String connectionName, BufferedSink sink, Http2Listener listener, TaskRunner taskRunner) {
        this.connectionName = connectionName;
        this.writer = new FrameWriter(sink);
        this.listener = listener;
        this.taskQueue = taskRunner.newQueue();
    }

    /** Shuts the connection down: a GOAWAY with connectionCode, each open stream closed with streamCode. */
    public void closeWithError(int connectionCode, int streamCode, IOException cause) {
        Stream[] open;
        synchronized (this) {
            if (isShutdown) {
                return;
            }
            isShutdown = true;
            open = streams.values().toArray(new Stream[0]);
        }
        try {
            // GOAWAY always names stream 0 as the last one processed, unlike OkHttp, which sends
            // its last good stream id.
            writer.writer.goAway(0, _UtilCommonKt.checkValue("connectionCode", connectionCode), new byte[0]);
        } catch (IOException ignored) {
            // the streams are closed all the same
        }
        for (Stream stream : open) {
            stream.close(streamCode, cause);
        }
        try {
            writer.close();
        } catch (IOException ignored) {
            // the output is already gone
        }
    }
}
