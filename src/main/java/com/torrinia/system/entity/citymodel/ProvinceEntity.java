/*
 * Top level of the area tree: one province, with its cities held in child.
 */
package com.torrinia.system.entity.citymodel;

import java.util.List;

/**
 * 
 *省份实体类
 */
public class ProvinceEntity {

	public String area_id;
	public String area_name;
	public List<CityEntity> child;
}
