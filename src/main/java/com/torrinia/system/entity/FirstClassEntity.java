/*
 * Recursive node: child holds more FirstClassEntity items, so entries can nest to any depth, with
 * parent_id as a string.
 */
package com.torrinia.system.entity;

import java.util.List;

public class FirstClassEntity {
	public String id;
	public String seller_id;
	public String parent_id;
	public String name;
	public String img;
	public List<FirstClassEntity> child;
}
