/*
 * Delivers a failure to a DownloadReporter when run. DownloadManager posts it to its main-thread
 * Handler, so reportFailure is called on that thread with the stored task and message.
 */
package app.download.core;

import app.download.DownloadReporter;

public final class DownloadCallbackRunnable implements Runnable {
    public final DownloadReporter listener;
    public final DownloadTask task;
    /**
     * May be null, since DownloadManager passes Exception.getMessage(), which has no message for
     * some exceptions.
     */
    public final String message;
    /**
     * Every value, the default included, leads to the same reportFailure call.
     */
    public final int kind;

    public DownloadCallbackRunnable(DownloadReporter reporter, DownloadTask task, String message, int ordinal) {
        this.kind = ordinal;
        this.listener = reporter;
        this.task = task;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.listener.reportFailure(this.task, this.message);
                return;
            case 1:
                this.listener.reportFailure(this.task, this.message);
                return;
            case 2:
                this.listener.reportFailure(this.task, this.message);
                return;
            case 3:
                this.listener.reportFailure(this.task, this.message);
                return;
            default:
                this.listener.reportFailure(this.task, this.message);
                return;
        }
    }
}
