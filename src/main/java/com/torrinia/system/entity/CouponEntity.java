/*
 * Serializable coupon record; value and the start and end times are kept as strings, never parsed
 * here.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class CouponEntity implements Serializable{
	public String name;
	public String card_name;
	public String state_name;
	public String value;
	public String start_time;
	public String end_time;
	public String id;
}
