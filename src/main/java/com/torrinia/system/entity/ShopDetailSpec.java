/*
 * Serializable spec entry in ShopDetailEntity.spec_array, with id, name, type and value all kept
 * as strings.
 */
package com.torrinia.system.entity;

import java.io.Serializable;

public class ShopDetailSpec implements Serializable {

	public String id;
    public String name;
    public String type;
    public String value;
}
