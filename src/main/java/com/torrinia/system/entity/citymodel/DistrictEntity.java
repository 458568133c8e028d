/*
 * Leaf of the area tree, holding a district's area_id and area_name and no children.
 */
package com.torrinia.system.entity.citymodel;

/**
 * 区县实体类
 *
 */
public class DistrictEntity {

	public String area_id;
	public String area_name;
}
