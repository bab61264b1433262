/*
 * Stand-in for KJFrame's KJHttp, written for this project: real HTTP over HttpURLConnection on
 * worker threads, with the HttpCallBack calls posted to the main thread.
 *  - get(url, params, cb): GET url?k=v&k=v (values as put; no '?' part without params)
 *  - post(url, params, cb): form body k=v&k=v (application/x-www-form-urlencoded), or
 *    multipart/form-data when a File was put (strings as text parts, files as binary parts)
 *  - jsonPost(url, params, cb): the putJsonParams text as an application/json body
 *  - download(path, url, cb): GET url into the file at path, onLoading(total, done) as it goes
 * The params' headers are sent with each request. A 2xx answer gives onSuccess(headers, body),
 * anything else onFailure(status, body); no connection or a broken transfer gives
 * onFailure(-1, error). onFinish always comes last. cancel(url)/cancelAll() stop the requests
 * (by the url they were started with) and drop their remaining callbacks.
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each public call wraps its request in a Task, and start() adds that Task to the running list
 * before queueing it, so cancel(url) can reach a request before it runs; run() then returns at
 * once. The onPreStart callback is posted before the work is queued, and the worker removes the
 * Task from the list in a finally block once run() ends. get, post and jsonPost share a cached
 * pool of daemon threads. Downloads use one fixed pool, created on first use and sized by
 * HttpConfig.MAX_DOWNLOAD_TASK_SIZE with at least one thread. Every callback goes through
 * Task.post, which checks the cancel flag again on the main thread.
 */
public class KJHttp {

    private static final String GET = "GET";
    private static final String POST = "POST";

    private final HttpConfig config;
    private final ExecutorService requestExecutor = Executors.newCachedThreadPool(daemonThreads("KJHttp"));
    private ExecutorService downloadExecutor;
    private final List<Task> running = new ArrayList<>();

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    public void get(String url, HttpCallBack callback) {
        get(url, new HttpParams(), callback);
    }

    public void get(String url, HttpParams params, HttpCallBack callback) {
        String query = params == null ? "" : params.getUrlParamsString();
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        start(requestExecutor, new Task(url, fullUrl, GET, params, callback, null, false));
    }

    public void post(String url, HttpParams params, HttpCallBack callback) {
        start(requestExecutor, new Task(url, url, POST, params, callback, null, false));
    }

    public void jsonPost(String url, HttpParams params, HttpCallBack callback) {
        start(requestExecutor, new Task(url, url, POST, params, callback, null, true));
    }

    public void download(String storeFilePath, String url, HttpCallBack callback) {
        ExecutorService executor;
        synchronized (this) {
            if (downloadExecutor == null) {
                downloadExecutor = Executors.newFixedThreadPool(
                        Math.max(1, HttpConfig.MAX_DOWNLOAD_TASK_SIZE), daemonThreads("KJHttp-download"));
            }
            executor = downloadExecutor;
        }
        start(executor, new Task(url, url, GET, null, callback, new File(storeFilePath), false));
    }

    /** Stops every running request that was started with this url. */
    public void cancel(String url) {
        synchronized (running) {
            for (Task task : running) {
                if (task.key.equals(url)) {
                    task.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (running) {
            for (Task task : running) {
                task.cancel();
            }
        }
    }

    private void start(ExecutorService executor, final Task task) {
        synchronized (running) {
            running.add(task);
        }
        task.post(new Runnable() {
            @Override
            public void run() {
                task.callback.onPreStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (running) {
                        running.remove(task);
                    }
                }
            }
        });
    }

    private static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    private final class Task {
        final String key;
        final String url;
        final String method;
        final HttpParams params;
        final HttpCallBack callback;
        final File downloadFile;
        final boolean json;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Task(String key, String url, String method, HttpParams params, HttpCallBack callback,
             File downloadFile, boolean json) {
            this.key = key;
            this.url = url;
            this.method = method;
            this.params = params == null ? new HttpParams() : params;
            this.callback = callback;
            this.downloadFile = downloadFile;
            this.json = json;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        /** Runs r on the main thread unless the request was cancelled by then. */
        void post(final Runnable r) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }

        void run() {
            HttpURLConnection conn = null;
            try {
                if (cancelled) {
                    return;
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                conn.setConnectTimeout(HttpConfig.TIMEOUT);
                conn.setReadTimeout(HttpConfig.TIMEOUT);
                conn.setUseCaches(false);
                conn.setRequestMethod(method);
                for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (POST.equals(method)) {
                    writeBody(conn);
                }
                final int code = conn.getResponseCode();
                final Map<String, String> headers = readHeaders(conn);
                if (code >= 200 && code < 300) {
                    if (downloadFile != null) {
                        saveDownload(conn);
                    } else {
                        final byte[] body = readAll(conn.getInputStream());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(headers, body);
                            }
                        });
                    }
                } else {
                    InputStream err = conn.getErrorStream();
                    String text = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8);
                    final String msg = text.isEmpty() ? code + " " + conn.getResponseMessage() : text;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(code, msg);
                        }
                    });
                }
            } catch (final Exception e) {
                if (downloadFile != null) {
                    downloadFile.delete();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-1, e.toString());
                    }
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        }

        private void writeBody(HttpURLConnection conn) throws IOException {
            conn.setDoOutput(true);
            if (json) {
                String text = params.getJsonParams();
                byte[] body = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                writeFixed(conn, body);
            } else if (!params.getFileParams().isEmpty()) {
                String boundary = "KJHttpBoundary" + Long.toHexString(System.nanoTime());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Map.Entry<String, String> p : params.getUrlParams().entrySet()) {
                    writeAscii(out, "--" + boundary + "\r\n");
                    out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                    if (p.getValue() != null) {
                        out.write(p.getValue().getBytes(StandardCharsets.UTF_8));
                    }
                    writeAscii(out, "\r\n");
                }
                for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
                    writeAscii(out, "--" + boundary + "\r\n");
                    out.write(("Content-Disposition: form-data; name=\"" + f.getKey()
                            + "\"; filename=\"" + f.getValue().getName() + "\"\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    writeAscii(out, "Content-Type: application/octet-stream\r\n"
                            + "Content-Transfer-Encoding: binary\r\n\r\n");
                    try (InputStream in = new FileInputStream(f.getValue())) {
                        copy(in, out);
                    }
                    writeAscii(out, "\r\n");
                }
                writeAscii(out, "--" + boundary + "--\r\n");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                writeFixed(conn, out.toByteArray());
            } else {
                byte[] body = params.getUrlParamsString().getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                writeFixed(conn, body);
            }
        }

        private void saveDownload(HttpURLConnection conn) throws IOException {
            final long total = conn.getContentLength();
            File parent = downloadFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long done = 0;
            long reported = 0;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(downloadFile)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Progress goes out at most every 64 KB, so the main thread is not flooded.
                    if (done - reported >= 64 * 1024) {
                        reported = done;
                        postLoading(total, done);
                    }
                }
            }
            postLoading(total, done);
        }

        private void postLoading(final long total, final long done) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, done);
                }
            });
        }
    }

    /** First value of each response header; keys compare ignoring case. */
    private static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; ; i++) {
            String value = conn.getHeaderField(i);
            String key = conn.getHeaderFieldKey(i);
            if (value == null && key == null) {
                break;
            }
            if (key != null && !headers.containsKey(key)) {
                headers.put(key, value);
            }
        }
        return headers;
    }

    private static void writeFixed(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    private static void writeAscii(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
