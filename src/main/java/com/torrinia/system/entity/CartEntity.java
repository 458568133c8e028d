/*
 * Serializable cart line whose prices, weight, counts and stock are strings, with spec_array
 * listing ShopDetailSpec entries and serialVersionUID fixed at 1.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

public class CartEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String goods_id;
	public String img;
	public String cost_price;
	public String seller_id;
	public String name;
	public String goods_no;
	
	public String sell_price;
	public String weight;
	public String point;
	//款数
	public String count;
	public String reduce;
	public String exp;
	public String sum;
	//库存
	public String store_nums;
	public String product_id;
	public List<ShopDetailSpec> spec_array;
	/**
	 * isFirstStore defaults to false and cart_type to 0 until a caller sets them; these are the
	 * only non-String, non-list fields.
	 */
	public boolean isFirstStore;
	public int cart_type=0;
	public String seller_name;
}
