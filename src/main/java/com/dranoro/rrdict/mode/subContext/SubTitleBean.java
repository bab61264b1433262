/*
 * Plain data holder for one subtitle entry: a long subId plus six string fields for the index, two
 * image values, audio, the original text and its translation. Every string field starts as an
 * empty string rather than null, so the getters return "" until a setter supplies a value. subId
 * defaults to 0.
 */
package com.dranoro.rrdict.mode.subContext;

public class SubTitleBean {

	/**
	 * A primitive long, so it reads 0 when never set.
	 */
	private long subId;
	private String subIndex = "";
	private String subImg = "";
	private String subImgWifi = "";
	private String subAudio = "";
	private String original = "";
	private String translation = "";

	public long getSubId() {
		return subId;
	}

	public void setSubId(long subId) {
		this.subId = subId;
	}

	public String getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(String subIndex) {
		this.subIndex = subIndex;
	}

	public String getSubImg() {
		return subImg;
	}

	public void setSubImg(String subImg) {
		this.subImg = subImg;
	}

	public String getSubImgWifi() {
		return subImgWifi;
	}

	public void setSubImgWifi(String subImgWifi) {
		this.subImgWifi = subImgWifi;
	}

	public String getSubAudio() {
		return subAudio;
	}

	public void setSubAudio(String subAudio) {
		this.subAudio = subAudio;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/**
	 * The printed label is "SubContext", not the class name, so log lines for this type carry that
	 * label.
	 */
	@Override
	public String toString() {
		return "SubContext [subId=" + subId + ", subIndex=" + subIndex
				+ ", subImg=" + subImg + ", subImgWifi=" + subImgWifi
				+ ", subAudio=" + subAudio + ", original=" + original
				+ ", translation=" + translation + "]";
	}
}
