package com.dranoro.rrdict.mode;

/**
 * A word of the old word book kept by KJDB (table com_dranoro_rrdict_mode_WordNoteBean). It is
 * only read once, to move the words into the new word book, and then deleted.
 */
public class WordNoteBean {

    private int id;
    private String word = "";
    private String paraphrase = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    @Override
    public String toString() {
        return "WordNoteBean{" +
                "id=" + id +
                ", word='" + word + '\'' +
                ", paraphrase='" + paraphrase + '\'' +
                '}';
    }
}
