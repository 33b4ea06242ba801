/*
 * Serves two roles for the activity. As a tab configuration strategy it labels each download tab
 * with a live task count from the task manager. As a navigation listener it opens either a support
 * dialog or the recent-paths dialog and then closes the drawer.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;

/**
 * Computes each download tab's title from task counts; positions 0 to 3 are all, downloading,
 * completed and failed.
 */
public final class TabTitleUpdater implements NavigationView.OnNavigationItemSelectedListener, TabLayoutMediator.TabConfigurationStrategy {
    public final MainActivity activity;

    public TabTitleUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // 获取任务数量统计
        int allCount = activity.taskManager.getAllTasks().size();
        // Status codes used for the counts are 1 for downloading, 3 for completed and 4 for failed.
        int downloadingCount = activity.taskManager.getTasksByStatus(1).size();
        int completedCount = activity.taskManager.getTasksByStatus(3).size();
        int failedCount = activity.taskManager.getTasksByStatus(4).size();

        // 根据不同位置设置标题和数量
        switch (position) {
            // A position outside 0 to 3 matches no case and keeps whatever text the tab already
            // had.
            case 0:
                tab.setText(activity.getString(R.string.tab_all, allCount));
                break;
            case 1:
                tab.setText(activity.getString(R.string.tab_downloading, downloadingCount));
                break;
            case 2:
                tab.setText(activity.getString(R.string.tab_completed, completedCount));
                break;
            case 3:
                tab.setText(activity.getString(R.string.tab_failed, failedCount));
                break;
        }
    }

    /** 抽屉菜单：支持我们（分享、打赏、联系）和最近下载路径。 */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        // Only the support item is tested; every other menu item opens the paths dialog.
        if (item.getItemId() == R.id.nav_support) {
            // The three buttons pass actions 0, 1 and 2 to OptionClickListener; 2 reaches its
            // default branch.
            builder.setTitle(R.string.nav_support)
                    .setMessage("感谢使用！你可以把本应用分享给好友、打赏我们，或者给我们发送反馈。")
                    .setPositiveButton("分享", new OptionClickListener(activity, 0))
                    .setNegativeButton("打赏", new OptionClickListener(activity, 1))
                    .setNeutralButton("联系我们", new OptionClickListener(activity, 2));
        } else {
            String saved = activity.getSharedPreferences("download_paths", Context.MODE_PRIVATE).getString("paths", "");
            builder.setTitle(R.string.nav_paths);
            if (TextUtils.isEmpty(saved)) {
                builder.setMessage("暂无下载路径记录");
            } else {
                // The history is the comma-joined string AddDownloadListener writes, oldest first
                // and at most ten entries; the same array goes to CopyPathListener so a tapped
                // index maps back to its path.
                String[] paths = saved.split(",");
                builder.setItems(paths, new CopyPathListener(activity, paths));
            }
        }
        builder.show();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled.
        return true;
    }
}
