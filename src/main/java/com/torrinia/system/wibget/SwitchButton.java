/*
 * Draws a toggle without child views. onMeasure sizes it to hold two thumbs side by side plus
 * margins, and onDraw paints the background and then the thumb, each clipped to a rounded
 * rectangle, placing the thumb by isChecked. Drawable and radius setters only invalidate, while
 * margin and size setters request layout because they change the measured size.
 */
package com.torrinia.system.wibget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：背景上画一个滑块，未选中时滑块在左，选中时在右，点击切换
 */
public class SwitchButton extends CompoundButton {
	private Drawable thumbDrawable, backDrawable;
	private float thumbRadius, backRadius;
	private float marginLeft, marginTop, marginRight, marginBottom;
	private float thumbWidth = 40, thumbHeight = 40;
	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets CompoundButton's click handling toggle the checked state.
		setClickable(true);
	}

	public void setThumbDrawable(Drawable drawable) {
		thumbDrawable = drawable;
		invalidate();
	}

	public void setBackDrawable(Drawable drawable) {
		backDrawable = drawable;
		invalidate();
	}

	public void setThumbRadius(float radius) {
		thumbRadius = radius;
		invalidate();
	}

	public void setBackRadius(float radius) {
		backRadius = radius;
		invalidate();
	}

	public void setThumbMargin(float left, float top, float right, float bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		requestLayout();
	}

	public void setThumbSize(float width, float height) {
		thumbWidth = width;
		thumbHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With the default 40 by 40 thumb and no margins this is 80 by 40; resolveSize then
		// applies the parent's limits.
		int width = (int) (thumbWidth * 2 + marginLeft + marginRight);
		int height = (int) (thumbHeight + marginTop + marginBottom);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backDrawable != null) {
			rect.set(0, 0, getWidth(), getHeight());
			drawRounded(canvas, backDrawable, rect, backRadius);
		}
		if (thumbDrawable != null) {
			// When checked, the thumb sits against the right margin: width 80, margin 4 and thumb
			// 40 give left 36. marginBottom only affects measuring.
			float left = isChecked() ? getWidth() - marginRight - thumbWidth : marginLeft;
			rect.set(left, marginTop, left + thumbWidth, marginTop + thumbHeight);
			drawRounded(canvas, thumbDrawable, rect, thumbRadius);
		}
	}

	/**
	 * Reuses the shared clip path, so drawing allocates nothing. save and restore confine the clip
	 * to this one drawable, whose bounds are truncated to whole pixels.
	 */
	private void drawRounded(Canvas canvas, Drawable drawable, RectF bounds, float radius) {
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		drawable.draw(canvas);
		canvas.restore();
	}
}
