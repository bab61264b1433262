/*
 * Result holder extending ResultBean that adds one int syncTime, with a getter, a setter and a
 * toString printing only that field.
 */
package com.dranoro.rrdict.mode.Sync;

import com.dranoro.rrdict.mode.ResultBean;

/**
 * Description:同步完成
 */
public class SyncSucBean extends ResultBean {

    private int syncTime;

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public String toString() {
        return "SyncSucBean{" +
                "syncTime=" + syncTime +
                '}';
    }
}
