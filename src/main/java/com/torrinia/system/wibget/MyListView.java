/*
 * Passes an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec holds beside
 * its two mode bits. The list then measures and reports every row.
 */
package com.torrinia.system.wibget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在可滚动的父布局中时展开显示全部条目的ListView
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
