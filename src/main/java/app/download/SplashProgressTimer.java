/*
 * Two-second countdown that ticks every 100 ms and mirrors the remaining time on the splash
 * screen. When it finishes, it posts step 2 of SplashStepRunnable to open the main screen, unless
 * navigation has already happened.
 */
package app.download;

import android.os.CountDownTimer;

import com.ixtevan.dowplugin.SplashActivity;

/** 启动页加载倒计时器（2 秒倒计时） */
public final class SplashProgressTimer extends CountDownTimer {
    public final SplashActivity activity;

    public SplashProgressTimer(SplashActivity activity) {
        super(2000, 100);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds round up: 1500 ms left shows 2, and 900 ms left shows 1. The bar falls from 100
        // toward 0, so 1500 ms left gives 75.
        int secondsLeft = (int) (millisUntilFinished / 1000) + 1;
        int progress = (int) (millisUntilFinished * 100 / 2000);
        activity.statusText.setText(String.valueOf(secondsLeft));
        activity.progressIndicator.setProgress(progress);
    }

    @Override
    public void onFinish() {
        if (!activity.navigated) {
            activity.runOnUiThread(new SplashStepRunnable(activity, 2));
        }
    }
}
