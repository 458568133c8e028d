/*
 * Serializable record with string ids, summary and time, whose data field nests one
 * CollectShopEntity.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class CollectEntity implements Serializable{
	public String id;
	public String user_id;
	public String rid;
	public String summary;
	public String cat_id;
	public String time;
	public CollectShopEntity data;
}
