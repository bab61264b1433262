package com.dranoro.rrdict.mode;

import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * A word cached for offline use: json is the whole SeekWordBean, with its media URLs replaced by
 * local file paths. type 1 marks a list placeholder for a word still being cached; such rows are
 * never stored. Sorts by first letter, then word, so the list groups under letter headers.
 */
public class WordCacheBean implements Comparable<WordCacheBean> {

    @PrimaryKey(isAutoGenerate = true)
    private long id;
    private String name = "";
    private String paraphrase = "";
    private int type;// 1 正在缓存
    private String json = "";
    /**
     * Not stored as a column. It is derived from name, in setName or on the first getFirstLetter
     * call while it is still empty.
     */
    @NotDBColumn
    private String firstLetter = "";

    public WordCacheBean() {
    }

    public WordCacheBean(String json) {
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        filledData();
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getFirstLetter() {
        if (StringUtils.isEmpty(firstLetter)) {
            filledData();
        }
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    @Override
    public int compareTo(WordCacheBean o) {
        // "#" (words not starting with a letter) sorts before "A".
        int t = getFirstLetter().compareTo(o.getFirstLetter());
        if (t == 0) {
            t = getName().toUpperCase().compareTo(o.getName().toUpperCase());
            if (t == 0) {
                t = getName().compareTo(o.getName());
            }
        }
        return t;
    }

    @Override
    public String toString() {
        return "WordCacheBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", paraphrase='" + paraphrase + '\'' +
                ", type=" + type +
                ", firstLetter='" + firstLetter + '\'' +
                '}';
    }

    private void filledData() {
        if (!StringUtils.isEmpty(name)) {
            char chr = name.charAt(0);
            if (Character.isLetter(chr)) {
                setFirstLetter(Character.toString(Character.toUpperCase(chr)));
            } else {
                setFirstLetter("#");
            }
        }
    }
}
