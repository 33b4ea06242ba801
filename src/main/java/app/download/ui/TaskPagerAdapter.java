package app.download.ui;

import com.ixtevan.dowplugin.MainActivity;

import app.download2.DownloadListFragment;

public final class TaskPagerAdapter extends androidx.viewpager2.adapter.d_2 {
    /**
     * One cached fragment per tab; slots stay null until filled.
     */
    public final DownloadListFragment[] tabs = new DownloadListFragment[4];

    public TaskPagerAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public final int a() {
        // The page count must match the tabs array length and the bounds check in getTab.
        return 4;
    }

    public final DownloadListFragment getTab(int position) {
        // Out-of-range positions return null rather than throwing.
        if (position < 0 || position >= 4) {
            return null;
        }
        return this.tabs[position];
    }
}
