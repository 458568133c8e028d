/*
 * Serializable goods summary with price and stock strings and a product list of ShopSpecEntity
 * entries.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

public class CollectShopEntity implements Serializable{
	public String id;
	public String img;
	public String name;
	public String market_price;
	public String sell_price;
	public String store_nums;
	public List<ShopSpecEntity> product;

}
