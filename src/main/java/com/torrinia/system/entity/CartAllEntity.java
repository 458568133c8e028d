/*
 * Wraps a list of CartEntity items with a count string; not Serializable.
 */
package com.torrinia.system.entity;

import java.util.List;

public class CartAllEntity {
	public List<CartEntity> goodsList;
	public String count;
}
