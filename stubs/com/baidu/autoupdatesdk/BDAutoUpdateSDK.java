/*
 * Stand-in for the Baidu auto-update SDK: the update service is not reachable here, so the check
 * completes at once with no update.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
