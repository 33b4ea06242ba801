/*
 * Launch screen that checks storage access on every resume and moves on by posting
 * SplashStepRunnable steps. Below API 30, both read and write external storage permissions must be
 * granted; from API 30 on, all-files access is needed. With access, or without it after the first
 * launch, step 1 is posted after 500 ms. On a first launch without access, the stored flag is
 * cleared and step 0 is posted after 100 ms. The navigated flag and isFinishing stop any step from
 * being posted once the screen is leaving.
 */
package com.ixtevan.dowplugin;

import app.splash.SplashHolder;

import androidx.core.content.ContextCompat;

import app.listeners.DialogDismissListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.appcompat.app.AppCompatActivity;

import util.FileUtils;

import app.download.SplashStepRunnable;

public class SplashActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    
    /**
     * Loaded from preferences in onCreate. The first-launch path clears only the stored value, not
     * this field.
     */
    public boolean isFirstLaunch = true;
    /**
     * Checked before each post, so no step is queued once it is true.
     */
    public boolean navigated = false;


    public View contentView;
    public View rootView;
    public SplashHolder permissionChecker;

    public View startButton;
    public CircularProgressIndicator progressIndicator;
    public TextView statusText;
    public CountDownTimer countDownTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        this.startButton = findViewById(R.id.btn_splash_enter);
        this.rootView = findViewById(R.id.launch);
        this.contentView = findViewById(2131230998);
        this.progressIndicator = (CircularProgressIndicator) findViewById(R.id.progress_indicator_splash);
        this.statusText = (TextView) findViewById(R.id.tv_status_message);

        this.startButton.setOnClickListener(new DialogDismissListener(5, this));

        this.permissionChecker = new SplashHolder(14, this, new FileUtils(8, this));

        SharedPreferences preferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        this.isFirstLaunch = preferences.getBoolean("first_launch", true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The timer may never have been started, hence the null check.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean z;



        SplashHolder permissionChecker = this.permissionChecker;
        if (Build.VERSION.SDK_INT < 30) {
            SplashActivity splashActivity = (SplashActivity) permissionChecker.activity;
            int t = ContextCompat.checkSelfPermission(splashActivity, "android.permission.READ_EXTERNAL_STORAGE");
            // A result of 0 is PackageManager.PERMISSION_GRANTED, and both permissions must be
            // granted.
            z = (ContextCompat.checkSelfPermission(splashActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)
                    && (t == 0);
        } else {
            permissionChecker.getClass();
            z = Environment.isExternalStorageManager();
        }
        if (z) {
            if (!isFinishing() && !this.navigated) {
                this.contentView.postDelayed(new SplashStepRunnable(this,1), 500L);
            }
        } else if (this.isFirstLaunch) {
            if (!isFinishing() && !this.navigated) {

                // The stored flag is cleared before the step is posted, so a later launch takes
                // the non-first-launch path. This instance's field stays true, so a later resume
                // of the same screen still takes this branch.
                SharedPreferences.Editor editor = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit();
                editor.putBoolean("first_launch", false);
                editor.apply();

                this.contentView.postDelayed(new SplashStepRunnable(this,0), 100L);
            }
        } else if (!isFinishing() && !this.navigated) {
            this.contentView.postDelayed(new SplashStepRunnable(this,1), 500L);
        }
    }
}
