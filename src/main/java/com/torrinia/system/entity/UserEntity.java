/*
 * Plain holder for the ukey, pwkey, username and level strings, with no methods.
 */
package com.torrinia.system.entity;

public class UserEntity {


	public String ukey;
	
	public String pwkey;

	public String username;
	public String level;

}
