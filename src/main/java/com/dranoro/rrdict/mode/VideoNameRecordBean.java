package com.dranoro.rrdict.mode;

import cn.ittiger.database.annotation.PrimaryKey;

/**
 * A video name searched for, kept as search history; id orders it newest first.
 */
public class VideoNameRecordBean {

    /**
     * Leave id at 0 for a new entry; the database assigns it on insert.
     */
    @PrimaryKey(isAutoGenerate = true)
    private long id;
    private String name = "";

    public VideoNameRecordBean() {
    }

    /**
     * Creates a new history entry from just the name; id stays 0 until the row is stored.
     */
    public VideoNameRecordBean(String name) {
        this.name = name;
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

    @Override
    public String toString() {
        return "VideoNameRecordBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
