/*
 * Serializable goods line in an order list: name, img, two prices and goods_nums as strings.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class OrderListShopEntity implements Serializable{
	public String real_price;
	public String name;
	public String goods_price;
	public String img;
	public String goods_nums;
}
