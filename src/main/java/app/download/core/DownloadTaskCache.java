/*
 * Gson type token for ArrayList<DownloadTask>, so fromJson rebuilds typed task lists.
 */
package app.download.core;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class DownloadTaskCache extends TypeToken<ArrayList<DownloadTask>> {
}
