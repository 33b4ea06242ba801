/*
 * Supplies four DownloadListFragment pages and keeps a reference to each in tabs, so they can be
 * reached by position. References are stored when createFragment builds a page and, after a
 * recreation, from fragments the fragment manager has already restored.
 */
package app.download.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixtevan.dowplugin.MainActivity;

public final class TaskPagerAdapter extends FragmentStateAdapter {
    public final DownloadListFragment[] tabs = new DownloadListFragment[4];

    public TaskPagerAdapter(MainActivity activity) {
        super(activity);
        // Tabs kept over a recreation come back through the fragment manager, not createFragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadListFragment) {
                setTab(((DownloadListFragment) fragment).position, (DownloadListFragment) fragment);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return 4;
    }

    /**
     * Returns null for positions outside 0 to 3, and for a page not yet created or restored.
     */
    public final DownloadListFragment getTab(int position) {
        if (position < 0 || position >= 4) {
            return null;
        }
        return this.tabs[position];
    }

    /** Builds the list of one tab; its position picks the task filter. */
    @Override
    public final Fragment createFragment(int position) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        setTab(position, fragment);
        return fragment;
    }

    public final void setTab(int position, DownloadListFragment fragment) {
        // Has no range check, so a position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.tabs[position] = fragment;
    }
}
