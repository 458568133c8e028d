/*
 * Plain goods record with the same nine string fields as LimitEntity, kept as a separate type.
 */
package com.torrinia.system.entity;

public class PanicEntity {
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
