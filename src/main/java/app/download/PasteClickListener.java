/*
 * Pastes the first clipboard item's text into the target field, replacing its content, or shows a
 * paste-failed snackbar on the anchor view.
 */
package app.download;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

public final class PasteClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextInputEditText pasteTarget;
    public final View anchorView;

    public PasteClickListener(MainActivity activity, TextInputEditText title, View anchorView) {
        this.activity = activity;
    this.pasteTarget = title;
    this.anchorView = anchorView;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // All three checks must pass before an item is read: no clip, a null clip or a clip with
        // zero items all go to the failure snackbar.
        if (clipboard.hasPrimaryClip() &&
            clipboard.getPrimaryClip() != null &&
            clipboard.getPrimaryClip().getItemCount() > 0) {

            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            // An item holding only a URI or intent has null text and fails the same way.
            if (text != null) {
            String pastedText = text.toString();
            pasteTarget.setText(pastedText);
        } else {
            Snackbar.make(anchorView, anchorView.getResources().getText(R.string.error_paste_failed), Snackbar.LENGTH_SHORT).show();
        }
            } else {
        Snackbar.make(anchorView, anchorView.getResources().getText(R.string.error_paste_failed), Snackbar.LENGTH_SHORT).show();
        }
    }
}
