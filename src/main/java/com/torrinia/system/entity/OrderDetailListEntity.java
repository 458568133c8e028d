/*
 * Serializable order line with its own id plus order_id, goods_id and product_id; prices, quantity
 * and weight are all strings.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class OrderDetailListEntity implements Serializable{
	public String real_price;
	public String seller_id;
	public String name;
	public String value;
	public String is_send;
	public String goodsno;
	public String goods_nums;
	public String order_id;
	public String goods_weight;
	public String delivery_id;
	public String img;
	public String product_id;
	public String id;
	public String goods_id;
	public String goods_price;
}
