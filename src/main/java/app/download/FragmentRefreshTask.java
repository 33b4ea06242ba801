/*
 * Refreshes the download-list pages of the activity's pager, with the amount of work chosen by
 * mode. Mode 0 reloads every added page and installs any missing page with its position argument.
 * It then reloads the visible page again, updates titles and logs any exception. Mode 1 updates
 * titles, then reloads every added page and then the visible one; mode 2 hands mode 3 to
 * runOnUiThread. Any other mode updates titles and reloads only the visible page.
 */
package app.download;

import android.os.Bundle;
import android.util.Log;

import app.download.ui.DownloadListFragment;
import com.ixtevan.dowplugin.MainActivity;

public final class FragmentRefreshTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public FragmentRefreshTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                try {

                    // 强制刷新所有Fragment
                    for (int i = 0; i < activity.pagerAdapter.getItemCount(); i++) {
                        // Fragments are reloaded only when present and isAdded() is true; a present
                        // fragment failing isAdded() is left untouched.
                        DownloadListFragment fragment = activity.pagerAdapter.getTab(i);
                        if (fragment != null && fragment.isAdded()) {
                            fragment.loadTasks();

                            Log.d("MainActivity", "强制刷新Fragment " + i + " 的数据");
                        } else if (fragment == null) {
                            // 如果Fragment不存在，创建并添加
                            DownloadListFragment newFragment = new DownloadListFragment();
                            Bundle args = new Bundle();
                            // The new page gets its index as the "position" argument before setTab
                            // installs it; it is not loaded in this pass.
                            args.putInt("position", i);
                            newFragment.setArguments(args);
                            activity.pagerAdapter.setTab(i, newFragment);
                            Log.d("MainActivity", "创建新的Fragment: " + i);
                        }
                    }


                    // The visible page, if added, was already reloaded in the loop; this second
                    // call loads it once more after any pages were installed.
                    final int currentPosition = activity.viewPager.getCurrentItem();
                    DownloadListFragment currentFragment = activity.pagerAdapter.getTab(currentPosition);
                    if (currentFragment != null && currentFragment.isAdded()) {
                        currentFragment.loadTasks();
                        Log.d("MainActivity", "再次刷新当前可见Fragment: " + currentPosition);
                    }

                    // 最后一次更新标签页标题
                    activity.updateTabTitles();

                } catch (Exception e) {
                    // An exception stops mode 0 where it occurs, so later pages and the title
                    // update are skipped and the error is only logged.
                    Log.e("MainActivity", "刷新Fragment数据失败: " + e.getMessage(), e);
                }
            }
            break;
        case 1:
            {
                // 更新所有标签页标题
                activity.updateTabTitles();

                // 同时刷新所有Fragment
                for (int i = 0; i < activity.pagerAdapter.getItemCount(); i++) {
                    DownloadListFragment fragment = activity.pagerAdapter.getTab(i);
                    if (fragment != null && fragment.isAdded()) {
                        fragment.loadTasks();
                    }
                }

                // 特别刷新当前可见的Fragment
                int currentPosition = activity.viewPager.getCurrentItem();
                DownloadListFragment currentFragment = activity.pagerAdapter.getTab(currentPosition);
                if (currentFragment != null && currentFragment.isAdded()) {
                    currentFragment.loadTasks();
                }
            }
            break;
        case 2:
            {
                // 更新UI前确保在主线程执行
                activity.runOnUiThread(new FragmentRefreshTask(activity, 3));
            }
            break;
        default:
            {
                // 更新标签页标题
                activity.updateTabTitles();

                // 获取当前可见的Fragment并刷新
                int currentPosition = activity.viewPager.getCurrentItem();
                DownloadListFragment currentFragment = activity.pagerAdapter.getTab(currentPosition);
                if (currentFragment != null && currentFragment.isAdded()) {
                    currentFragment.loadTasks();
                }
            }
            break;
        }
    }
}
