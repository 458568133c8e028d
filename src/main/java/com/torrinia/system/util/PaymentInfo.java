/*
 * Assembles order parameters as key="value" pairs joined by &. It signs a string with SHA1withRSA
 * using the Base64 PKCS8 key and supplies the sign_type pair naming RSA.
 */
package com.torrinia.system.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息的生成和签名。商户参数需替换为申请到的值，私钥未配置时不签名
 */
public class PaymentInfo {
	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	// 商户收款账号
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 服务器异步通知页面路径
	public static final String NOTIFY_URL = "http://app.shop.example/index.php?controller=block&action=alipay_notify";

	/**
	 * Values are appended exactly as given, without escaping, so none may contain a double quote
	 * or &.
	 */
	public static String buildOrderInfo(String subject, String body, String price, String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/** RSA签名，私钥未配置或签名失败时返回null */
	public static String getSign(String content) {
		if (StringUtil.isEmpty(RSA_PRIVATE)) {
			return null;
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// The UTF-8 bytes match the _input_charset declared in the order string.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on a single line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
