/*
 * Plain JUnit tests that drive FrameWriteTask and SettingsReadTask through runOnce against a
 * Connection whose frames go to an in-memory okio Buffer, then read that buffer back as hex. A
 * listener records the settings and streams it is given, and throws an IOException from onStream
 * when failOnStream is set. Error codes passed to the tasks are ErrorCode position + 1, while the
 * written frames carry the wire code. frames() both reads and empties the buffer, so each check
 * sees only the frames written since the previous one.
 */
package http2;

import static org.junit.Assert.*;

import okhttp3.internal.http2.Settings;
import java.io.IOException;
import java.util.*;
import java.util.function.Consumer;
import okhttp3.internal.concurrent.TaskRunner;
import okio.Buffer;
import org.junit.Test;
import ref.Holder;

public class Http2TasksTest {
    final Buffer out = new Buffer();
    final List<Object> heard = new ArrayList<>();
    boolean failOnStream;
    final Connection conn = new Connection("c", out, new Http2Listener() {
        @Override public void onSettings(Connection c, Settings s) { heard.add(s); }
        @Override public void onStream(Stream s) {
            heard.add(s);
            // sneak throws the checked IOException out of a listener method that does not declare
            // it.
            if (failOnStream) sneak(new IOException());
        }
    }, TaskRunner.INSTANCE);

    @SuppressWarnings("unchecked")
    static <T extends Throwable> void sneak(Throwable t) throws T { throw (T) t; }

    Stream open(int id) {
        // Registers the stream in the connection's map with a send window of 100.
        Stream s = new Stream(id, conn, 100);
        conn.streams.put(id, s);
        return s;
    }

    // frame header: 24-bit length, type, flags, 31-bit stream id; then the payload
    String frames() { return out.readByteString().hex(); }

    @Test
    public void frameWriteTaskPingsResetsOrForgetsPushedStream() {
        new FrameWriteTask("ping", conn, 3, 7, 0).runOnce();
        // Length 8, type 6 (PING), flags 1 (ACK) and stream 0, followed by the two payload ints 3
        // and 7.
        assertEquals("000008" + "06" + "01" + "00000000" + "00000003" + "00000007", frames());

        // codes are ErrorCode position + 1: 8 is REFUSED_STREAM (wire 7), 14 HTTP_1_1_REQUIRED (wire 13)
        new FrameWriteTask("rst", conn, 5, 8, 2).runOnce();
        new FrameWriteTask("rst", conn, 5, 14, 2).runOnce();
        // Both resets are 4-byte RST_STREAM frames (type 3) on stream 5.
        assertEquals("000004" + "03" + "00" + "00000005" + "00000007" + "000004" + "03" + "00" + "00000005" + "0000000d", frames());

        conn.pushedStreams.add(5);
        conn.pushedStreams.add(7);
        // The push task only forgets pushed stream 5 and writes no frame, as the empty buffer at
        // the end of the test confirms.
        new FrameWriteTask("push", conn, 5, 8, 1).runOnce();
        assertEquals("[7]", conn.pushedStreams.toString());

        // null (0) and unknown error codes: nothing written or forgotten
        for (int code : new int[] {0, 15, 99}) {
            // A refused code throws before anything is written or removed, so stream 7 stays in
            // pushedStreams.
            assertThrows(IllegalArgumentException.class, () -> new FrameWriteTask("rst", conn, 5, code, 2).runOnce());
            assertThrows(IllegalArgumentException.class, () -> new FrameWriteTask("push", conn, 7, code, 1).runOnce());
        }
        assertEquals("[7]", conn.pushedStreams.toString());
        assertEquals("", frames());
    }

    @Test
    public void settingsUpdateMergesMovesWindowsAndAcks() {
        // Setting 4 is set beforehand to show that the update merges into the existing settings
        // rather than replacing them.
        conn.peerSettings.set(4, 100);
        Stream a = open(1);
        Settings update = new Settings();
        // Setting 7 is the initial window size, as getInitialWindowSize reads it below.
        update.set(7, 1048576);

        new SettingsReadTask("s", new SettingsUpdater(conn), update, 2).runOnce();

        assertEquals(100, conn.peerSettings.get(4));
        assertEquals(1048576, conn.peerSettings.getInitialWindowSize());
        // Open streams move by the change in the initial window: 1048576 - 65535 = 983041, and
        // adding that to 100 gives 983141.
        assertEquals(100 + 1048576 - 65535, a.windowSize);
        // An empty SETTINGS frame (type 4) with the ACK flag, on stream 0.
        assertEquals("000000" + "04" + "01" + "00000000", frames());

        // a smaller initial window shrinks them back
        update.set(7, 65535);
        new SettingsReadTask("s", new SettingsUpdater(conn), update, 2).runOnce();
        // The change is now 65535 - 1048576 = -983041, which brings the stream back to 100.
        assertEquals(100, a.windowSize);
    }

    @Test
    public void listenerGetsSettingsAndStreamsAndRefusesOrFailsStreams() {
        Settings settings = new Settings();
        // The holder carries the settings. With 0 as the last argument they reach onSettings; with
        // 1, a stream reaches onStream.
        Holder holder = new Holder(1);
        holder.value = settings;
        new SettingsReadTask("s", conn, holder, 0).runOnce();
        Stream s = open(5);
        new SettingsReadTask("s", conn, s, 1).runOnce();
        assertEquals(List.of(settings, s), heard);
        assertEquals(-1, s.errorCode);

        // a listener failing with an IOException closes only that stream, with code 2 (PROTOCOL_ERROR)
        failOnStream = true;
        new SettingsReadTask("s", conn, s, 1).runOnce();
        assertEquals(2, s.errorCode);
        assertFalse(conn.streams.containsKey(5));
        assertFalse(conn.isShutdown);
        // Code 2 goes out as wire code 1 in a RST_STREAM frame on stream 5.
        assertEquals("000004" + "03" + "00" + "00000005" + "00000001", frames());

        // This connection writes to the same buffer, so frames() below sees its reset.
        Connection refusing = new Connection("r", out, Http2Listener.REFUSE_INCOMING_STREAMS, TaskRunner.INSTANCE);
        Stream r = new Stream(9, refusing, 0);
        new SettingsReadTask("s", refusing, r, 1).runOnce();
        // The refusing listener closes the stream with 8, which is written as wire code 7.
        assertEquals(8, r.errorCode);
        assertEquals("000004" + "03" + "00" + "00000009" + "00000007", frames());
    }

    @Test
    public void failedWritesShutTheConnectionAndCloseItsStreams() throws IOException {
        // Each task runs against a fresh connection whose writer is closed beforehand, so its
        // first write fails.
        for (Consumer<Connection> task : List.<Consumer<Connection>>of(
                c -> new FrameWriteTask("ping", c, 1, 2, 0).runOnce(),
                c -> new FrameWriteTask("rst", c, 3, 8, 2).runOnce(),
                c -> new SettingsReadTask("s", new SettingsUpdater(c), new Settings(), 2).runOnce())) {
            Connection c = new Connection("x", new Buffer(), null, TaskRunner.INSTANCE);
            Stream s = new Stream(1, c, 0);
            c.streams.put(1, s);
            // After this every write throws IOException, including the GOAWAY and resets sent
            // during shutdown, and closeWithError swallows those failures.
            c.writer.close();
            task.accept(c);
            assertTrue(c.isShutdown);
            // The connection shutdown closes the open stream with code 2.
            assertEquals(2, s.errorCode);
        }
    }
}
