/*
 * Four public string fields, Id, title, pciture and picUrl, with no behaviour.
 */
package com.torrinia.system.entity;

public class TopInfo {

	public String Id;

	public String title;

	public String pciture;

	public String picUrl;

}
