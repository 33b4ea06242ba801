/*
 * Plain record of one download. The file path joins the directory and file name, and the temp path
 * adds ".tmp" to it. getProgress gives a whole percent, 0 while totalBytes is unknown; 512 of 2048
 * bytes gives 25.
 */
package app.download.core;

import java.io.File;

// 表示一个下载任务
public final class DownloadTask {
    public String taskId;
    public String url;
    public String fileName;
    public String directory;
    public long downloadedBytes;
    public long totalBytes;
    public int status;


    public final String getFilePath() {
        return this.directory + File.separator + this.fileName;
    }

    public final int getProgress() {
        if (this.totalBytes <= 0) {
            return 0;
        }
        return (int) ((this.downloadedBytes * 100) / this.totalBytes);
    }

    public final String getTempPath() {
        return getFilePath() + ".tmp";
    }
}
