package com.dranoro.rrdict.mode.translate;

import com.dranoro.rrdict.mode.ResultBean;

/**
 * 今日平通: today's translation task, null when the reply carries none.
 */
public class TodayBean extends ResultBean {

	private TaskBean task;

	public TaskBean getTask() {
		return task;
	}

	public void setTask(TaskBean task) {
		this.task = task;
	}

	@Override
	public String toString() {
		return "TodayBean{" +
				"task=" + task +
				'}';
	}
}
