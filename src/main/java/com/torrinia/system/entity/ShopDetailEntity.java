/*
 * Serializable product detail record in which every scalar field is a string, including prices,
 * weight, stock and times, so callers must parse them before comparing or doing arithmetic. It
 * nests photo, attribute and spec lists plus one group-buy object and one gift promotion object.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的详细信息
 */

public class ShopDetailEntity  implements Serializable{

	public String id;
	public String name;
	public String sort;
	public String cost_price;
	public String market_price;
	public String sell_price;
	public String weight;
	public String unit;
	public String goods_no;
	public String visit;
	public String sale;
	public String promo;
	public String grade; //评分
	public String store_nums;
	public String create_time;
	public String category;
	public String comments;
	public String is_del;
	public String group_price;
	public String img;
	public String is_share;
	public String keywords;
	public String up_time;
	public String down_time;
	public String buy_num;
	public String brand_id;
	public String refer;
	public String point;
	public String seller_id;
	public String is_favorite;
	public String favorite_id;
	public String exp;
	public String model_id;
	public String content;
	public String description;
	public String minSellPrice;
	public String minMarketPrice;
	public String maxSellPrice;
	public String maxMarketPrice;
	public String search_words;
	public String ad_img;
	public String discussion;
	public String active_id;
	/**
	 * None of the lists or nested objects has an initializer, so each stays null until it is
	 * assigned.
	 */
	public List<ShopDetailPhoto> photo;
	public List<ShopDetailAttribute> attribute;
	public List<ShopDetailSpec> spec_array;
	public ShopDetailRegiment regiment;  //团购
	public ShopDetailPromotion promotion;  //赠送

}
