/*
 * Forwards each new vertical scroll offset to a single listener; setting another listener replaces
 * it, and null stops the callbacks.
 */
package com.torrinia.system.wibget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动距离回调出去的ScrollView
 */
public class MyScrollView extends ScrollView {
	private ScrollListener scrollListener;

	public interface ScrollListener {
		void onScroll(int scrollY);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyScrollViewListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener is called after super, so the ScrollView's own scroll handling has already
		// run.
		if (scrollListener != null) {
			scrollListener.onScroll(t);
		}
	}
}
