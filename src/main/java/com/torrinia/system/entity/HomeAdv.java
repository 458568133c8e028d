/*
 * Plain holder of link, name and content strings for one item.
 */
package com.torrinia.system.entity;

public class HomeAdv {
	public String link;
	public String name;
	public String content;
}
