/*
 * Stand-in for KJFrame's HttpCallBack, written for this project: the callbacks of one KJHttp
 * request, all run on the main thread, all concrete so callers override only what they need.
 * Order: onPreStart, then onLoading (downloads), then onSuccess(headers, body) or
 * onFailure(code, message), then onFinish. onSuccess(headers, body) hands the body on to
 * onSuccess(String) as UTF-8 text.
 */
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    /** The response body as UTF-8 text. */
    public void onSuccess(String t) {
    }

    /**
     * The response headers (first value of each name; names looked up ignoring case, e.g.
     * "Set-Cookie") and the raw body.
     */
    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t == null ? null : new String(t, StandardCharsets.UTF_8));
    }

    /**
     * errorNo is the HTTP status for a non-2xx answer (strMsg its body), or -1 when the
     * server could not be reached or the transfer broke (strMsg the error).
     */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** Download progress: count = total bytes (-1 if unknown), current = bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onFinish() {
    }
}
