/*
 * Stand-in for the Alipay SDK (billing, not had here): every payment answers unpaid, with the
 * status Alipay gives when the user leaves the payment (6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * The payInfo argument is ignored, while Alipay's PayTask sends it to Alipay to make the
	 * payment.
	 */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
