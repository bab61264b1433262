package com.dranoro.rrdict.mode.index;

import java.io.Serializable;

/**
 * The line before or after the current one in an IndexVideoBean. Serializable because it travels
 * inside IndexResourcesBean as an Intent extra.
 */
public class Subtitle implements Serializable {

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
        return "Subtitle [original=" + original + ", translation=" + translation + "]";
    }
}
