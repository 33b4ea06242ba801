/*
 * Row holder for the adapter's icon mode. The adapter fills icon and label with findViewById right
 * after construction, so both are null until then.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * DownloadAdapter 图标项视图持有者。
 */
public final class IconItemHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;

    public IconItemHolder(View itemView) { super(itemView); }
}
