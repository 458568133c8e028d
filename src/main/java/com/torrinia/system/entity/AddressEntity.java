/*
 * Plain serializable data holder for one address; every field is a public String, including id and
 * is_default, so flags and ids stay text.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class AddressEntity implements Serializable{
	public String id;
	public String user_id;
	public String city_name;
	public String accept_name;
	public String mobile;
	public String address;
	public String city;
	public String area;
	public String province;
	public String zip;
	public String country;
	public String is_default;
}
