/*
 * Holds a one-based page number; a new Pager starts at page 1.
 */
package com.torrinia.system.entity;

/**
 * 分页信息，页码从1开始
 */
public class Pager {
	private int page = 1;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
