/*
 * A page of earlier translation tasks on top of the ResultBean reply fields. tasks starts empty,
 * and setTasks stores the given list without copying it.
 */
package com.dranoro.rrdict.mode.translate;

import com.dranoro.rrdict.mode.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期平通: a page of earlier translation tasks.
 */
public class OldBean extends ResultBean {

	private List<TaskBean> tasks = new ArrayList<TaskBean>();

	public List<TaskBean> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskBean> tasks) {
		this.tasks = tasks;
	}

	@Override
	public String toString() {
		return "OldBean{" +
				"tasks=" + tasks +
				'}';
	}
}
