/*
 * Backs a list of top-level categories in which one index is highlighted as selected. The caller
 * sets selectedIndex, which does not refresh views by itself, and getView then styles that row
 * differently from all others. Every row's height comes from the screen width.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.FirstClassEntity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;
	private List<FirstClassEntity> categories;
	private int selectedIndex = 0;
	private int screenWidth = 0;

	public CategoryAdapter(Context context, List<FirstClassEntity> categories) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.categories = categories;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public FirstClassEntity getCategory(int index) {
		return categories.get(index);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_left, null);
			// Width -1 fills the parent. Height is screenWidth * 1.3 truncated to int and then
			// divided by 8; for example, 1080 px gives 1404 / 8 = 175 px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int)(screenWidth*1.3)/8));
			holder = new CategoryHolder();
			holder.container = convertView.findViewById(R.id.ll_class);
			holder.title = (TextView) convertView.findViewById(R.id.classTitleName);
			holder.divider = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		// The selected row clears selected and pressed on its title, takes bg_color and hides its
		// divider, while every other row sets both flags, turns white and shows the divider. Both
		// branches set all four, so a recycled view never keeps the other state.
		if (selectedIndex == position) {
			holder.title.setSelected(false);
			holder.title.setPressed(false);
			holder.container.setBackgroundResource(R.color.bg_color);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.title.setSelected(true);
			holder.title.setPressed(true);
			holder.container.setBackgroundResource(android.R.color.white);
			holder.divider.setVisibility(View.VISIBLE);
		}
		holder.title.setText(categories.get(position).name);
		return convertView;
	}

	private class CategoryHolder {
		TextView title;
		View container;
		View divider;
	}
}
