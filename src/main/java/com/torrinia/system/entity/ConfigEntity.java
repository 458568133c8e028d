/*
 * Plain settings holder of four strings and two flags, isLogin and isFirst, which start false.
 */
package com.torrinia.system.entity;

public class ConfigEntity {
	public String ukey;
	public String username;
	public String pwkey;
	public boolean isLogin;
	public boolean isFirst;
	public String level;
}
