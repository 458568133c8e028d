/*
 * Splits the raw payment result on semicolons and takes each key's value from inside its braces.
 */
package com.torrinia.system.util;

/**
 * 支付宝返回的结果，格式为 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	/** 9000 支付成功，8000 结果确认中，其它为失败 */
	public String resultStatus;
	public String result;
	public String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested before result, because a part starting with resultStatus
			// also starts with result.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// A part without the exact key={ prefix or the closing brace gives null.
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return null;
		}
		return content.substring(prefix.length(), content.length() - 1);
	}
}
