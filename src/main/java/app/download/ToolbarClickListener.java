/*
 * Dispatches toolbar clicks by toolbarItemId. 0 toggles between light and night mode, saves the
 * choice and confirms with a themed snackbar, and 1 shows an about dialog. Any other value builds
 * the create-task dialog. That dialog wires two URL watchers, a paste button that fills the URL
 * field, and an OK button handled by AddDownloadListener.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.textfield.TextInputEditText;

public final class ToolbarClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int toolbarItemId;

    public ToolbarClickListener(MainActivity activity, int toolbarItemId) {
        this.activity = activity;
        this.toolbarItemId = toolbarItemId;
    }

    @Override
    public void onClick(View v) {
        switch (toolbarItemId) {
            case 0:
                {
                // getDefaultNightMode returns the app-wide setting, not the mode resolved for this
                // activity.
                final int currentMode = AppCompatDelegate.getDefaultNightMode();
        String modeText;
        // 1 为日间模式，2 为夜间模式
        int newMode = 2;

        //控制切换日夜模式
        ImageButton nightButton = activity.findViewById(R.id.action_night);
        // Only an explicit night mode (2) switches to light; any other current value, such as
        // follow-system (-1), switches to night.
        if (currentMode == 2) {
            modeText = activity.getString(R.string.mode_light);
            nightButton.setImageResource(R.drawable.ic_night_icon); // 切换为夜间图标
            newMode = 1;
        } else {
            modeText = activity.getString(R.string.mode_night);
               nightButton.setImageResource(R.drawable.ic_light_icon); // 切换为日间图标
        }
        // 保存设置
        SharedPreferences prefs = activity.getSharedPreferences("DowPluginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nightMode", newMode);
        editor.putBoolean("themeChanged", true);
        editor.apply();
        // 应用模式
        AppCompatDelegate.setDefaultNightMode(newMode);
        // 显示提示
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), modeText, Snackbar.LENGTH_SHORT);
            // 获取Snackbar的视图并设置背景色
            ColorStateList backgroundColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.md_theme_primary, activity.getTheme()));
            // The snackbar colours are set before show(), so the message never appears with
            // the default styling.
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            // Tint and text colour come from the theme's primary and on-primary colours; the
            // message view is reached by casting the layout's first child to
            // SnackbarContentLayout.
            snackbarLayout.setBackgroundTintList(backgroundColor);// 设置背景色
            // 设置文字颜色
            int textColor = activity.getResources().getColor(R.color.md_theme_onPrimary, activity.getTheme());
            ((SnackbarContentLayout) snackbarLayout.getChildAt(0)).getMessageView().setTextColor(textColor);
            // 显示Snackbar
            snackbar.show();
            }break;
            case 1:
                {
                    // 关于对话框
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(R.string.about);
                    builder.setMessage("枫木Plugin \n\n版本：1.0.0 \n\n开发者：Sample工作室 \n\n版权所有 2023 - 2025");
                    // A null listener lets OK simply close the dialog.
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
                break;
            default:
                {
                    // 加载对话框视图
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // Inflating with a null parent is needed here because the dialog provides the
                    // parent once setView is called.
                    View dialogView = inflater.inflate(R.layout.task_create_dialog, null);

                    // 获取对话框中的组件 - URL输入框是核心组件
                    TextInputEditText urlInput = dialogView.findViewById(R.id.textinput_url);
                    // These same field instances go both to the URL watchers and to
                    // AddDownloadListener, which reads them only when OK is pressed.
                    TextInputEditText nameInput = dialogView.findViewById(R.id.textinput_name);
                    TextInputEditText extInput = dialogView.findViewById(R.id.textinput_ext);
                    TextInputEditText pathInput = dialogView.findViewById(R.id.textinput_path);

                    // 粘贴按钮
                    MaterialButton pasteButton = dialogView.findViewById(R.id.btn_paste);

                    // 文件大小显示
                    TextView fileSizeView = dialogView.findViewById(R.id.text_file_size);
                    // The size label starts at the placeholder; both URL watchers receive this
                    // view to update it.
                    fileSizeView.setText(R.string.no_size_info);

                    // URL变化监听
                    urlInput.addTextChangedListener(new UrlTextWatcher(activity, nameInput, extInput, fileSizeView));

                    // 创建对话框构建器
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setView(dialogView);
                    // The alert dialog dismisses itself after a button's listener returns, so a
                    // URL that AddDownloadListener rejects still closes the dialog, and its error
                    // snackbar appears on the activity.
                    builder.setPositiveButton(android.R.string.ok, new AddDownloadListener(activity, urlInput, nameInput, extInput, pathInput));
                    builder.setNegativeButton(R.string.cancel, null);

                    // 显示对话框前设置
                    Dialog dialog = builder.create();

                    // 粘贴按钮点击事件
                    pasteButton.setOnClickListener(new PasteClickListener(activity, urlInput, dialogView));

                    // URL变化时自动填充文件名
                    urlInput.addTextChangedListener(new UrlNameWatcher(activity, nameInput, fileSizeView));

                    // 显示对话框
                    dialog.show();
                }break;
        }
    }
}
