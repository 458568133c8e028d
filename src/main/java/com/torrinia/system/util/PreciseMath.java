/*
 * Both operands pass through Double.toString, so BigDecimal sees 0.1 rather than its binary
 * expansion. For example, add2(0.1, 0.2) gives 0.3, where plain double addition gives
 * 0.30000000000000004.
 */
package com.torrinia.system.util;

import java.math.BigDecimal;

/**
 * 金额计算，用BigDecimal避免浮点误差，结果保留两位小数（四舍五入）
 */
public class PreciseMath {

	public static double add2(double a, double b) {
		return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b)))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double multiply2(double a, double b) {
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b)))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
