package app.splash;

import androidx.appcompat.app.AlertDialog;

import com.ixtevan.dowplugin.SplashActivity;

/** Holds the splash activity and the permission dialog it shows now, if any. */
public final class SplashHolder {
    public final int kind;
    public final SplashActivity activity;
    public final Object extra;
    /**
     * This is null when no dialog is shown. DialogDismissListener clears it on dismiss.
     */
    public AlertDialog dialog;

    public SplashHolder(int kind, SplashActivity activity, Object extra) {
        this.kind = kind;
        this.activity = activity;
        this.extra = extra;
    }
}
