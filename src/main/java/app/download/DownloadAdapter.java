/*
 * Feeds a RecyclerView in one of two modes fixed by the constructor: icon resources with optional
 * labels, or a list of DownloadTask rows. The mode field picks which cast getItemCount,
 * onCreateViewHolder and onBindViewHolder apply to the shared downloadTasks object, so that
 * object's type must match the mode. Task rows show name, URL, a size line, progress and a button
 * that depends on the status. Each bind attaches new TaskActionListener and TaskLongClickListener
 * objects that carry this adapter and the row's task. formatSize is static and formats both the
 * total and the downloaded byte counts.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.download.core.DownloadTask;
import app.download.ui.TaskActionListener;
import app.download.ui.TaskLongClickListener;
import app.download.ui.TaskViewHolder;

import com.ixtevan.dowplugin.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 下载任务列表适配器。
 */
public final class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set once in the constructor. Every switch treats 0 as icon mode and any other value as task
     * mode.
     */
    public final int mode;  // 0 = IconItemHolder, 1 = TaskViewHolder
    public final Context context;
    /**
     * Typed as Object so one field can hold either payload, and indexOfId and the bind code cast
     * it back. The reference is final, so the task list can only change in place, not be replaced.
     */
    public final Object downloadTasks;  // int[] in icon mode, ArrayList<DownloadTask> in task mode
    /**
     * The task-mode constructor leaves this null. Binding handles null or a short array by
     * skipping the label.
     */
    public Object labels;   // String[] in icon mode

    /** Icon-only constructor — mode 0 (used for icon list) */
    public DownloadAdapter(Context context, int[] iconResIds, String[] labels) {
        this.mode = 0;
        this.context = context;
        this.downloadTasks = iconResIds;
        this.labels = labels;
    }

    /** Task-only constructor — mode 1 (used for download task list) */
    public DownloadAdapter(Context context) {
        this.mode = 1;
        this.context = context;
        this.downloadTasks = new ArrayList<DownloadTask>();
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536 bytes, log10(1536)/log10(1024) ≈ 1.06,
     * so unitIndex is 1 and the result is "1.50 KB". Values below 1024 get index 0 and print as B.
     * Zero or negative sizes return the unknown-size text, which also keeps log10 away from zero.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) return "未知大小";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024));
        double size = bytes / Math.pow(1024, unitIndex);
        return String.format("%.2f %s", size, units[unitIndex]);
    }

    /** Index of a task by its ID */
    @SuppressWarnings("unchecked")
    public int indexOfId(String taskId) {
        // Linear scan that returns the first task whose taskId equals the argument, or -1 if none
        // does. Works only in task mode, because in icon mode the cast fails on the int array.
        ArrayList<DownloadTask> tasks = (ArrayList<DownloadTask>) this.downloadTasks;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).taskId.equals(taskId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        switch (mode) {
            case 0: return ((int[]) downloadTasks).length;
            default: return ((ArrayList<?>) downloadTasks).size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            case 0: {
                // Icon mode
                View rv = LayoutInflater.from(context).inflate(R.layout.item_icon_tools, parent, false);
                IconItemHolder holder = new IconItemHolder(rv);
                // Child views are looked up once here and cached on the holder, so binding does no
                // view lookups.
                holder.icon = rv.findViewById(R.id.icon);
                holder.label = rv.findViewById(R.id.label);
                return holder;
            }
            default: {
                // Task mode
                View view = LayoutInflater.from(context).inflate(R.layout.item_download_task, parent, false);
                TaskViewHolder holder = new TaskViewHolder(view);
                holder.titleText = view.findViewById(R.id.download_title);
                holder.urlText = view.findViewById(R.id.download_url);
                holder.sizeText = view.findViewById(R.id.download_size);
                holder.statusText = view.findViewById(R.id.download_status);
                holder.progressBar = view.findViewById(R.id.download_progress);
                holder.actionButton = view.findViewById(R.id.download_action_button);
                return holder;
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0: {
                // Icon mode
                IconItemHolder icHolder = (IconItemHolder) holder;
                int[] dat = (int[]) this.downloadTasks;
                icHolder.icon.setImageResource(dat[position]);
                String[] lbls = (String[]) this.labels;
                // Labels are optional. When the array is missing or shorter than the icon list,
                // the recycled label keeps whatever text it had before.
                if (lbls != null && position < lbls.length) {
                    icHolder.label.setText(lbls[position]);
                }
                break;
            }
            default: {
                // Task mode
                TaskViewHolder tHolder = (TaskViewHolder) holder;
                DownloadTask task = ((ArrayList<DownloadTask>) this.downloadTasks).get(position);
                tHolder.titleText.setText(task.fileName);
                tHolder.urlText.setText(task.url);

                // 格式化文件大小显示
                String sizeText = formatSize(task.totalBytes);
                // Computed once and shared by the size text and the progress bar.
                int progress = task.getProgress();
                if (task.totalBytes > 0 && task.downloadedBytes > 0) {
                    // 显示"已下载大小 / 总大小 • 百分比"
                    String downloaded = formatSize(task.downloadedBytes);
                    sizeText = downloaded + " / " + sizeText;
                    if (progress > 0 && progress < 100) {
                        sizeText += " • " + progress + "%";
                    }
                }
                tHolder.sizeText.setText(sizeText);

                // 设置进度条
                tHolder.progressBar.setProgress(progress);

                // 设置按钮状态和动作
                String statusText;
                // Status 1 to 4 map to downloading, paused, finished and failed, and any other
                // value shows as waiting. Paused and failed both use the play icon, with different
                // descriptions. Each branch sets visibility explicitly because holders are
                // recycled and would otherwise keep the previous row's button state.
                switch (task.status) {
                    case 1:  // 下载中
                        statusText = "下载中";
                        tHolder.actionButton.setIcon(context.getDrawable(R.drawable.ic_pause));
                        tHolder.actionButton.setContentDescription("暂停下载");
                        tHolder.actionButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:  // 已暂停
                        statusText = "已暂停";
                        tHolder.actionButton.setIcon(context.getDrawable(R.drawable.ic_play));
                        tHolder.actionButton.setContentDescription("继续下载");
                        tHolder.actionButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:  // 已完成
                        statusText = "已完成";
                        // INVISIBLE rather than GONE keeps the button's space, so the row layout
                        // stays the same whether or not the button shows.
                        tHolder.actionButton.setVisibility(View.INVISIBLE);
                        break;
                    case 4:  // 下载失败
                        statusText = "下载失败";
                        tHolder.actionButton.setIcon(context.getDrawable(R.drawable.ic_play));  // retry
                        tHolder.actionButton.setContentDescription("重试下载");
                        tHolder.actionButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        statusText = "等待中";
                        tHolder.actionButton.setVisibility(View.INVISIBLE);
                        break;
                }
                tHolder.statusText.setText(statusText);

                // 添加按钮点击事件
                tHolder.actionButton.setOnClickListener(
                        new TaskActionListener(
                            DownloadAdapter.this,
                            task, position));

                // 设置整个列表项可点击
                tHolder.itemView.setOnClickListener(
                        new TaskActionListener(
                            DownloadAdapter.this,
                            task));

                // 添加长按事件监听器
                tHolder.itemView.setOnLongClickListener(
                        new TaskLongClickListener(
                            DownloadAdapter.this, task));
                break;
            }
        }
    }
}
