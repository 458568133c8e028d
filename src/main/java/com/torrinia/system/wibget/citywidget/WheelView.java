/*
 * Draws a vertical picker of text rows from an ArrayWheelAdapter, with the current item centred
 * between two lines and its neighbours in grey. A drag builds a pixel offset that moves every row
 * with the finger. Each whole row height of offset steps the index through setCurrentItem, and the
 * offset keeps only the remainder. Lifting the finger drops the remainder, so the rows snap back.
 */
package com.torrinia.system.wibget.citywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.torrinia.system.wibget.citywidget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示若干条目，中间一行为当前项；上下拖动切换当前项
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Row height in pixels, 36dp at the device density; measuring, drawing and dragging all step
	 * by it.
	 */
	private final int itemHeight;
	private float lastY;
	/**
	 * Offset of the rows from their resting place during a drag; positive when the finger moved
	 * down.
	 */
	private float dragDistance;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.rgb(0xF2, 0x17, 0x2B));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围时取最近的一项；当前项改变时通知监听者 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or an empty one, count - 1 is -1, so the index becomes 0; 9 with 5 items
		// becomes 4.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Loops over a copy, so a listener may add listeners during the callback.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changedListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangedListener(OnWheelChangedListener listener) {
		changedListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows of height, which the parent's spec may cut or
		// override.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		// Ascent is negative and descent positive, so half their negated sum lowers the baseline
		// until the glyphs sit centred on the row's y.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		// Integer halves: 5 visible items draw offsets -2..2, and 4 also draws -2..2. Rows past
		// either end get null text and stay blank.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			CharSequence text = adapter.getItemText(currentItem + i);
			if (text != null) {
				textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text.toString(), getWidth() / 2f, centerY + i * itemHeight + dragDistance + textOffset, textPaint);
			}
		}
	}

	/** 拖动超过一行的高度就移动一项 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = event.getY();
				dragDistance = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				dragDistance += event.getY() - lastY;
				lastY = event.getY();
				// Cast toward zero, so only whole rows count: with a 108px row, a 250px drag down
				// gives 2 steps and leaves 34px.
				int steps = (int) (dragDistance / itemHeight);
				if (steps != 0) {
					// A drag down, which gives positive steps, moves to earlier items.
					setCurrentItem(currentItem - steps);
					dragDistance -= steps * itemHeight;
				}
				invalidate();
				break;
			default:
				dragDistance = 0;
				invalidate();
				break;
		}
		// Returns true for every event, so the rest of the gesture keeps coming to this view.
		return true;
	}
}
