/*
 * Serializable name and attribute_value pair, one element of ShopDetailEntity's attribute list.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class ShopDetailAttribute implements Serializable{

		public String name;
		public String attribute_value;
}
