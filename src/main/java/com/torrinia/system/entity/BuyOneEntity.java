/*
 * Groups checkout data: lists of the BuyOne address, goods and promotion types, with totals such
 * as sum, tax and final_sum kept as strings, plus a freeFreight string array.
 */
package com.torrinia.system.entity;

import java.io.Serializable;
import java.util.List;

public class BuyOneEntity implements Serializable{
	public List<BuyOneAddressEntity> address;
	public List<BuyOneShopEntity> goodsList;
	public List<BuyOnePromotionEntity> promotion;
	public String sum;
	public String weight;
	public String point;
	public String count;
	public String reduce;
	public String exp;
	public String tax;
	public String proReduce;
	public String final_sum;
	public String[] freeFreight;
}
