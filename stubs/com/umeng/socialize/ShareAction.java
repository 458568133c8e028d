/*
 * Stand-in for the UMeng social SDK's share service: no platform is reachable here, so a share
 * answers each of its listeners as failed.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA platform;
	private UMShareListener[] listeners = new UMShareListener[0];

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	/**
	 * withText, withTitle, withTargetUrl and withMedia drop their argument, while UMeng's
	 * ShareAction puts it into the shared content.
	 */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	public void share() {
		for (UMShareListener listener : listeners) {
			listener.onError(platform, new IllegalStateException(platform + " is not reachable"));
		}
	}
}
