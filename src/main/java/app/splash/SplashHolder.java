package app.splash;

/** Holds the splash activity and the permission dialog it shows now, if any. */
public final class SplashHolder {
    public final int kind;
    public final Object activity;
    public final Object extra;
    public Object dialog;

    public SplashHolder(int kind, Object activity, Object extra) {
        this.kind = kind;
        this.activity = activity;
        this.extra = extra;
    }
}
