/*
 * Stand-in for the UMeng social SDK's settings: the dialog the SDK would show while sharing.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
	public static Dialog dialog;
}
