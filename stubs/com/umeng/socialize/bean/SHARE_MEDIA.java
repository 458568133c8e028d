/*
 * Stand-in for the UMeng social SDK's platform names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only five platforms are listed, while UMeng's SHARE_MEDIA has many more, such as SMS and
	 * EMAIL.
	 */
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
