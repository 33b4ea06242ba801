/*
 * Runs file downloads on a shared OkHttpClient and a pool of three threads. It tracks each
 * in-flight Call by task id so that cancelTask and resumeDownload can stop it, and it posts state
 * changes to reporters through a Handler. It also builds tinted ColorStateLists and layered
 * progress drawables from resource and theme ids. The six Object fields hold different things
 * depending on the constructor used. The no-arg constructor fills them with id arrays for
 * getTintForResource. The FileUtils constructor fills them with the client, pool, handler, task
 * store and call map that the download methods cast them to. The TaskRunner constructor sets only
 * client and calls.
 */
package http2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;

import okhttp3.Call;
import checks.Validate;
import okhttp3.OkHttpClient;
import okhttp3.internal.concurrent.TaskRunner;
import core.ColorUtils;
import app.download.DownloadReporter;
import app.download.DownloadStateRunnable;
import util.FileUtils;
import platform.ColorResources;
import app.download.core.DownloadCallbackRunnable;
import app.download.core.DownloadTask;
import app.download.core.HttpRequestRunnable;

import widget.ColorFilters;
import widget.ThemeColors;
import widget.TintResources;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DownloadExecutor {
    /**
     * Holds an int[] of ids (no-arg constructor), the built OkHttpClient (download constructor) or
     * the TaskRunner (third constructor).
     */
    public final Object client;
    /**
     * Either an id array that getTintForResource scans with contains, or the three-thread
     * ExecutorService that runs each HttpRequestRunnable.
     */
    public Object executor;
    public Object options;
    public Object handler;
    /**
     * Either an id array for getTintForResource, or the FileUtils that resumeDownload hands failed
     * tasks to through saveFailed.
     */
    public Object store;
    /**
     * Either an id array for getTintForResource, the ConcurrentHashMap from task id to Call used
     * by cancelTask and resumeDownload, or REFUSE_INCOMING_STREAMS.
     */
    public Object calls;

    /**
     * getTintForResource reads the executor, store and calls arrays built here through contains,
     * and its casts to int[] hold only for an instance built by this constructor.
     */
    public DownloadExecutor() {
        this.client = new int[]{
            2131165300,
            2131165298,
            2131165224
        };
        this.executor = new int[]{
            2131165248,
            2131165283,
            2131165255,
            2131165250,
            2131165251,
            2131165254,
            2131165253
        };
        this.options = new int[]{
            2131165297,
            2131165299,
            2131165241,
            2131165293,
            2131165294,
            2131165295,
            2131165296
        };
        this.handler = new int[]{
            2131165273,
            2131165239,
            2131165272
        };
        this.store = new int[]{
            2131165291,
            2131165301
        };
        this.calls = new int[]{
            2131165227,
            2131165233,
            2131165228,
            2131165234
        };
    }

    /**
     * Download setup. calls maps a task id to its in-flight Call. The shared timeout uses the unit
     * from fileUtils.holder: with SECONDS, connect, read and write each get 60 s.
     */
    public DownloadExecutor(FileUtils fileUtils, Handler handler, FileUtils taskStore) {
        this.calls = new ConcurrentHashMap();
        this.options = fileUtils;
        this.handler = handler;
        this.store = taskStore;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        long timeout = 60;
        // A holder that is not a TimeUnit fails this cast with ClassCastException before any
        // client is built.
        TimeUnit timeUnit = (TimeUnit) fileUtils.holder;
        Validate.checkParameter(timeUnit, "unit");
        clientBuilder.connectTimeout(timeout, timeUnit);
        clientBuilder.readTimeout(timeout, timeUnit);
        clientBuilder.writeTimeout(timeout, timeUnit);
        this.client = clientBuilder.build();
        // With three workers, a fourth concurrent startDownload waits in the pool's queue until a
        // worker frees.
        this.executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false, and duplicate ids
     * change nothing.
     */
    public static boolean contains(int[] ids, int id) {
        for (int candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a four-entry list in which the pressed and focused colours both come from
     * ColorUtils.blend of the theme highlight and baseColor, the disabled colour comes from a
     * theme colour, and the enabled colour is baseColor itself.
     */
    public static ColorStateList createColorStateList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlightColor = ThemeColors.themeAttr(context, 2130903288);
        colors[0] = ThemeColors.themeColor(context, 2130903285);
        // ColorStateList picks the first state set that matches, so the disabled entry comes
        // first: a view that is both disabled and pressed gets colors[0].
        int[][] states = new int[4][];
        states[0] = ThemeColors.STATE_DISABLED;
        states[1] = ThemeColors.STATE_PRESSED;
        int pressedColor = ColorUtils.blend(highlightColor, baseColor);
        states[2] = ThemeColors.STATE_FOCUSED;
        int focusedColor = ColorUtils.blend(highlightColor, baseColor);
        states[3] = ThemeColors.STATE_ENABLED;
        colors[1] = pressedColor;
        colors[2] = focusedColor;
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    /**
     * Builds a three-layer drawable for a progress bar, with each layer made exactly
     * dimensionPixelSize square.
     */
    public static LayerDrawable createProgressDrawable(TintResources tintResources, Context context, int dimenId) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(dimenId);
        Drawable drawable = tintResources.getDrawable(context, 2131165287);
        Drawable drawable2 = tintResources.getDrawable(context, 2131165288);
        BitmapDrawable bitmapDrawable;
        BitmapDrawable tiledDrawable;
        // The first drawable is reused only if it is already a BitmapDrawable of exactly the
        // requested size. Otherwise it is drawn into a new ARGB_8888 bitmap of that size. For
        // example, a 48 px bitmap with a 24 px dimension is redrawn at 24×24.
        if (!(drawable instanceof BitmapDrawable) || drawable.getIntrinsicWidth() != dimensionPixelSize || drawable.getIntrinsicHeight() != dimensionPixelSize) {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            drawable.draw(canvas);
            bitmapDrawable = new BitmapDrawable(bitmap);
            // Two BitmapDrawables share one bitmap, so setting the tile mode on the progress copy
            // leaves the background layer untiled.
            tiledDrawable = new BitmapDrawable(bitmap);
        } else {
            bitmapDrawable = (BitmapDrawable) drawable;
            tiledDrawable = new BitmapDrawable(bitmapDrawable.getBitmap());
        }
        // Repeating along X lets the progress layer fill a bar wider than one square tile instead
        // of stretching it.
        tiledDrawable.setTileModeX(Shader.TileMode.REPEAT);
        // The secondary layer goes through the same size check but needs no tiled copy.
        if (!(drawable2 instanceof BitmapDrawable) || drawable2.getIntrinsicWidth() != dimensionPixelSize || drawable2.getIntrinsicHeight() != dimensionPixelSize) {
            Bitmap bitmap2 = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            drawable2.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            drawable2.draw(canvas2);
            drawable2 = new BitmapDrawable(bitmap2);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, drawable2, tiledDrawable});
        // These standard ids let a ProgressBar find the background, secondary progress and
        // progress layers by id rather than by position.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
        // mutate comes first so the colour filter lands on this drawable's own state rather than
        // on state shared with other instances of the same resource. A null mode falls back to
        // ColorFilters.DEFAULT_MODE.
        drawable.mutate().setColorFilter(ColorFilters.create(color, mode == null ? ColorFilters.DEFAULT_MODE : mode));
    }

    /**
     * Cancels the task's call unless it is already cancelled, then removes the map entry whether
     * or not a call was found. str must not be null, because ConcurrentHashMap rejects null keys.
     */
    public void cancelTask(String str) {
        Call call = (Call)((ConcurrentHashMap) this.calls).get(str);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        ((ConcurrentHashMap) this.calls).remove(str);
    }

    /**
     * Sets status to 1 and queues state code 7 to the reporter on the handler's thread, then hands
     * the request to the pool. The notification and the request run on different threads, so
     * either may start first.
     */
    public void startDownload(DownloadTask downloadTask, DownloadReporter reporter) {
        downloadTask.status = 1;
        if (reporter != null) {
            DownloadStateRunnable runnable = new DownloadStateRunnable(reporter, downloadTask, 7, (byte) 0);
            ((Handler)this.handler).post(runnable);
        }
        // The runnable receives this executor, so it can reach the client, the call map and the
        // handler while it runs.
        HttpRequestRunnable executor = new HttpRequestRunnable(this, downloadTask, reporter, 3);
        ((ExecutorService)this.executor).execute(executor);
        Log.d("DownloadExecutor", "Started download for task: " + downloadTask.taskId);
    }

    /**
     * Maps a resource id to its tint through a chain of single-id checks followed by the three id
     * arrays. It returns null when nothing matches.
     */
    public ColorStateList getTintForResource(Context context, int resId) {
        if (resId == 2131165244) {
            return ColorResources.getColorStateList(context, 2131034133);
        }
        if (resId == 2131165290) {
            return ColorResources.getColorStateList(context, 2131034136);
        }
        if (resId == 2131165289) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList themeColorStateList = ThemeColors.themeColorStateList(context, 2130903338);
            // If the theme list is missing or has one colour for all states, the disabled and
            // enabled colours are read directly from the theme. Otherwise they come from the
            // list's disabled state and its default colour. The checked colour is read from the
            // same theme attribute in both branches.
            if (themeColorStateList == null || !themeColorStateList.isStateful()) {
                states[0] = ThemeColors.STATE_DISABLED;
                colors[0] = ThemeColors.themeColor(context, 2130903338);
                states[1] = ThemeColors.STATE_CHECKED;
                colors[1] = ThemeColors.themeAttr(context, 2130903287);
                states[2] = ThemeColors.STATE_ENABLED;
                colors[2] = ThemeColors.themeAttr(context, 2130903338);
            } else {
                states[0] = ThemeColors.STATE_DISABLED;
                colors[0] = themeColorStateList.getColorForState(states[0], 0);
                states[1] = ThemeColors.STATE_CHECKED;
                colors[1] = ThemeColors.themeAttr(context, 2130903287);
                states[2] = ThemeColors.STATE_ENABLED;
                colors[2] = themeColorStateList.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        if (resId == 2131165232) {
            return createColorStateList(context, ThemeColors.themeAttr(context, 2130903285));
        }
        if (resId == 2131165226) {
            // A base colour of 0 leaves only the blended pressed and focused colours and the
            // theme's disabled colour non-zero.
            return createColorStateList(context, 0);
        }
        if (resId == 2131165231) {
            return createColorStateList(context, ThemeColors.themeAttr(context, 2130903283));
        }
        if (resId == 2131165285 || resId == 2131165286) {
            return ColorResources.getColorStateList(context, 2131034135);
        }
        // These three checks need the arrays from the no-arg constructor. For example, resId
        // 2131165233 is not in executor or store but is in calls, so the list for 2131034131 is
        // returned.
        if (contains((int[]) this.executor, resId)) {
            return ThemeColors.themeColorStateList(context, 2130903289);
        }
        if (contains((int[]) this.store, resId)) {
            return ColorResources.getColorStateList(context, 2131034132);
        }
        if (contains((int[]) this.calls, resId)) {
            return ColorResources.getColorStateList(context, 2131034131);
        }
        if (resId == 2131165282) {
            return ColorResources.getColorStateList(context, 2131034134);
        }
        return null;
    }

    /**
     * Prepares a task to continue: it drops any live call, makes the recorded progress agree with
     * the temp file, then sets status 0 and posts code 9. It submits no request itself.
     */
    public void resumeDownload(String str, DownloadTask downloadTask, DownloadReporter reporter) {
        Log.d("DownloadExecutor", "Resuming download for task: " + str + ", current status: " + downloadTask.status);
        // Any old call is cancelled and removed first, so a later request for this id does not
        // share the map slot with a stale call.
        Call call = (Call)((ConcurrentHashMap) this.calls).get(str);
        if (call != null) {
            Log.d("DownloadExecutor", "Removing existing call for task: " + str);
            if (!call.isCanceled()) {
                call.cancel();
            }
            ((ConcurrentHashMap) this.calls).remove(str);
        }
        try {
            File file = new File(downloadTask.getTempPath());
            // With no temp file there is nothing to resume from, so any recorded progress is reset
            // to 0.
            if (!file.exists()) {
                if (downloadTask.downloadedBytes > 0) {
                    Log.w("DownloadExecutor", "Temp file not found, resetting download progress for task: " + str);
                    downloadTask.downloadedBytes = 0L;
                }
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    // A failed mkdirs is only logged; the method still goes on to set status 0.
                    boolean created = parentFile.mkdirs();
                    if (!created) {
                        Log.w("DownloadExecutor", "Failed to create directory for temp file: " + parentFile.getAbsolutePath());
                    }
                }
            } else {
                Log.d("DownloadExecutor", "Temp file exists, size: " + file.length() + ", recorded progress: " + downloadTask.downloadedBytes);
                // The file length wins over the recorded count. For example, a recorded 5000 bytes
                // with a 4096-byte file gives downloadedBytes 4096, so the download continues from
                // byte 4096.
                if (file.length() != downloadTask.downloadedBytes) {
                    Log.w("DownloadExecutor", "Adjusting download progress to match temp file size");
                    downloadTask.downloadedBytes = file.length();
                }
            }
            downloadTask.status = 0;
            if (reporter != null) {
                ((Handler)this.handler).post(new DownloadStateRunnable(reporter, downloadTask, 9, (byte) 0));
            }
            Log.d("DownloadExecutor", "Prepared to resume download for task: " + str + ", from byte: " + downloadTask.downloadedBytes);
        } catch (Exception e) {
            Log.e("DownloadExecutor", "Error preparing to resume download: " + e.getMessage(), e);
            downloadTask.status = 4;
            e.getMessage();
            FileUtils fileUtils = (FileUtils)this.store;
            if (fileUtils != null) {
                fileUtils.saveFailed(downloadTask);
                Log.d("DownloadExecutor", "\u5df2\u4fdd\u5b58\u6062\u590d\u5931\u8d25\u7684\u4efb\u52a1\u5230\u6301\u4e45\u5316\u5b58\u50a8: " + downloadTask.fileName);
            }
            if (reporter != null) {
                String message = e.getMessage();
                ((Handler)this.handler).post(new DownloadCallbackRunnable(reporter, downloadTask, message, 1));
            }
        }
    }

    /**
     * Nothing is posted without a reporter.
     */
    public void notifyStatus(final DownloadTask task, DownloadReporter asyncHandle) {
        if (asyncHandle != null) {
            // Progress is read on the calling thread before posting, so the runnable delivers the
            // value as of this call even if the task moves on before the handler runs.
            final int progress = task.getProgress();

            ((Handler) this.handler).post(
                new DownloadStateRunnable(asyncHandle, task, progress)
            );
        }
    }

    /**
     * Only client and calls are set; the download methods and getTintForResource cannot be used on
     * an instance built this way.
     */
    public DownloadExecutor(TaskRunner taskRunner) {
        Validate.checkParameter(taskRunner, "taskRunner");
        this.client = taskRunner;
        this.calls = Http2Listener.REFUSE_INCOMING_STREAMS;
    }
}
