/*
 * The constructor builds a payment request from the order data and sends it through the given API,
 * showing a toast when sending fails; nothing is kept afterwards.
 */
package com.torrinia.system.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信支付：创建后立即把支付请求发给微信客户端。商户参数需替换为申请到的值
 */
public class WeChatPayTask {
	// 微信开放平台的AppID
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	// 微信支付商户号
	public static final String PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";

	public WeChatPayTask(Context context, IWXAPI api, String body, String orderNum, String totalFee) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = orderNum;
		req.packageValue = "Sign=WXPay";
		// nonceStr comes from nanoTime and timeStamp is in whole seconds, both made fresh for each
		// request.
		req.nonceStr = String.valueOf(System.nanoTime());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = body + "," + totalFee;
		if (!api.sendReq(req)) {
			Toast.makeText(context, "无法打开微信支付，请确认已安装微信", Toast.LENGTH_SHORT).show();
		}
	}
}
