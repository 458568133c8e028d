/*
 * Serializable coupon offer priced in point, with value, validity times and seller_id all held as
 * strings.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class CouponExchangeEntity implements Serializable{
	public String id;
	public String name;
	public String value;
	public String point;
	public String start_time;
	public String end_time;
	public String seller_id;
}
