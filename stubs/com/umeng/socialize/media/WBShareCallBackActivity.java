/*
 * Stand-in for the UMeng social SDK's Weibo callback screen: Weibo is not reachable here, so
 * there is never a result to hand on and the screen closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
