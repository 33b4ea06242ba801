/*
 * Shows one tab's download tasks in a RecyclerView, and switches to an empty view when the tab has
 * none. The tab number comes from the fragment arguments in onCreate. onViewCreated builds the
 * list and its adapter, and loadTasks then refills the adapter's list from the shared
 * DownloadManager when the view is created and on each resume. updateTask changes a single row
 * instead, inserting, replacing or removing it by task id depending on whether the task's status
 * fits this tab. Both methods write into the adapter's downloadTasks list, which must be an
 * ArrayList for their casts to succeed.
 */
package app.download.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadAdapter;

import app.download.core.DownloadManager;

import app.download.core.DownloadTask;

/**
 * Fragment to display a list of download tasks filtered by status.
 */
public class DownloadListFragment extends Fragment {

	private static final String TAG = "DownloadListFragment";
	private static final String ARG_TYPE = "position";

	/**
	 * Tab number read from the "position" argument; it stays 0 when the fragment has no arguments.
	 */
	public int position;
	public RecyclerView recyclerView;
	public DownloadAdapter adapter;
	public TextView emptyView;

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (getArguments() != null) {
			position = getArguments().getInt(ARG_TYPE, 0);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2131427378, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		recyclerView = (RecyclerView)
      view.findViewById(2131231130);
		emptyView = (TextView)
      view.findViewById(2131230919);
		recyclerView.setLayoutManager(
      new LinearLayoutManager(getContext()));
		adapter = new DownloadAdapter(getContext());
    recyclerView.setAdapter(adapter);
		adapter.labels = new FileUtils(11, this);
		// This first load fills the list; onResume loads it again each time the fragment resumes.
		loadTasks();
	}
  
	@Override
	public final void onResume() {
		super.onResume();
		loadTasks();
	}

	/**
	 * Loads the tasks for this tab from the manager into the adapter.
	 */
	public final void loadTasks() {
		// These guards return early when the method is called before onViewCreated has set the
		// adapter and views, or when the fragment has no context.
		if (getContext() == null) {
			Log.w(TAG, "Cannot load data: context is null");
			return;
		}
		if (adapter == null) {
			Log.w(TAG, "Cannot load data: adapter is null");
			return;
		}
		if (recyclerView == null || emptyView == null) {
			Log.w(TAG, "Cannot load data: views are not initialized");
			return;
		}
		final DownloadManager manager = DownloadManager.getInstance(getContext());
		List<DownloadTask> tasks;
		// Tab to status: tab 1 shows status 1, tab 2 shows status 3 and tab 3 shows status 4,
		// while tab 0 and any other number show every task.
		switch (position) {
			case 1:
				tasks = manager.getTasksByStatus(1);
				break;
			case 2:
				tasks = manager.getTasksByStatus(3);
				break;
			case 3:
				tasks = manager.getTasksByStatus(4);
				break;
			case 0:
			default:
				tasks = manager.getAllTasks();
				break;
		}
		// The contents are replaced in place, so the adapter keeps the same list object and
		// notifyDataSetChanged redraws every row.
		final ArrayList<DownloadTask> data = (ArrayList<DownloadTask>) adapter.downloadTasks;
		data.clear();
		data.addAll(tasks);
		adapter.notifyDataSetChanged();
		if(tasks.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates a task in the list, adding it if it is missing, or removes it
	 * when it no longer belongs to this tab.
	 * @param task The download task
	 */
	public final void updateTask(DownloadTask task) {
		if (task == null) {
			Log.w(TAG, "Cannot update task: task is null");
			return;
		}

		if (adapter == null) {
			Log.w(TAG, "Cannot update task: adapter is null");
			return;
		}

		final int pos = this.position;
		final int stat = 
      task.status;
		final String id = task.taskId;
		final DownloadAdapter obs = adapter;
		final ArrayList<DownloadTask> list = 
      (ArrayList<DownloadTask>) adapter.downloadTasks;
    
		// A task belongs here when the tab is 0 or its status matches through the same pairs
		// loadTasks uses; for example, a status 3 task fits tab 2 but is removed from tab 1.
		boolean showsAll = 
      pos == 0;
		boolean matches = 
      pos == 1 
      && stat == 1;
		boolean isDone = 
      pos == 2 
      && stat == 3;
		boolean isFailed = 
      pos == 3 
      && stat == 4;

		if (matches || isDone || isFailed || showsAll) {
      // The lookup is by id, so a new object for a task that is already listed replaces the old
      // one at the same index.
      int index = adapter.indexOfId(id);
      if (index != -1) {
        list.set(index, task);
        obs.notifyItemChanged(index);
      } else {
        // Only a task whose id was not found reaches this branch; contains is a second check that
        // stops the same object from being added twice.
        if (!list.contains(task)) {
          list.add(task);
          obs.notifyItemInserted(list.size() - 1);
        }
      }
      // After a replace or an insert the list holds at least one row, so the list view is shown.
      if (recyclerView != null && emptyView != null) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
    } else {
      // A task that no longer fits is dropped if it is listed; an id that is not in the list
      // changes nothing.
      int i = adapter.indexOfId(id);
      if (i != -1) {
        list.remove(i);
        obs.notifyItemRemoved(i);
      }
      // A list left empty switches to the empty view.
      if (((ArrayList<DownloadTask>) adapter.downloadTasks).size() == 0 
        && recyclerView != null && emptyView != null) {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      }
    }
	}
	
}
