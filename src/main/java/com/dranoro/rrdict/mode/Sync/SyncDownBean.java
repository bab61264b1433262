/*
 * Result holder extending ResultBean that carries syncTime, size and deleteAll ints and a list of
 * WordBean words. It has getters, setters and a toString over all four.
 */
package com.dranoro.rrdict.mode.Sync;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.List;

/**
 * Description:同步生词本
 */
public class SyncDownBean extends ResultBean {

    private int syncTime;
    private int size;
    private int deleteAll;
    /**
     * Starts null, so getWords returns null until setWords is called. size is a separate field and
     * is not derived from this list's length.
     */
    private List<WordBean> words;

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    public List<WordBean> getWords() {
        return words;
    }

    public void setWords(List<WordBean> words) {
        this.words = words;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(int deleteAll) {
        this.deleteAll = deleteAll;
    }

    @Override
    public String toString() {
        return "SyncDownBean{" +
                "syncTime=" + syncTime +
                ", size=" + size +
                ", deleteAll=" + deleteAll +
                ", words=" + words +
                '}';
    }
}
