/*
 * Wraps a list of VideoWordBean under the name result inside a ResultBean. The list is null until
 * setResult is called, so readers must check it before iterating.
 */
package com.dranoro.rrdict.mode.seekword;

import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.index.VideoWordBean;

import java.util.List;

public class ExistBean extends ResultBean {

    private List<VideoWordBean> result;

    public List<VideoWordBean> getResult() {
        return result;
    }

    public void setResult(List<VideoWordBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ExistBean{" +
                "result=" + result +
                '}';
    }
}
