/*
 * Entry of ShopEntity.product whose spec_array is a single string, unlike the list in
 * ShopDetailEntity.
 */
package com.torrinia.system.entity;

public class ShopSpecEntity {

		public String id;
		public String goods_id;
		public String cost_price;
		public String market_price;
		public String sell_price;
		public String weight;
		public String store_nums;
		public String products_no;
		public String spec_array;
	}
