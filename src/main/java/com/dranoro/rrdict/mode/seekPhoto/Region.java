/*
 * A block of OCR text kept as its lines in reading order. lines starts empty, so code can loop
 * over it with no null check unless setLines stores null.
 */
package com.dranoro.rrdict.mode.seekPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of text found in the photo.
 */
public class Region {

    private List<Line> lines = new ArrayList<Line>();

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    @Override
    public String toString() {
        return "Region{" +
                "lines=" + lines +
                '}';
    }
}
