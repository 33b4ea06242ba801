/*
 * Runs one numbered splash-screen step on the UI thread, and the steps chain into each other. Step
 * 1 fades the root view in and posts step 3 on the start button. Step 3 slides and shrinks that
 * button toward the top right, and its end action runs step 4. Step 4 starts a SplashProgressTimer
 * whose finish posts step 2, which marks the activity as navigated, opens MainActivity and
 * finishes the splash. Step 0 is separate from this chain and shows the storage-permission dialog
 * through the SplashHolder.
 */
package app.download;

import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.listeners.DialogDismissListener;
import app.listeners.PermissionDialogListener;
import app.splash.SplashHolder;
import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.SplashActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** 启动页 UI 更新 Runnables（按步骤编号） */
public final class SplashStepRunnable implements Runnable {
    public final int step;
    public final SplashActivity activity;

    public SplashStepRunnable(SplashActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (step) {
            case 0: {
                // 步骤0：显示权限请求对话框
                SplashHolder ph = activity.permissionChecker;
                Dialog shown = ph.dialog;
                if (shown != null && shown.isShowing()) {
                    shown.dismiss();
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ph.activity);
                builder.setTitle("权限请求");
                builder.setMessage("本应用需要存储权限来保存下载的文件。\n\n请在接下来的对话框中点击\"立即授权\"来授予权限。");
                // Listener code 0 is the grant button and 1 is the exit button.
                // setCancelable(false) blocks back presses and outside taps, so these buttons are
                // how the user leaves the dialog.
                PermissionDialogListener pl = new PermissionDialogListener(ph, 0);
                builder.setPositiveButton("立即授权", pl);
                PermissionDialogListener nl = new PermissionDialogListener(ph, 1);
                builder.setNegativeButton("退出", nl);
                builder.setOnDismissListener(new DialogDismissListener(ph));
                builder.setCancelable(false);
                ph.dialog = builder.show();
                break;
            }
            case 1: {
                // 步骤1：播放淡入动画
                activity.rootView.animate()
                        .alpha(1f)
                        .setDuration(800)
                        .start();
                // Posted through the button's queue rather than run inline. Step 3 therefore reads
                // positions and sizes on a later UI pass while the fade is running.
                activity.startButton.post(new SplashStepRunnable(activity, 3));
                break;
            }
            case 2: {
                // 步骤2：跳转主页面
                activity.navigated = true;
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
                break;
            }
            case 3: {
                // 步骤3：startButton 移动并缩小的动画
                activity.startButton.setVisibility(View.VISIBLE);

                float animStartX = activity.startButton.getX();
                float animStartY = activity.startButton.getY();

                // margin converts 0 dp, so it is always 0. topOffset is 32 dp in pixels, for
                // example 96 px at a density of 3.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        0, activity.getResources().getDisplayMetrics());
                int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        32, activity.getResources().getDisplayMetrics());

                // The target is the content view's right edge inside its padding, minus the button
                // width, and 32 dp below the top padding. For a 1080 px content view with 48 px
                // right padding and a 200 px button, targetX is 832. The translations are the
                // distances from the button's current position to that target.
                float animTargetX = activity.contentView.getWidth()
                        - activity.contentView.getPaddingRight()
                        - activity.startButton.getWidth()
                        - margin;
                float animTargetY = activity.contentView.getPaddingTop() + topOffset;

                float animTranslationX = animTargetX - animStartX;
                float animTranslationY = animTargetY - animStartY;

                activity.startButton.animate()
                        .translationX(animTranslationX)
                        .translationY(animTranslationY)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .setDuration(800)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new SplashStepRunnable(activity, 4))
                        .start();
                break;
            }
            default: {
                // 步骤4：startButton动画完成，启动加载流程
                activity.progressIndicator.setIndeterminate(false);
                activity.progressIndicator.setMax(100);
                activity.progressIndicator.setProgress(100);
                activity.statusText.setVisibility(View.VISIBLE);
                activity.countDownTimer = new SplashProgressTimer(activity);
                activity.countDownTimer.start();
                break;
            }
        }
    }
}
