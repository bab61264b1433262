/*
 * RecordBean subclass that adds nothing except a toString printing "words{}".
 */
package com.dranoro.rrdict.mode;

public class words extends RecordBean {

    @Override
    public String toString() {
        return "words{}";
    }
}
