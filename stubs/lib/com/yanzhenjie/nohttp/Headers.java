/*
 * Stand-in for NoHttp's Headers, written for this project: the response header fields of a
 * download, handed to DownloadListener.onStart.
 */
package com.yanzhenjie.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> mFields;

    public Headers(Map<String, List<String>> fields) {
        mFields = fields == null ? Collections.<String, List<String>>emptyMap() : fields;
    }

    /** The values of one header field, or an empty list. */
    public List<String> getValues(String name) {
        for (Map.Entry<String, List<String>> e : mFields.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return Collections.emptyList();
    }
}
