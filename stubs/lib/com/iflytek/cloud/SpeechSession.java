/*
 * Part of the iFlytek MSC stand-in, written for this project: what SpeechSynthesizer and
 * SpeechEvaluator share. Parameters are kept by key; the listener's onInit(0) comes on the main
 * thread; each spoken text or recording is one session, whose posted callbacks carry the session
 * as their token, so ending it drops them all.
 */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechSession {

    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> params = new HashMap<>();
    /** The running session's token, or null. */
    Object current;

    /** Posts listener.onInit(0), if there is a listener. */
    void init(final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Ends the running session, if any, with no further callbacks. */
    void endSession() {
        if (current != null) {
            handler.removeCallbacksAndMessages(current);
            current = null;
        }
    }
}
