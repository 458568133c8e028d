/*
 * Holds four lists of HomeAdv items and a zhekou list of LimitEntity items.
 */
package com.torrinia.system.entity;

import java.util.List;

public class HomeEntity {
	public List<HomeAdv> ad_banner;
	public List<HomeAdv> ad_content;
	public List<HomeAdv> ad_dh;
	public List<HomeAdv> ad_test;
	public List<LimitEntity> zhekou;
}
