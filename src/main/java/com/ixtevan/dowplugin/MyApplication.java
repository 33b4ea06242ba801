package com.ixtevan.dowplugin;

import tracking.ActivityTracker;
import tracking.AppConstants;

import android.app.Application;

public class MyApplication extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // Reading AppConstants.flags runs its static setup before callbacks are registered.
        int[] flags = AppConstants.flags;
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }
}
