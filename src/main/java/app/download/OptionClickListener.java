/*
 * Runs one of three support actions, chosen by the action fixed at construction. Action 0 opens a
 * share chooser with a plain-text message. Action 1 builds and shows a bottom donation dialog
 * whose tab strip and pager page through two payment images. Any other value copies the feedback
 * address to the clipboard, shows a toast and offers a chooser of mail apps. TabTitleUpdater
 * creates it with actions 0, 1 and 2.
 */
package app.download;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.listeners.DialogDismissListener;
import tabs.TabConfigurator;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public OptionClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored; only action picks the branch, so each dialog button needs its own
        // instance.
        switch (action) {
            case 0: // 分享给好友
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用 DowPlugin 下载管理工具，它非常好用！推荐给你！");

                    // The chooser asks for a target app every time; the subject comes from string
                    // resources and the body is a fixed string.
                    activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
                }
                break;
            case 1: // 打赏我们
                {
                    // 创建一个自定义对话框
                    Dialog donateDialog = new Dialog(activity, R.style.CustomBottomDialogTheme);
                    // The no-title feature must be requested before setContentView, or Android
                    // throws when the content is already set.
                    donateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    donateDialog.setContentView(R.layout.dialog_donate_modal);

                    // 获取对话框中的视图组件
                    TabLayout tabLayout = donateDialog.findViewById(R.id.tabLayout);
                    ViewPager2 viewPager2 = donateDialog.findViewById(R.id.viewPager);
                    MaterialButton closeBtn = donateDialog.findViewById(R.id.btn_close);

                    // 创建支持的支付方式
                    int[] paymentMethods = new int[]{
                            R.drawable.wx_erweima,  // 微信二维码
                            R.drawable.zfb_erweima   // 支付宝二维码
                    };

                    // 创建支付方式对应的标题
                    String[] paymentLabels = new String[]{
                            "扫描微信二维码进行打赏",
                            "扫描支付宝二维码进行打赏"
                    };

                    // 设置适配器
                    DownloadAdapter paymentAdapter = new DownloadAdapter(
                            activity, paymentMethods, paymentLabels);
                    // Images and labels are parallel arrays: index 0 of each makes the first page,
                    // index 1 the second.
                    viewPager2.setAdapter(paymentAdapter);

                    // 设置TabLayout与ViewPager2联动
                    new TabLayoutMediator(tabLayout, viewPager2, new TabConfigurator(9)).attach();

                    // 设置关闭按钮点击事件
                    closeBtn.setOnClickListener(new DialogDismissListener(4, donateDialog));

                    // 添加动画效果
                    Window window = donateDialog.getWindow();
                    // When getWindow() returns null the dialog is still shown, just without the
                    // animation and bar styling.
                    if (window != null) {
                        // 设置动画
                        window.setWindowAnimations(R.style.CustomBottomDialogAnimation);

                        // 设置沉浸式状态栏效果
                        window.setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        window.setNavigationBarColor(ContextCompat.getColor(activity, android.R.color.transparent));

                        // 状态栏内容颜色适配主题
                        int flags = window.getDecorView().getSystemUiVisibility();
                        // UI_MODE_NIGHT_MASK isolates the night bits. Outside night mode the
                        // light-status-bar flag requests dark icons on the transparent bar. In
                        // night mode the existing flags are written back unchanged.
                        if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                                != Configuration.UI_MODE_NIGHT_YES) {
                            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        }
                        window.getDecorView().setSystemUiVisibility(flags);
                    }

                    // 显示对话框
                    donateDialog.show();
                }
                break;
            default: // 联系我们
                {
                    String email = "feedback@mail.example";

                    // The address is on the clipboard before the mail chooser opens, so it is
                    // still available if no mail app handles the mailto URI.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("反馈邮箱", email);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(activity, "已复制邮箱", Toast.LENGTH_SHORT).show();

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + email));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

                    // ActivityNotFoundException is caught so a device with no matching activity
                    // gets a toast rather than a crash.
                    try {
                        activity.startActivity(Intent.createChooser(emailIntent, "选择邮件应用"));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "未找到邮件应用", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
