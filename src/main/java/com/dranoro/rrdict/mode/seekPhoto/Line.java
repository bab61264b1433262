package com.dranoro.rrdict.mode.seekPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of text in a region, as its words in reading order.
 */
public class Line {

    private List<Word> words = new ArrayList<Word>();

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "Line{" +
                "words=" + words +
                '}';
    }
}
