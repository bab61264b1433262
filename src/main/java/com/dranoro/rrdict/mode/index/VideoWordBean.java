package com.dranoro.rrdict.mode.index;

/**
 * A word of a video's word list with its short meaning (paraph, not paraphrase).
 */
public class VideoWordBean {

    private String word = "";
    private String paraph = "";

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getParaph() {
        return paraph;
    }

    public void setParaph(String paraph) {
        this.paraph = paraph;
    }

    @Override
    public String toString() {
        return "VideoWordBean{" +
                "word='" + word + '\'' +
                ", paraph='" + paraph + '\'' +
                '}';
    }
}
