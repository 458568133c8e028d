/*
 * Serializable gift promotion held in ShopDetailEntity.promotion, with every field stored as a
 * string.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class ShopDetailPromotion implements Serializable{

		public String award_value;
		public String user_group;
		public String condition;
		public String end_time;
	}
