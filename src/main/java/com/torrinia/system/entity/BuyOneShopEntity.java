/*
 * One goods line in BuyOneEntity, with the same fields as CartEntity minus its last three; prices,
 * weight, count and stock are strings, and spec_array holds ShopDetailSpec entries.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

public class BuyOneShopEntity implements Serializable{
	public String goods_id;
	public String img;
	public String seller_id;
	public String name;
	public String goods_no;
	public String cost_price;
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
}
