package app.download;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;

/**
 * Computes each download tab's title from task counts; positions 0 to 3 are all, waiting, running
 * and completed.
 */
public final class TabTitleUpdater implements O0.d_2, Y0.j_2 {
    public final MainActivity activity;

    public TabTitleUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Y0.f tab, int position) {
        // 获取任务数量统计
        int allCount = activity.taskManager.getAllTasks().size();
        // Status codes used for the counts are 1 for waiting, 3 for running and 4 for completed.
        int waitCount = activity.taskManager.getTasksByStatus(1).size();
        int runningCount = activity.taskManager.getTasksByStatus(3).size();
        int completedCount = activity.taskManager.getTasksByStatus(4).size();

        // 根据不同位置设置标题和数量
        switch (position) {
            // Positions outside 0..3 leave the tab title unchanged.
            case 0:
                tab.a(activity.getString(R.string.tab_title_all, allCount));
                break;
            case 1:
                tab.a(activity.getString(R.string.tab_title_waiting, waitCount));
                break;
            case 2:
                tab.a(activity.getString(R.string.tab_title_running, runningCount));
                break;
            case 3:
                tab.a(activity.getString(R.string.tab_title_completed, completedCount));
                break;
        }
    }
}
