/*
 * Serializable photo entry in ShopDetailEntity's photo list that pairs photo_id with img.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public  class ShopDetailPhoto implements Serializable{
		public String photo_id;
		public String img;
	}
