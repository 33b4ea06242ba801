/*
 * Acts on a task when a choice is made in its dialog, picking the action from the task's status at
 * click time. For statuses 1 and 2, choice 0 pauses or resumes the task, and any other choice
 * removes it through the manager's executor, registry and storage, then runs a
 * FragmentRefreshTask. Status 3 and all other statuses cancel the task and reload the fragment;
 * status 3 does this only on a choice other than 0, while the others restart on choice 0.
 */
package app.download.ui;

import tasks.TaskRegistry;

import http2.DownloadExecutor;

import android.content.DialogInterface;

import app.download.core.DownloadManager;

import app.download.core.DownloadTask;

import util.FileUtils;

import app.download.FragmentRefreshTask;

import com.ixtevan.dowplugin.MainActivity;

public final class TaskMenuListener implements DialogInterface.OnClickListener {

  public final DownloadTask task;
  public final DownloadManager manager;
  public final DownloadListFragment fragment;


  public TaskMenuListener(DownloadListFragment fragment, DownloadTask task, DownloadManager manager) {
    this.fragment = fragment;
    this.task = task;
    this.manager = manager;
  }
  @Override
  public final void onClick(DialogInterface d, int w) {
    // Status is read when the click happens, so the action follows the task's current state rather
    // than its state when the listener was built.
    int status = task.status;
    String taskId = task.taskId;
    DownloadManager manager = this.manager;
    switch (status) {
      case 1:
        if (w == 0) {
          manager.pauseDownload(taskId);
        } else {
          // If the registry no longer holds this id, nothing happens. Otherwise the task is
          // cancelled in the executor first, and then its files, its registry entry and its
          // storage record are removed.
          TaskRegistry registry = (TaskRegistry) manager.taskStore;
          DownloadTask task = registry.getTask(taskId);
          if (task != null) {
            ((DownloadExecutor) manager.executor).cancelTask(taskId);
            FileUtils.clearTaskFiles(task);
            registry.remove(taskId);
            ((FileUtils) manager.storage).removeFailed(task);
            new FragmentRefreshTask((MainActivity) manager.activity, 1).run();
          }
        }
        break;

      case 2:
        if (w == 0) {
          manager.resumeDownload(taskId);
        } else {
          TaskRegistry registry = (TaskRegistry) manager.taskStore;
          DownloadTask task = registry.getTask(taskId);
          if (task != null) {
            ((DownloadExecutor) manager.executor).cancelTask(taskId);
            FileUtils.clearTaskFiles(task);
            registry.remove(taskId);
            ((FileUtils) manager.storage).removeFailed(task);
            new FragmentRefreshTask((MainActivity) manager.activity, 1).run();
          }
        }
        break;

      case 3:
        // Only the second button does something for this status
        if (w != 0) {
          manager.cancelDownload(taskId);
          fragment.loadTasks();
        }
        break;

      default:
        if (w == 0) {
          manager.restartDownload(taskId);
        } else {
          // Any choice other than 0 cancels the task through the manager and reloads this
          // fragment's list directly.
          manager.cancelDownload(taskId);
          fragment.loadTasks();
        }
        break;
    }
  }
}
