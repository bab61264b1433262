/*
 * Stand-in for NoHttp's DownloadListener, written for this project: callbacks of one download,
 * all delivered on the main thread. "what" is the number given to DownloadQueue.add.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {

    /** The server answered; rangeSize bytes were already on disk, allCount is the full size (0 if unknown). */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent, fileCount bytes on disk, speed in bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);

    void onDownloadError(int what, Exception exception);
}
