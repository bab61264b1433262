package com.dranoro.rrdict.mode;

import cn.ittiger.database.annotation.PrimaryKey;

/**
 * A word already heard or watched, kept so the word-note players can skip it. lOrW is 0 for a
 * word heard in the FM player and 1 for a word watched in the TV player; the SQL in callers uses
 * the column names word and lOrW.
 */
public class ListenedBean {

    @PrimaryKey(isAutoGenerate = true)
    private long id;
    private String word = "";
    private int lOrW;// 0 已收听, 1 已收看

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getlOrW() {
        return lOrW;
    }

    public void setlOrW(int lOrW) {
        this.lOrW = lOrW;
    }

    @Override
    public String toString() {
        return "ListenedBean{" +
                "id=" + id +
                ", word='" + word + '\'' +
                ", lOrW=" + lOrW +
                '}';
    }
}
