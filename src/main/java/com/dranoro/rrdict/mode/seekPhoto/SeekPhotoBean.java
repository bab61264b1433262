package com.dranoro.rrdict.mode.seekPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Text read from a photo by the OCR service: regions, each of lines, each of words.
 */
public class SeekPhotoBean {

    private List<Region> regions = new ArrayList<Region>();

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    @Override
    public String toString() {
        return "SeekPhotoBean{" +
                "regions=" + regions +
                '}';
    }
}
