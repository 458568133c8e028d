/*
 * Serializable record of one order, with every scalar value, including amounts, freight, status
 * codes and times, held as a public String. Its line items nest as OrderDetailListEntity objects
 * in goods_list.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

public class OrderDetailEntity implements Serializable {

	public String id;
	public String seller_id;
	public String order_id;
	public String order_no;
	public String order_status;
	public String accept_name;
	public String true_name;
	public String postscript;
	public String pay_status;
	public String pay_fee;
	public String pay_type;
	public String point;
	/**
	 * goods_amount, discount, real_amount, order_amount and payable_amount are separate strings;
	 * nothing here derives one from another, so each must be parsed and checked on its own.
	 */
	public String goods_amount;
	public String discount;
	public String real_amount;
	public String order_amount;
	public String telphone;
	public String mobile;
	/**
	 * province, city and area appear twice: once as these _str fields and again further down as
	 * plain fields.
	 */
	public String province_str;
	public String city_str;
	public String area_str;
	public String address;
	public String pay_time;
	public String postcode;
	public String goods_weight;
	public String delivery;
	public String user_id;
	public String exp;
	public String payment;
	public String invoice_title;
	public String u_mobile;
	public String status;
	public String create_time;
	public String country;
	public String province;
	public String city;
	public String area;
	public String trade_no;
	public String payable_freight;
	public String real_freight;
	public String insured;
	public String taxes;
	public String if_del;
	public String username;
	public String paynote;
	public String type;
	public String active_id;
	public String contact_addr;
	public String email;
	public String completion_time;
	public String takeself;
	public String distribution;
	public String invoice;
	public String promotions;
	public String accept_time;
	public String is_checkout;
	public String distribution_status;		//配送状态
	public String send_time;
	public String note;
	public String prop;
	public String payable_amount;
	public String status_name;
	public String checkcode;

	/**
	 * goods_list is the only field that is not a String.
	 */
	public List<OrderDetailListEntity> goods_list;

}
