/*
 * Stand-in for iFlytek MSC's SpeechSynthesizer (text to speech), written for this project. No
 * sound is made: startSpeaking "speaks" the text by the clock (android.os.SystemClock, so
 * Robolectric's clock drives it), calling the listener on the main thread: onBufferProgress and
 * onSpeakBegin at once, onSpeakProgress at every tenth of the text, then onCompleted(null) when
 * the time is up. stopSpeaking (or a new startSpeaking) ends the current text with no further
 * calls. Every text spoken is logged (tag "SpeechSynthesizer") and kept for getSpokenTexts().
 * Setting: SpeechSynthesizer.millisPerChar (default 100): time one character takes at the default
 * "speed" 50; the "speed" parameter (1-100) scales it.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer extends SpeechSession {

    /** Setting: milliseconds per character at speed 50. */
    public static volatile long millisPerChar = 100;

    private static final List<String> spokenTexts = new ArrayList<>();


    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.init(listener);
        return synthesizer;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        final Object session = new Object();
        current = session;
        final int length = text == null ? 0 : text.length();
        synchronized (spokenTexts) {
            spokenTexts.add(text);
        }
        Log.i("SpeechSynthesizer", params.get(SpeechConstant.VOICE_NAME) + ": " + text);
        long duration = Math.max(1, length) * millisPerChar * 50 / speed();
        long start = SystemClock.uptimeMillis();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
            }
        }, session, start);
        for (int i = 1; i <= 10; i++) {
            final int percent = i * 10;
            final int begin = length * (i - 1) / 10;
            final int end = length * i / 10;
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakProgress(percent, begin, end);
                }
            }, session, start + duration * i / 10);
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (current == session) {
                    current = null;
                }
                listener.onCompleted(null);
            }
        }, session, start + duration);
        return 0;
    }

    public void stopSpeaking() {
        endSession();
    }

    public boolean isSpeaking() {
        return current != null;
    }

    /** Every text given to startSpeaking so far (all synthesizers), oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (spokenTexts) {
            return new ArrayList<>(spokenTexts);
        }
    }

    public static void clearSpokenTexts() {
        synchronized (spokenTexts) {
            spokenTexts.clear();
        }
    }

    private int speed() {
        try {
            int speed = Integer.parseInt(params.get(SpeechConstant.SPEED).trim());
            return Math.min(100, Math.max(1, speed));
        } catch (Exception e) {
            return 50;
        }
    }
}
