package com.dranoro.rrdict.mode.seekword;

import java.io.Serializable;

/**
 * The subtitle line just before the current one in a Subtitle. Serializable like the rest of
 * SeekWordBean, which is deep-copied through an object stream and passed in Intents.
 */
public class PrevSubtitle implements Serializable {

    private String original = "";//原文
    private String translation = "";//翻译

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    @Override
    public String toString() {
        return "PrevSubtitle{" +
                "original='" + original + '\'' +
                ", translation='" + translation + '\'' +
                '}';
    }
}
