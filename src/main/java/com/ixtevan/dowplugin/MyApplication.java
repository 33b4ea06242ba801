/*
 * Registers Material dynamic colors when the app starts, so every activity uses the device's
 * dynamic palette where it is supported.
 */
package com.ixtevan.dowplugin;

import com.google.android.material.color.DynamicColors;

import android.app.Application;

public class MyApplication extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        DynamicColors.applyToActivitiesIfAvailable(this);
    }
}
