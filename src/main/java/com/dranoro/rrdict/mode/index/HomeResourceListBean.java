/*
 * Carries two separate lists of HomeResourceBean in one ResultBean, rollResources and resources.
 * Neither list is initialised, so both getters return null until the matching setter runs, and
 * each setter keeps the list it is passed, not a copy.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.List;

public class HomeResourceListBean extends ResultBean {

    private List<HomeResourceBean> rollResources;
    private List<HomeResourceBean> resources;

    public List<HomeResourceBean> getRollResources() {
        return rollResources;
    }

    public void setRollResources(List<HomeResourceBean> rollResources) {
        this.rollResources = rollResources;
    }

    public List<HomeResourceBean> getResources() {
        return resources;
    }

    public void setResources(List<HomeResourceBean> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "HomeResourceListBean{" +
                "rollResources=" + rollResources +
                ", resources=" + resources +
                '}';
    }
}
