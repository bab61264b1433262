/*
 * Stand-in for NoHttp's DownloadQueue, written for this project: runs download requests on a few
 * worker threads. Each request is fetched with HttpURLConnection into "<name>.nohttp" in its
 * folder (continued with a Range header when the request allows it and such a part exists), then
 * renamed to its file name. The listener's callbacks are posted to the main thread.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each add runs its request on a fixed pool of threadCount daemon threads, and every listener call
 * is posted through one Handler on the main looper. NoHttp hands onDownloadError its own error
 * types, such as ServerError or StorageReadWriteError. This stub instead passes on the raw
 * exception: an IOException it builds itself, or whatever HttpURLConnection and the file streams
 * throw.
 */
public class DownloadQueue {

    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadCount) {
        mExecutor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            private int mNumber;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-download-" + (++mNumber));
                t.setDaemon(true);
                return t;
            }
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(what, request, listener);
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) {
        if (request.isCanceled()) {
            postCancel(what, listener);
            return;
        }
        HttpURLConnection conn = null;
        try {
            File folder = new File(request.getFileDir());
            // Several downloads into one new folder run at once; another may have just made it.
            if (!folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("Cannot create folder " + folder);
            }
            final File target = new File(folder, request.getFileName());
            if (target.exists()) {
                if (request.isDeleteOld()) {
                    target.delete();
                } else {
                    postFinish(what, target.getAbsolutePath(), listener);
                    return;
                }
            }
            File part = new File(folder, request.getFileName() + ".nohttp");
            if (!request.isRange() && part.exists()) {
                part.delete();
            }
            long rangeSize = part.exists() ? part.length() : 0;

            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            conn.setConnectTimeout(NoHttp.getConfig().getConnectTimeout());
            conn.setReadTimeout(NoHttp.getConfig().getReadTimeout());
            if (rangeSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + request.url());
            }
            final boolean isResume = rangeSize > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!isResume) {
                rangeSize = 0;
            }
            long contentLength = conn.getContentLengthLong();
            final long allCount = contentLength >= 0 ? rangeSize + contentLength : 0;
            final long startSize = rangeSize;
            final Headers headers = new Headers(conn.getHeaderFields());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, isResume, startSize, headers, allCount);
                }
            });

            long fileCount = rangeSize;
            long startTime = System.currentTimeMillis();
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(part, isResume)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        postCancel(what, listener);
                        return;
                    }
                    out.write(buffer, 0, len);
                    fileCount += len;
                    int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                        postProgress(what, progress, fileCount, (fileCount - startSize) * 1000 / elapsed, listener);
                    }
                }
            }
            if (request.isCanceled()) {
                postCancel(what, listener);
                return;
            }
            if (!part.renameTo(target)) {
                throw new IOException("Cannot rename " + part + " to " + target);
            }
            postFinish(what, target.getAbsolutePath(), listener);
        } catch (final Exception e) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(what, e);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final int what, final int progress, final long fileCount, final long speed,
                              final DownloadListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(what, progress, fileCount, speed);
            }
        });
    }

    private void postFinish(final int what, final String filePath, final DownloadListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, filePath);
            }
        });
    }

    private void postCancel(final int what, final DownloadListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(what);
            }
        });
    }
}
