/*
 * Wraps a list of DiscoveryBean entries in a ResultBean so one result object carries them; the
 * list stays null until setList is called.
 */
package com.dranoro.rrdict.mode.discovery;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.List;

public class DiscoveryListBean extends ResultBean {

    private List<DiscoveryBean> list;

    public List<DiscoveryBean> getList() {
        return list;
    }

    public void setList(List<DiscoveryBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DiscoveryListBean [list=" + list + "]";
    }
}
