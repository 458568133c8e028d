/*
 * Serializable record of nineteen strings; pricing is split over firstprice and secondprice,
 * first_price and second_price, first_weight and second_weight, and flags such as status and
 * is_delete stay text.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class PayWayEntity implements Serializable{
	public String id;
	public String name;
	public String firstprice;
	public String secondprice;
	public String description;
	public String type;
	public String first_weight;
	public String second_weight;
	public String price_type;
	public String sort;
	public String save_rate;
	public String is_save_price;
	public String open_default;
	public String area_groupid;
	public String low_price;
	public String first_price;
	public String second_price;
	public String status;
	public String is_delete;
}
