// Adapter for OkHttp's platform logger.
package platform;

import okhttp3.internal.platform.Platform;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {}

    /** Level as in OkHttp's Platform: 4 is INFO, 5 is WARN. */
    public static void log(String message, int level, Throwable t) {
        Platform.get().log(message, level, t);
    }
}
