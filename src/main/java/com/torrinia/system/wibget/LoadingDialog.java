/*
 * Builds a dialog in code: a spinner over a white loading label on a translucent dark panel, moved
 * vertically by offsetY.
 */
package com.torrinia.system.wibget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrinia.system.R;

/**
 * 加载中对话框：转圈加提示文字
 */
public class LoadingDialog extends Dialog {

	/**
	 * @param offsetY 对话框相对屏幕中心向下偏移的像素
	 */
	public LoadingDialog(Context context, int offsetY) {
		super(context, R.style.myToast);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The padding is in raw pixels, not dp.
		layout.setPadding(40, 30, 40, 30);
		// Alpha 204 out of 255 makes the panel about 80 percent opaque.
		layout.setBackgroundColor(Color.argb(204, 51, 51, 51));
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(Color.WHITE);
		layout.addView(text);
		setContentView(layout);
		// The window attributes are read after setContentView and written back with setAttributes
		// so that the y offset takes effect.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.y = offsetY;
		getWindow().setAttributes(params);
	}
}
