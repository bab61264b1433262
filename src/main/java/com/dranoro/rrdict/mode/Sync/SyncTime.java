/*
 * Row type for the cn.ittiger SQLiteDB library, holding a long key and two int sync times,
 * wordSyncTime and typeSyncTime, with getters, setters and toString.
 */
package com.dranoro.rrdict.mode.Sync;

import cn.ittiger.database.annotation.PrimaryKey;

/**
 * Description:syncTime存表
 */
public class SyncTime {

    /**
     * isAutoGenerate leaves the id for the database to assign, and a fresh instance holds 0.
     */
    @PrimaryKey(isAutoGenerate = true)
    private long id;

    private int wordSyncTime;
    private int typeSyncTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWordSyncTime() {
        return wordSyncTime;
    }

    public void setWordSyncTime(int wordSyncTime) {
        this.wordSyncTime = wordSyncTime;
    }

    public int getTypeSyncTime() {
        return typeSyncTime;
    }

    public void setTypeSyncTime(int typeSyncTime) {
        this.typeSyncTime = typeSyncTime;
    }

    @Override
    public String toString() {
        return "SyncTime{" +
                "id=" + id +
                ", wordSyncTime=" + wordSyncTime +
                ", typeSyncTime=" + typeSyncTime +
                '}';
    }
}
