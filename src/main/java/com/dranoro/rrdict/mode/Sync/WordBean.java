/*
 * Holds one word-book entry as received from the server: the word, its tag, its paraphrase, the
 * deleted and learned flags, learnTime and three step values. Getters and setters only store and
 * return the values, with no check or conversion. Its fields match SyncUpBean's plus paraphrase,
 * so an entry read through this class can be copied field by field into SyncUpBean. Only the
 * paraphrase is lost in that copy.
 */
package com.dranoro.rrdict.mode.Sync;

/**
 * Description:服务器下发的生词本单词 (one row of sync down and of an imported word book).
 */
public class WordBean {

    /**
     * The string fields start empty, so a reply that lacks one leaves "" rather than null.
     */
    private String word = "";
    private String tag = "";
    /**
     * paraphrase exists only on this side; SyncUpBean has no such field, so it is received but
     * never sent.
     */
    private String paraphrase = "";
    /**
     * Any value other than 1 is stored unchanged; this class does not reduce it to a boolean.
     */
    private int deleted;// 1 已删除
    private int learned;
    private int learnTime;
    private int step1;
    private int step2;
    private int step3;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getLearned() {
        return learned;
    }

    public void setLearned(int learned) {
        this.learned = learned;
    }

    public int getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(int learnTime) {
        this.learnTime = learnTime;
    }

    public int getStep1() {
        return step1;
    }

    public void setStep1(int step1) {
        this.step1 = step1;
    }

    public int getStep2() {
        return step2;
    }

    public void setStep2(int step2) {
        this.step2 = step2;
    }

    public int getStep3() {
        return step3;
    }

    public void setStep3(int step3) {
        this.step3 = step3;
    }

    @Override
    public String toString() {
        // Prints every field, including paraphrase.
        return "WordBean{" +
                "word='" + word + '\'' +
                ", tag='" + tag + '\'' +
                ", paraphrase='" + paraphrase + '\'' +
                ", deleted=" + deleted +
                ", learned=" + learned +
                ", learnTime=" + learnTime +
                ", step1=" + step1 +
                ", step2=" + step2 +
                ", step3=" + step3 +
                '}';
    }
}
