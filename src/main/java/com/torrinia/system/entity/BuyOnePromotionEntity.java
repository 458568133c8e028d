/*
 * Serializable pair of strings, plan and info, for one promotion entry.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class BuyOnePromotionEntity implements Serializable{
	public String plan;
	public String info;
}
