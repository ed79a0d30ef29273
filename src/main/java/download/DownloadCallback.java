/*
 * Receives a download's progress, then its success or a short failure reason.
 */
package download;

public interface DownloadCallback {
    void updateProgress(int progress);

    void failure(String reasonShort);

    void success();
}
