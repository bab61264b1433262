/*
 * Holds a result that carries a list of SubTitleBean entries together with two string fields, wh
 * and currentSubIndex, and inherits whatever ResultBean provides. Both strings start as empty
 * strings, while the list stays null until setSubtitles is called.
 */
package com.dranoro.rrdict.mode.subContext;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.List;

public class SubContextBean extends ResultBean {

	private String wh = "";
	private String currentSubIndex = "";
	/**
	 * Null until set; toString then prints "null" for it.
	 */
	private List<SubTitleBean> subtitles;

	public String getWh() {
		return wh;
	}

	public void setWh(String wh) {
		this.wh = wh;
	}

	public String getCurrentSubIndex() {
		return currentSubIndex;
	}

	public void setCurrentSubIndex(String currentSubIndex) {
		this.currentSubIndex = currentSubIndex;
	}

	public List<SubTitleBean> getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(List<SubTitleBean> subtitles) {
		this.subtitles = subtitles;
	}

	@Override
	public String toString() {
		return "SubContextBean [wh=" + wh + ", currentSubIndex="
				+ currentSubIndex + ", subtitles=" + subtitles + "]";
	}

}
