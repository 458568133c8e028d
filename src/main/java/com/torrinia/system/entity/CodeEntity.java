/*
 * Serializable pair of username and veriCode strings, with serialVersionUID fixed at 1.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class CodeEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String username;
	public String veriCode;
}
