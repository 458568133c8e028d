/*
 * Null-tolerant checks: a null collection counts as empty and has size 0.
 */
package com.torrinia.system.util;

import java.util.Collection;

/**
 * 集合工具类，null按空集合处理
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}
}
