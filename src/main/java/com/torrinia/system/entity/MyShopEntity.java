/*
 * Plain holder of six strings; counts and amounts such as point and balance stay text.
 */
package com.torrinia.system.entity;

public class MyShopEntity {
	public String username;
	public String head_ico;
	public String point;
	public String order_num;
	public String amount;
	public String balance;
}
