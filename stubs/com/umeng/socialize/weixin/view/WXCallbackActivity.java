/*
 * Stand-in for the UMeng social SDK's WeChat callback screen: WeChat is not reachable here, so
 * there is never a result to hand on and the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
