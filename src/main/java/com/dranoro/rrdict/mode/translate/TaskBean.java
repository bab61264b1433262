/*
 * One translation task: its id, its name, the member's own translation, a finished state, a
 * participant-count text, a publish time and the SubtitleBean it is about. finished is a plain int
 * with no range check, so any value can be stored even outside the listed codes.
 */
package com.dranoro.rrdict.mode.translate;

import java.io.Serializable;

/**
 * 平通任务. Passed between the translation screens as the "taskBean" extra, so it and its
 * subtitle are Serializable. finished: 0 not done, 1 done, 2 label hidden, 3 given up.
 */
public class TaskBean implements Serializable {

	private int taskId;
	private String taskName = "";// 平通名称 (日期)
	private String content = "";// 我的翻译
	/**
	 * Defaults to 0, which by the codes above reads as not done until setFinished or the parser
	 * changes it.
	 */
	private int finished;// 是否完成
	private String joinNum = "";// 参与人数 (显示文字)
	private String publishTime = "";
	/**
	 * Null until set. Once set, it is written along with the task when the task is serialized,
	 * which is why SubtitleBean must be Serializable too.
	 */
	private SubtitleBean subtitle;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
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

	public String getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public SubtitleBean getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(SubtitleBean subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public String toString() {
		return "TaskBean{" +
				"taskId=" + taskId +
				", taskName='" + taskName + '\'' +
				", content='" + content + '\'' +
				", finished=" + finished +
				", joinNum='" + joinNum + '\'' +
				", publishTime='" + publishTime + '\'' +
				", subtitle=" + subtitle +
				'}';
	}
}
