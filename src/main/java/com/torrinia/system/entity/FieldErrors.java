/*
 * Plain holder of two strings, message and error; not Serializable.
 */
package com.torrinia.system.entity;

public class FieldErrors {
	public String message;
	public String error;
}
