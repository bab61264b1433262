/*
 * One word of an OCR line. text starts as an empty string, and setText stores whatever it is
 * passed, null included.
 */
package com.dranoro.rrdict.mode.seekPhoto;

/**
 * One recognised word.
 */
public class Word {

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Word{" +
                "text='" + text + '\'' +
                '}';
    }
}
