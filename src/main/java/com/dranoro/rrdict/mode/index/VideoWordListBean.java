/*
 * Wraps a list of VideoWordBean words in a ResultBean. The list starts empty rather than null, but
 * setWords stores whatever reference it is given, null included.
 */
package com.dranoro.rrdict.mode.index;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class VideoWordListBean extends ResultBean {

    private List<VideoWordBean> words = new ArrayList<VideoWordBean>();

    public List<VideoWordBean> getWords() {
        return words;
    }

    public void setWords(List<VideoWordBean> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "VideoWordListBean{" +
                "words=" + words +
                '}';
    }
}
