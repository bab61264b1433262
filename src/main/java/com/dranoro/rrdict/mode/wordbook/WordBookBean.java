package com.dranoro.rrdict.mode.wordbook;

import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;

import java.io.Serializable;

import org.kymjs.kjframe.utils.StringUtils;

public class WordBookBean implements Serializable, Comparable<WordBookBean> {

    @PrimaryKey(isAutoGenerate = true)
    private long id;// 本地id
    private String word = "";
    private String paraphrase = "";
    @NotDBColumn
    private String firstLetter = ""; // word的首字母
    private int learned = 0;
    private String tag = "";
    private int step1;
    private int step2;
    private int step3;
    private int learnTime;
    private int deleted;
    private int sync;
    private int userAdded = 0;
    /**
     * Seconds since the epoch at construction time, narrowed from long to int.
     */
    private int ctime = (int) (System.currentTimeMillis() / 1000);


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
        // Recomputes firstLetter at once so ordering sees the new word; an empty word leaves the
        // previous letter unchanged.
        filledData();
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLearned() {
        return learned;
    }

    public void setLearned(int learned) {
        this.learned = learned;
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

    public int getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(int learnTime) {
        this.learnTime = learnTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getUserAdded() {
        return userAdded;
    }

    public void setUserAdded(int userAdded) {
        this.userAdded = userAdded;
    }

    public int getCtime() {
        return ctime;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public String getFirstLetter() {
        // Covers a letter that was never computed or was cleared through setFirstLetter; if word
        // is empty too, the field stays "" and "" is returned.
        if (StringUtils.isEmpty(firstLetter)) {
            filledData();
        }
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    @Override
    public String toString() {
        return "WordBookBean{" +
                "id=" + id +
                ", word='" + word + '\'' +
                ", paraphrase='" + paraphrase + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                ", learned=" + learned +
                ", tag='" + tag + '\'' +
                ", step1=" + step1 +
                ", step2=" + step2 +
                ", step3=" + step3 +
                ", learnTime=" + learnTime +
                ", deleted=" + deleted +
                ", sync=" + sync +
                ", userAdded=" + userAdded +
                ", ctime=" + ctime +
                '}';
    }


    /**
     * Example: in the same tag, "apple" against "Banana" compares "A" with "B", so apple comes
     * first. "apple" against "Apple" ties on the first three steps, and the last step puts "Apple"
     * first because 'A' (65) precedes 'a' (97). '#' (35) sorts before any uppercase ASCII letter.
     * Zero results only when tag and word both match exactly, which agrees with equals while
     * firstLetter comes from word.
     */
    @Override
    public int compareTo(WordBookBean o) {
        int t1 = tag.compareTo(o.tag);
        if (t1 == 0) {
            t1 = getFirstLetter().compareTo(o.getFirstLetter());
            if (t1 == 0) {
                t1 = getWord().toUpperCase().compareTo(o.getWord().toUpperCase());
                if(t1 == 0){
                    t1 = getWord().compareTo(o.getWord());
                }
            }
        }
        return t1;
    }


    /**
     * Identity is word plus tag, so the same word under two tags counts as two entries; id,
     * paraphrase and the progress fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WordBookBean that = (WordBookBean) o;

        return word.equals(that.word) && tag.equals(that.tag);

    }

    /**
     * Uses the same two fields as equals, so equal beans land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        int result = word.hashCode();
        result = 31 * result + tag.hashCode();
        return result;
    }

    /**
     * Only the first char is checked. "apple" gives "A", "élan" gives "É" because
     * Character.isLetter accepts non-ASCII letters, and "3D" gives "#".
     */
    private void filledData() {
        if (!StringUtils.isEmpty(word)) {
            char chr = word.charAt(0);
            if (Character.isLetter(chr)) {
                setFirstLetter(Character.toString(Character.toUpperCase(chr)));
            } else {
                setFirstLetter("#");
            }
        }
    }
}
