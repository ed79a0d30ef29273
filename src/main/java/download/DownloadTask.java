package download;

import android.content.Context;

import java.io.File;

import app.settings.StoragePaths;

/** One file to fetch: its url, and the path in the download folder it is saved to (the url's file name). */
public class DownloadTask {
    private final String url;
    private final String localPath;

    public DownloadTask(Context context, String url) {
        this.url = url;
        this.localPath = StoragePaths.downloadDir + File.separator + url.substring(url.lastIndexOf('/') + 1);
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Names the task in the logs. */
    public String getTag() {
        return "[" + url + "]";
    }
}
