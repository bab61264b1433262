/*
 * Describes the subtitle line a translation task is built on: the video name, the original line
 * with a reference translation, a screenshot with its size, and the subtitle file and video. Every
 * field is a String that starts empty. TaskBean holds this object and travels as an Intent extra,
 * so any field added here must be Serializable as well, or writing the extra fails.
 */
package com.dranoro.rrdict.mode.translate;

import java.io.Serializable;

/**
 * The subtitle line a translation task is about. Not the same type as subContext.SubTitleBean.
 */
public class SubtitleBean implements Serializable {

	private String videoName = "";
	private String original = "";// 原文
	private String translation = "";// 参考翻译
	private String subImg = "";// 截图
	/**
	 * Kept as a single String exactly as received; nothing in this class splits it into numbers.
	 */
	private String wh = "";// 截图宽*高
	private String sub = "";// 字幕文件
	private String subVideo = "";// 视频

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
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

	public String getSubImg() {
		return subImg;
	}

	public void setSubImg(String subImg) {
		this.subImg = subImg;
	}

	public String getWh() {
		return wh;
	}

	public void setWh(String wh) {
		this.wh = wh;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getSubVideo() {
		return subVideo;
	}

	public void setSubVideo(String subVideo) {
		this.subVideo = subVideo;
	}

	@Override
	public String toString() {
		return "SubtitleBean{" +
				"videoName='" + videoName + '\'' +
				", original='" + original + '\'' +
				", translation='" + translation + '\'' +
				", subImg='" + subImg + '\'' +
				", wh='" + wh + '\'' +
				", sub='" + sub + '\'' +
				", subVideo='" + subVideo + '\'' +
				'}';
	}
}
