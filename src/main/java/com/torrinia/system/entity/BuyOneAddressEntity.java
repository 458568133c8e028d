/*
 * Serializable address record with a telphone field, and a _val field beside each of city, area
 * and province; every field is a public String.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class BuyOneAddressEntity implements Serializable{
	public String id;
	public String user_id;
	public String city_val;
	public String accept_name;
	public String mobile;
	public String telphone;
	public String address;
	public String city;
	public String area;
	public String area_val;
	public String province;
	public String province_val;
	public String zip;
	public String country;
	public String is_default;
}
