/*
 * A lazily created singleton owns one list of pushed screens. finishActivity and finishActivities
 * only call finish, relying on each screen's finish to call pop.
 */
package com.torrinia.system.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity。主界面不入栈，由init记住；其它界面在创建时入栈，在finish时出栈
 */
public class ActivityStack {
	private static ActivityStack instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity mainActivity;

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/** 主界面已创建 */
	public boolean isReady() {
		return mainActivity != null;
	}

	public void init(Activity main) {
		mainActivity = main;
	}

	public void push(Activity activity) {
		activities.add(activity);
	}

	/** 移除栈顶 */
	public void pop() {
		if (!activities.isEmpty()) {
			// pop always drops the last entry, whichever screen calls it, so the list stays right
			// only when screens finish in the reverse order of push.
			activities.remove(activities.size() - 1);
		}
	}

	/** 结束栈顶的Activity，出栈由它的finish完成 */
	public void finishActivity() {
		if (!activities.isEmpty()) {
			activities.get(activities.size() - 1).finish();
		}
	}

	/** 结束所有入栈的Activity，回到主界面 */
	public void finishActivities() {
		// Iterates over a copy because each finish is expected to pop from activities during the
		// loop, which would throw ConcurrentModificationException on the live list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/** 栈为空时返回主界面 */
	public Activity getTopActivity() {
		// Returns null if init was never called and nothing has been pushed.
		return activities.isEmpty() ? mainActivity : activities.get(activities.size() - 1);
	}
}
