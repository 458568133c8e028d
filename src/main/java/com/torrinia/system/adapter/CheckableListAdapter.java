/*
 * Base for list adapters that receive their rows through setData. It carries two public maps from
 * string keys to booleans for check and select states, and getItem returns null unless a subclass
 * overrides it.
 */
package com.torrinia.system.adapter;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class CheckableListAdapter<T> extends BaseAdapter {
	
	public HashMap<String, Boolean> checkStates = new HashMap<>();
	public HashMap<String, Boolean> selectStates = new HashMap<>();
	
	public abstract void setData(List<T> list);

	@Override
	public T getItem(int position) {
		return null;
	}
}
