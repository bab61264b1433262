/*
 * Result wrapper extending ResultBean that carries a list of WordBookTagBean tags together with
 * two int fields, syncTime and deleteAll. Both ints default to 0.
 */
package com.dranoro.rrdict.mode.wordbook;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class WordBookTagResult extends ResultBean {
    /**
     * Starts as an empty list with zero initial capacity, so getTags returns a non-null list until
     * setTags replaces it, possibly with null.
     */
    private List<WordBookTagBean> tags = new ArrayList<>(0);
    private int syncTime;
    private int deleteAll;

    public List<WordBookTagBean> getTags() {
        return tags;
    }

    public void setTags(List<WordBookTagBean> tags) {
        this.tags = tags;
    }

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    public int getDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(int deleteAll) {
        this.deleteAll = deleteAll;
    }

    @Override
    public String toString() {
        return "WordBookTagResult{" +
                "tags=" + tags +
                ", syncTime=" + syncTime +
                ", deleteAll=" + deleteAll +
                '}';
    }
}
