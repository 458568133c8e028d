/*
 * Serializable order summary for a list view: amounts, freight, status and payment are strings,
 * and goods_list nests OrderListShopEntity lines.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

public class OrderListEntity implements Serializable {
	public String create_time;
	public String payable_amount;
	public String real_freight;
	public String payable_freight;
	public String id;
	public String status_name;
	public String payment_name;
	public String order_status;
	public String order_no;
	public String real_amount;
	public String pay_type;
	public String sseller_id;
	public String seller_name;
	public String promotions;
	public List<OrderListShopEntity> goods_list;
}
