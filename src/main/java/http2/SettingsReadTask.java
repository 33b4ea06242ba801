/*
 * Runs one of three settings- and stream-related jobs for an HTTP/2 connection, chosen by type.
 * Type 0 passes settings held in a Holder to the listener, and type 1 hands a new stream to the
 * listener, closing the stream if that throws. Other types merge new peer settings into the
 * connection, apply them to the writer and grow or shrink each stream's send window by the change.
 * That merge path also schedules a type-0 task, so the listener learns the merged settings after
 * they are stored.
 */
package http2;

import checks.Validate;
import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.Settings;
import platform.Logger;
import ref.Holder;

import java.io.IOException;

public final class SettingsReadTask extends Task {
    public final int type;
    /**
     * A Connection for types 0 and 1, and a SettingsUpdater for the merge path.
     */
    public final Object connection;
    /**
     * A Holder of Settings for type 0, a Stream for type 1 and raw Settings for the merge path.
     */
    public final Object payload;

    public SettingsReadTask(String name, Object connection, Object payload, int type) {
        super(name, true);
        this.type = type;
        this.connection = connection;
        this.payload = payload;
    }

    @Override
    public final long runOnce() {
        Stream[] updatedStreams;
        switch (this.type) {
            case 0:
                Connection connection = (Connection) this.connection;
                Http2Listener listener = connection.listener;
                Settings settings = (Settings) ((Holder) this.payload).value;
                listener.onSettings(connection, settings);
                return -1L;
            case 1:
                try {
                    // the listener may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    ((Connection) this.connection).listener.onStream((Stream) this.payload);
                    return -1L;
                } catch (IOException e) {
                    // The listener failure is logged at level 4, then the stream is closed with
                    // code 2. An IOException from that close is dropped, so the task still ends
                    // normally.
                    Logger logger = Logger.INSTANCE;
                    Logger instance = Logger.INSTANCE;
                    String message = "Http2Connection.Listener failure for " + ((Connection) this.connection).connectionName;
                    instance.getClass();
                    Logger.log(message, 4, e);
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        ((Stream) this.payload).close(2, e);
                        return -1L;
                    } catch (IOException unused) {
                        return -1L;
                    }
                }
            default:
                SettingsUpdater settingsUpdater = (SettingsUpdater) this.connection;
                Settings newSettings = (Settings) this.payload;
                settingsUpdater.getClass();
                Holder holder = new Holder(1);
                Connection http2Connection = settingsUpdater.connection;
                long delta;
                // The writer lock is held from the merge through applySettings, so no other holder
                // of that lock writes between the peerSettings change and applying the settings.
                // The connection lock is taken inside it.
                synchronized (http2Connection.writer) {
                    synchronized (http2Connection) {
                        Settings oldPeerSettings = http2Connection.peerSettings;
                        Settings mergedSettings = new Settings();
                        // Merging the old settings first and then the new ones lets the new values
                        // override while the unspecified ones are kept.
                        mergedSettings.merge(oldPeerSettings);
                        mergedSettings.merge(newSettings);
                        holder.value = mergedSettings;
                        // The subtraction is done in long so that extreme window sizes cannot
                        // overflow int. For example, an old window of 65535 and a new one of
                        // 131070 give a delta of 65535.
                        delta = ((long) mergedSettings.getInitialWindowSize()) - ((long) oldPeerSettings.getInitialWindowSize());
                        if (delta == 0 || http2Connection.streams.isEmpty()) {
                            updatedStreams = null;
                        } else {
                            // The array snapshot lets the loop below run after the connection lock
                            // is released without seeing later changes to the map.
                            updatedStreams = (Stream[]) http2Connection.streams.values().toArray(new Stream[0]);
                        }
                        Settings newPeerSettings = (Settings) holder.value;
                        Validate.checkParameter(newPeerSettings, "<set-?>");
                        http2Connection.peerSettings = newPeerSettings;
                        // The listener is notified on the queue as a separate type-0 task rather
                        // than inline while these locks are held.
                        http2Connection.taskQueue.schedule(new SettingsReadTask(http2Connection.connectionName + " onSettings", http2Connection, holder, 0), 0L);
                    }
                    try {
                        http2Connection.writer.applySettings((Settings) holder.value);
                    } catch (IOException e) {
                        http2Connection.closeWithError(2, 2, e);
                    }
                }
                // Each stream's window changes by delta under that stream's own lock. Only a
                // positive delta wakes waiting threads, since a smaller window gives them nothing
                // new to send.
                if (updatedStreams != null) {
                    for (Stream stream : updatedStreams) {
                        synchronized (stream) {
                            stream.windowSize += delta;
                            if (delta > 0) {
                                stream.notifyAll();
                            }
                        }
                    }
                    return -1L;
                }
                return -1L;
        }
    }
}
