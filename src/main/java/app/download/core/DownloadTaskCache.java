package app.download.core;

import java.util.ArrayList;

import typeinfo.GenericType;

/**
 * Holds the generic list type so JSON can be parsed into DownloadTask objects.
 */
public final class DownloadTaskCache extends GenericType<ArrayList<DownloadTask>> {
}
