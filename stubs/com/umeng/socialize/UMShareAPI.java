/*
 * Stand-in for the UMeng social SDK's sign-in service: no platform is reachable here, so every
 * authorisation and profile request answers its listener as failed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException(platform + " is not reachable"));
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not reachable"));
	}

	/**
	 * The body is empty, while UMeng's passes the platform's reply on to the waiting
	 * UMAuthListener; here every listener has already been answered.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
