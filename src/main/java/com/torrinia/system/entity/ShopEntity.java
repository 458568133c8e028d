/*
 * Product summary made of string fields plus a product list of ShopSpecEntity entries. Unlike
 * ShopDetailEntity, it does not implement Serializable.
 */
package com.torrinia.system.entity;

import java.util.List;

public class ShopEntity {

		public String id; //商品ID
		public String name;
		public String img;
		public String sell_price;
		public String market_price;
		public String sale; //销量
		public String store_nums;
		public String favorite;
		public String comments; 
		public String grade;
		public List<ShopSpecEntity> product;
}
