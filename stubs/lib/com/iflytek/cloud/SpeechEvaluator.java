/*
 * Stand-in for iFlytek MSC's SpeechEvaluator (reading evaluation), written for this project. No
 * microphone or server is used: startEvaluating starts a "recording" of the given text
 * (onBeginOfSpeech on the main thread); stopEvaluating ends it, writes the recording to the
 * "ise_audio_path" parameter (a silent 16 kHz 16-bit mono WAV as long as the recording lasted, by
 * android.os.SystemClock) and then, on the main thread, calls onEndOfSpeech and
 * onResult(result, true). The result is "plain" level XML built from the text:
 *   <FinalResult><ret value="0"/><total_score value="S"/>
 *     <sentence content="the words"><word content="w" total_score="S"/>...</sentence></FinalResult>
 * A first line such as "[word]" names the category and is not read; a text without words scores 0.
 * cancel() drops the recording with no result.
 * Settings: SpeechEvaluator.totalScore (default 5.0, ISE's 5-point scale) is the score given;
 * SpeechEvaluator.errorCode (default 0): when not 0, evaluations end with onError of that code.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SpeechEvaluator extends SpeechSession {

    /** Setting: total score of every evaluation of a text with words. */
    public static volatile float totalScore = 5.0f;
    /** Setting: when not 0, evaluations fail with this error code. */
    public static volatile int errorCode = 0;

    private static final int SAMPLE_RATE = 16000;

    private String text;
    private EvaluatorListener listener;
    private long startTime;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        evaluator.init(listener);
        return evaluator;
    }

    public int startEvaluating(String text, String grammar, final EvaluatorListener listener) {
        cancel();
        final Object session = new Object();
        current = session;
        this.text = text;
        this.listener = listener;
        startTime = SystemClock.uptimeMillis();
        Log.i("SpeechEvaluator", "evaluating " + params.get(SpeechConstant.ISE_CATEGORY) + ": " + text);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        }, session, startTime);
        return 0;
    }

    public void stopEvaluating() {
        if (current == null) {
            return;
        }
        final Object session = current;
        final EvaluatorListener l = listener;
        current = null;
        long millis = SystemClock.uptimeMillis() - startTime;
        String audioPath = params.get(SpeechConstant.ISE_AUDIO_PATH);
        if (audioPath != null) {
            try {
                writeSilentWav(new File(audioPath), millis);
            } catch (IOException e) {
                Log.e("SpeechEvaluator", "cannot write " + audioPath, e);
            }
        }
        final int error = errorCode;
        final String result = error == 0 ? resultXml(words(text)) : null;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                if (error != 0) {
                    l.onError(new SpeechError(error, "评测失败，错误码：" + error));
                } else {
                    Log.i("SpeechEvaluator", result);
                    l.onResult(new EvaluatorResult(result), true);
                }
            }
        }, session, SystemClock.uptimeMillis());
    }

    public void cancel() {
        endSession();
    }

    public boolean isEvaluating() {
        return current != null;
    }

    /** The words to read: the text without a leading "[category]" line. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        for (String line : text.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("[") && t.endsWith("]")) {
                continue;
            }
            for (String w : t.split("[^\\p{L}\\p{N}']+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    private static String resultXml(List<String> words) {
        String score = String.valueOf(words.isEmpty() ? 0f : totalScore);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FinalResult>\n<ret value=\"0\"/>\n");
        sb.append("<total_score value=\"").append(score).append("\"/>\n");
        sb.append("<sentence content=\"").append(escape(String.join(" ", words))).append("\">\n");
        for (String w : words) {
            sb.append("<word content=\"").append(escape(w)).append("\" total_score=\"").append(score)
                    .append("\"/>\n");
        }
        sb.append("</sentence>\n</FinalResult>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    private static void writeSilentWav(File file, long millis) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        int dataSize = (int) (SAMPLE_RATE * Math.max(0, millis) / 1000) * 2;
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[] { 'R', 'I', 'F', 'F' });
            writeInt(out, 36 + dataSize);
            out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
            writeInt(out, 16);
            writeShort(out, 1); // PCM
            writeShort(out, 1); // mono
            writeInt(out, SAMPLE_RATE);
            writeInt(out, SAMPLE_RATE * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write(new byte[] { 'd', 'a', 't', 'a' });
            writeInt(out, dataSize);
            out.write(new byte[dataSize]);
        } finally {
            out.close();
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
