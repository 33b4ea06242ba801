/*
 * On API 30 and above, storage access can only be granted from the system page for all-files
 * access, so that page is opened for this package. Below API 30, the read and write storage
 * permissions are requested at run time, and the answer comes back to the activity.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import app.splash.SplashHolder;
import com.ixtevan.dowplugin.SplashActivity;

/** Buttons of the splash's permission dialog: 0 asks for storage access, 1 leaves the app. */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final SplashHolder holder;
    /**
     * 0 asks for access; any other value finishes the splash activity.
     */
    public final int action;

    public PermissionDialogListener(SplashHolder holder, int action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SplashActivity activity = holder.activity;
        if (action != 0) {
            activity.finish();
        } else if (Build.VERSION.SDK_INT >= 30) {
            // 所有文件访问权限只能在系统设置页中授予
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } else {
            // Request code 1 identifies this request in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
