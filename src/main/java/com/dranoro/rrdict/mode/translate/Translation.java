/*
 * Data holder for one translation record that extends ResultBean. It groups the translation and
 * task ids, mid, a bravo number, the translator's name and icon, the content, the completion flag
 * and the time strings. It also holds a nested SubtitleBean and the list of CommentBean entries
 * attached to it. No field has an initializer, so object fields start null and int fields start at
 * 0 until the setters run. toString prints every field and renders the subtitle and each comment
 * through their own toString.
 */
package com.dranoro.rrdict.mode.translate;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.List;

/**
 * 平通详情
 */
public class Translation extends ResultBean {

	private int translationId;
	private int taskId;
	private int mid;
	private int bravoNum;
	private String icon;
	private String translater;
	private String taskName;// 平通名称
	private String content;
	/**
	 * Held as an int rather than a boolean, and no range is enforced, so any int value is
	 * accepted.
	 */
	private int finished;// 是否完成
	/**
	 * Both time values are plain Strings, and this class enforces no format on them.
	 */
	private String finishTime;
	private String createAt;
	/**
	 * A String, unlike the int counters above, so no numeric check is made when it is set.
	 */
	private String joinNum;
	private SubtitleBean subtitle;
	/**
	 * Null until setComments is called, so callers that iterate it must check for null first.
	 */
	private List<CommentBean> comments;

	public int getTranslationId() {
		return translationId;
	}

	public void setTranslationId(int translationId) {
		this.translationId = translationId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getBravoNum() {
		return bravoNum;
	}

	public void setBravoNum(int bravoNum) {
		this.bravoNum = bravoNum;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTranslater() {
		return translater;
	}

	public void setTranslater(String translater) {
		this.translater = translater;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	
	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public SubtitleBean getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(SubtitleBean subtitle) {
		this.subtitle = subtitle;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public List<CommentBean> getComments() {
		return comments;
	}

	public void setComments(List<CommentBean> comments) {
		this.comments = comments;
	}
	
	public String getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}
	
	@Override
	public String toString() {
		return "Translation{" +
				"translationId=" + translationId +
				", taskId=" + taskId +
				", mid=" + mid +
				", bravoNum=" + bravoNum +
				", icon='" + icon + '\'' +
				", translater='" + translater + '\'' +
				", taskName='" + taskName + '\'' +
				", content='" + content + '\'' +
				", finished=" + finished +
				", finishTime='" + finishTime + '\'' +
				", createAt='" + createAt + '\'' +
				", joinNum='" + joinNum + '\'' +
				", subtitle=" + subtitle +
				", comments=" + comments +
				'}';
	}
}
