/*
 * Pairs an int id with a list of HomeResourceBean inside a ResultBean.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.List;

public class IndexBean extends ResultBean {

    /**
     * Starts at 0, the value an int field would get anyway, whereas resources starts as null and
     * must be checked before use.
     */
    private int id = 0;
    private List<HomeResourceBean> resources;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<HomeResourceBean> getResources() {
        return resources;
    }

    public void setResources(List<HomeResourceBean> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "IndexBean [id=" + id + ", resources=" + resources + "]";
    }

}
