/*
 * Stand-in for iFlytek MSC's EvaluatorResult, written for this project: the XML text of a
 * reading evaluation (see SpeechEvaluator).
 */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
