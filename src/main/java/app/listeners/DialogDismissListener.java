package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.download.SplashStepRunnable;
import app.splash.SplashHolder;
import com.ixtevan.dowplugin.SplashActivity;

/**
 * (holder): on dismiss the holder forgets its dialog; (4, dialog): a click dismisses the dialog;
 * (5, splash): a click goes on to the main screen at once.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * The holder constructor sets kind 0. onDismiss casts target to SplashHolder, so only such an
     * instance may serve as a dismiss listener.
     */
    public final int kind;
    public final Object target;

    public DialogDismissListener(SplashHolder holder) {
        this.kind = 0;
        this.target = holder;
    }

    public DialogDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((SplashHolder) target).dialog = null;
    }

    @Override
    public void onClick(View v) {
        // Every kind other than 4 casts target to SplashActivity.
        if (kind == 4) {
            ((Dialog) target).dismiss();
        } else {
            new SplashStepRunnable((SplashActivity) target, 2).run();
        }
    }
}
