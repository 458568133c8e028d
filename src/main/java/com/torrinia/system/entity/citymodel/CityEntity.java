/*
 * Middle level of the area tree: one city, with its districts held in child.
 */
package com.torrinia.system.entity.citymodel;

import java.util.List;

/**
 * 市实体类
 *
 */
public class CityEntity {

	public String area_id;
	public String area_name;
	public List<DistrictEntity> child;

}
