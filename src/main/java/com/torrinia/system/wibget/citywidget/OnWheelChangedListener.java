/*
 * Callback that receives a wheel along with its old and new values when they change.
 */
package com.torrinia.system.wibget.citywidget;

/**
 * 滚轮当前项改变的回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
