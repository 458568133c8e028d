/*
 * Plain goods record with price, award_value and start and end times as strings; PanicEntity has
 * identical fields.
 */
package com.torrinia.system.entity;

public class LimitEntity {
	public String sell_price;
	public String intro;
	public String award_value;
	public String start_time;
	public String end_time;
	public String name;
	public String p_id;
	public String goods_id;
	public String img;
}
