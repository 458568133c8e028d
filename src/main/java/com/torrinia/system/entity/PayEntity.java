/*
 * Plain holder of seven order and payment strings, including final_sum and stockup_time.
 */
package com.torrinia.system.entity;

public class PayEntity {
	public String order_num;
	public String order_name;
	public String order_id;
	public String delivery;
	public String payment;
	public String final_sum;
	public String stockup_time;	//配货时间
}
