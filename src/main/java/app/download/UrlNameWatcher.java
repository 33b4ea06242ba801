/*
 * Watches a URL field. After each edit it parses the text as a URL and copies the last path
 * segment into the name field, but only while that field is empty. It then starts a background
 * HttpRequestRunnable with code 2 and shows the checking text meanwhile. Empty or unparsable text
 * sets the invalid-URL status and starts no thread. Every accepted edit starts a new thread, so
 * several checks can run at the same time.
 */
package app.download;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import app.download.core.HttpRequestRunnable;
import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;
import com.google.android.material.textfield.TextInputEditText;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL 名称输入监听器 — 从 URL 中提取文件名并进行 URL 校验。
 */
public final class UrlNameWatcher implements TextWatcher {
    public final MainActivity activity;
    public final TextInputEditText nameInput;
    public final TextView statusView;

    public UrlNameWatcher(MainActivity activity, TextInputEditText nameInput, TextView statusView) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.statusView = statusView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public void afterTextChanged(Editable editable) {
        String url = editable.toString();
        if (!TextUtils.isEmpty(url)) {
            try {
                URL parsedUrl = new URL(url);
                String path = parsedUrl.getPath();
                if (!TextUtils.isEmpty(path)) {
                    int lastSlashIndex = path.lastIndexOf('/');
                    // Skips paths with no slash or ending in a slash. For "/files/a.zip" the name
                    // becomes "a.zip"; for "/files/" nothing is filled.
                    if (lastSlashIndex != -1 && lastSlashIndex < path.length() - 1) {
                        String fileName = path.substring(lastSlashIndex + 1);
                        // Only set if not already set by user
                        if (nameInput.getText() == null || TextUtils.isEmpty(nameInput.getText().toString())) {
                            nameInput.setText(fileName);
                        }
                    }
                }

                // 在后台线程中校验 URL
                statusView.setText(R.string.checking_url);
                // The watcher passes itself, the parsed URL and the status view. Code 2 differs
                // from the 1 that UrlTextWatcher passes to the same runnable.
                new Thread(new HttpRequestRunnable(this, parsedUrl, statusView, 2)).start();
            } catch (MalformedURLException e) {
                statusView.setText(R.string.invalid_url);
            }
        } else {
            statusView.setText(R.string.invalid_url);
        }
    }
}
