package com.tencent.nmrq.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the UI kit's tasks in order on a thread of its own, started when it is created:
 * 5 IME done, 6 editor focus gained, 7 editor focus lost (each with the editor's view),
 * 10 open a downloaded Uri.
 */
public class I2dTaskThread extends Thread {

	public class TaskStruct {
		public int m_TaskId;
		public ArrayList<Object> m_Params = new ArrayList<Object>();

		TaskStruct(int taskId) {
			m_TaskId = taskId;
		}

		public void addParam(Object param) {
			m_Params.add(param);
		}
	}

	private LinkedBlockingQueue<TaskStruct> m_Tasks = new LinkedBlockingQueue<TaskStruct>();

	public I2dTaskThread() {
		super("I2dTaskThread");
		setDaemon(true);
		start();
	}

	public TaskStruct newTask(int taskId) {
		return new TaskStruct(taskId);
	}

	public void PushTask(TaskStruct task) {
		m_Tasks.offer(task);
	}

	@Override
	public void run() {
		while (true) {
			TaskStruct task;
			try {
				task = m_Tasks.take();
			} catch (InterruptedException e) {
				return;
			}
			switch (task.m_TaskId) {
			case 5:
				AnI2dActivity.m_UIKit.onKeyDone((View) task.m_Params.get(0));
				break;
			case 6:
				AnI2dActivity.m_UIKit.onFocusEditor((View) task.m_Params.get(0), true);
				break;
			case 7:
				AnI2dActivity.m_UIKit.onFocusEditor((View) task.m_Params.get(0), false);
				break;
			case 10:
				AnI2dActivity.i2dActivity.startActivity(new Intent(Intent.ACTION_VIEW, (Uri) task.m_Params.get(0)));
				break;
			default:
				break;
			}
		}
	}
}
