/*
 * Stand-in for NoHttp's NoHttp entry class, written for this project from its one caller
 * (util.CacheWordUtil): keeps the connect/read timeouts given to initialize(), creates file
 * download requests and hands out the shared download queue that runs them.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

public class NoHttp {

    private static Config sConfig = new Config();
    private static DownloadQueue sDownloadQueue;

    /** Timeouts in milliseconds for the downloads. */
    public static class Config {
        private int mConnectTimeout = 10000;
        private int mReadTimeout = 10000;

        public Config setConnectTimeout(int connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public Config setReadTimeout(int readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }
    }

    public static void initialize(Context context, Config config) {
        sConfig = config == null ? new Config() : config;
    }

    public static Config getConfig() {
        return sConfig;
    }

    /**
     * A request that downloads url into fileFolder/fileName. With isRange, a partial file left by
     * an earlier attempt is continued; with isDeleteOld, an existing file of that name is replaced,
     * otherwise it is reported as finished without downloading.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) {
            sDownloadQueue = new DownloadQueue(3);
        }
        return sDownloadQueue;
    }
}
