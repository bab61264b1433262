package com.dranoro.rrdict.mode;

import cn.ittiger.database.annotation.PrimaryKey;

/**
 * A looked-up word: the search history row (table RecordBean) and, through the subclass words,
 * a row of the bundled 91dict.db dictionary. The columns are name, fanyi, uk and us, plus id,
 * which orders the history newest first.
 */
public class RecordBean {

    @PrimaryKey(isAutoGenerate = true)
    private long id;
    private String name = "";// 单词
    private String fanyi = "";// 释义
    private String uk = "";// 英式音标
    private String us = "";// 美式音标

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

    public String getFanyi() {
        return fanyi;
    }

    public void setFanyi(String fanyi) {
        this.fanyi = fanyi;
    }

    public String getUk() {
        return uk;
    }

    public void setUk(String uk) {
        this.uk = uk;
    }

    public String getUs() {
        return us;
    }

    public void setUs(String us) {
        this.us = us;
    }

    @Override
    public String toString() {
        return "RecordBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", fanyi='" + fanyi + '\'' +
                ", uk='" + uk + '\'' +
                ", us='" + us + '\'' +
                '}';
    }
}
