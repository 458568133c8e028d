/*
 * A lazily created singleton. One requestCode serves both the camera permission request and the
 * scan screen's activity result.
 */
package com.torrinia.system.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zxing.activity.CaptureActivity;

/**
 * 扫一扫：没有相机权限时先申请权限，有权限时打开扫码界面，扫码结果以extra "result"返回
 */
public class PermissionHelper {
	private static PermissionHelper instance;

	public static synchronized PermissionHelper getInstance() {
		if (instance == null) {
			instance = new PermissionHelper();
		}
		return instance;
	}

	public void requestPermissions(Activity activity, int requestCode) {
		// Without the permission, this call only asks for it. The outcome arrives in the
		// activity's onRequestPermissionsResult under requestCode, and the scanner opens only on a
		// later call.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
		} else {
			activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
		}
	}
}
