/*
 * Row holder for one download item. The constructor only passes the view up, so the six view
 * fields stay null until something assigns them.
 */
package app.download.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.recyclerview.widget.RecyclerView;

public final class TaskViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView urlText;
    public TextView sizeText;
    public TextView statusText;
    public LinearProgressIndicator progressBar;
    public MaterialButton actionButton;

    public TaskViewHolder(View view) {
        super(view);
    }
}
