/*
 * Serializable group-buy record held in ShopDetailEntity.regiment. Its times, prices, stock and
 * the min and max count limits are all plain strings, so any range check needs parsing first.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class ShopDetailRegiment implements Serializable{

		public String id;
		public String goods_id;
		public String title;
		public String start_time;
		public String end_time;
		public String intro;
		public String seller_id;
		public String store_nums;
		public String regiment_price;
		public String sell_price;
		public String sum_count;
		public String limit_min_count;
		public String limit_max_count;
		public String img;
		public String is_close;
		public String sort;
	}
