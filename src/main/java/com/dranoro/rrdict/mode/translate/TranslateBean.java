package com.dranoro.rrdict.mode.translate;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of translations (all of a task's, or the member's own).
 */
public class TranslateBean extends ResultBean {

	private List<Translation> translations = new ArrayList<Translation>();

	public List<Translation> getTranslations() {
		return translations;
	}

	public void setTranslations(List<Translation> translations) {
		this.translations = translations;
	}

	@Override
	public String toString() {
		return "TranslateBean{" +
				"translations=" + translations +
				'}';
	}
}
