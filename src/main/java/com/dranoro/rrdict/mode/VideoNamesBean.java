package com.dranoro.rrdict.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * Video names suggested for a search key; the matched part may be wrapped in <em> tags.
 */
public class VideoNamesBean extends ResultBean {

    private List<String> names = new ArrayList<String>();

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public String toString() {
        return "VideoNamesBean{" +
                "names=" + names +
                '}';
    }
}
