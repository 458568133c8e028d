/*
 * Stand-in for the camera QR scanner (a device): there is no camera here, so the scanner finishes
 * cancelled. A real scan answers RESULT_OK with the goods id in extra "result".
 */
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
