package com.dranoro.rrdict.mode.wordbook;

import cn.ittiger.database.annotation.PrimaryKey;

import java.util.Comparator;

public class WordBookTagBean implements Comparable<WordBookTagBean> {
    @PrimaryKey(isAutoGenerate = true)
    private long id;//本地id
    private String name = "";
    private int num;
    private int type;
    private int displayOrder;
    private int sync;
    private int deleted;
    private int cleared;

    /**
     * Example: for types 1 and 0, 1 - 0 = 1, so the type-0 tag sorts first. Equal types fall back
     * to name.compareTo, so both names must be non-null here.
     */
    public static Comparator<WordBookTagBean> comparator = new Comparator<WordBookTagBean>() {

        @Override
        public int compare(WordBookTagBean o1, WordBookTagBean o2) {
            int t1 = o1.type - o2.type;
            if (t1 == 0) {
                t1 = o1.name.compareTo(o2.name);
            }
            return t1;
        }
    };

    @Override
    public String toString() {
        return "WordBookTagBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", num=" + num +
                ", type=" + type +
                ", displayOrder=" + displayOrder +
                ", sync=" + sync +
                ", deleted=" + deleted +
                ", cleared=" + cleared +
                '}';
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
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getCleared() {
        return cleared;
    }

    public void setCleared(int cleared) {
        this.cleared = cleared;
    }

    /**
     * Name and type define identity; id, num, displayOrder and the flags are ignored, so two rows
     * with the same name and type are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WordBookTagBean that = (WordBookTagBean) o;

        if (type != that.type) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // A null name contributes 0, which matches how equals treats two null names as equal.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + type;
        return result;
    }

    /**
     * The reversed subtraction sorts in descending order: displayOrder 5 against 2 gives 2 - 5 =
     * -3, so the 5 comes first. Any two tags with the same displayOrder compare as 0, whatever
     * their name or type.
     */
    @Override
    public int compareTo(WordBookTagBean o) {
        return o.displayOrder - displayOrder;
    }
}
