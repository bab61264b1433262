/*
 * Stand-in for iFlytek MSC's SynthesizerListener, written for this project: progress of one
 * startSpeaking call (called on the main thread).
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    /** percent buffered, begin and end position in the text, info */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    /** percent spoken, begin and end position in the text */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** null when the text was spoken to the end */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
