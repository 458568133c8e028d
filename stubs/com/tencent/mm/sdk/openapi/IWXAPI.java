/*
 * Stand-in for the WeChat SDK (billing, not had here).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * sendReq takes only a PayReq here, while the WeChat SDK's sendReq takes any BaseReq.
	 */
	boolean sendReq(PayReq req);
}
