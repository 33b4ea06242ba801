package app.download;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.TextView;

import app.download.core.HttpRequestRunnable;
import com.ixtevan.dowplugin.MainActivity;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/** URL 文本框文本变化监听器 */
public final class UrlTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputEditText extInput;
    public final TextView statusView;
    /** The name last filled in from the URL; while the name field still holds it, URL edits refill it. */
    private String filledName;

    public UrlTextWatcher(MainActivity activity, TextInputEditText nameInput,
                           TextInputEditText extInput, TextView statusView) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.extInput = extInput;
        this.statusView = statusView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {
        String url = editable.toString().trim();
        // Matching filledName lets later URL edits keep replacing an auto-filled name; once the
        // user changes the name, it stops matching and updates stop. filledName starts as null, so
        // at first only a blank name field qualifies.
        if (!TextUtils.isEmpty(url) && (nameInput.getText() == null || TextUtils.isEmpty(nameInput.getText().toString().trim())
                || nameInput.getText().toString().equals(filledName))) {
            try {
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    URL parsedUrl = new URL(url);
                    String path = parsedUrl.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        int lastSlashIndex = path.lastIndexOf('/');
                        if (lastSlashIndex != -1 && lastSlashIndex < path.length() - 1) {
                            String fileName = path.substring(lastSlashIndex + 1);
                            try {
                                // Decoding turns "my%20file.zip" into "my file.zip". A malformed
                                // escape such as a lone % throws IllegalArgumentException, and the
                                // catch branch then uses the undecoded segment.
                                fileName = URLDecoder.decode(fileName, "UTF-8");
                                Log.d("MainActivity", "URL文本变化时解码文件名: " + fileName);
                                fileName = MainActivity.cleanFileName(fileName);
                                String name = fileName;
                                String ext = "";
                                int dotIndex = fileName.lastIndexOf('.');
                                // Splits only when the last dot is neither the first nor the last
                                // character. A cleaned "report.tar.gz" gives name "report.tar" and
                                // extension "gz". ".bashrc" or "data." keep the whole text as the
                                // name with an empty extension.
                                if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                                    name = fileName.substring(0, dotIndex);
                                    ext = fileName.substring(dotIndex + 1);
                                }
                                // Recorded so the next URL edit sees the name field as still
                                // auto-filled.
                                filledName = name;
                                nameInput.setText(name);
                                extInput.setText(ext);
                                // Puts the cursor at the end of the filled name.
                                nameInput.setSelection(name.length());
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                Log.e("MainActivity", "Error decoding filename: " + e.getMessage());
                                // Same split as the decoding path, applied to the raw segment.
                                // This path does not move the cursor.
                                fileName = MainActivity.cleanFileName(fileName);
                                String name = fileName;
                                String ext = "";
                                int dotIndex = fileName.lastIndexOf('.');
                                if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                                    name = fileName.substring(0, dotIndex);
                                    ext = fileName.substring(dotIndex + 1);
                                }
                                filledName = name;
                                nameInput.setText(name);
                                extInput.setText(ext);
                            }
                        }
                    }
                    // 在后台线程中继续处理该 URL 并更新状态显示
                    new Thread(new HttpRequestRunnable(this, parsedUrl, statusView, 1)).start();
                }
            } catch (MalformedURLException e) {
                Log.e("MainActivity", "Malformed URL: " + e.getMessage());
            }
        }
    }
}
