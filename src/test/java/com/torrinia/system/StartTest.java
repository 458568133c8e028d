/*
 * Launches the app from its manifest launcher intent through the base class's activity stack, each
 * test with a fresh backend and cleared singletons. Native graphics lets the first screen be drawn
 * into a real bitmap. The guide test follows the welcome pages into login and launches again. The
 * manifest test opens every declared activity with its callers' extras and checks that each shows
 * a layout or finishes.
 */
package com.torrinia.system;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torrinia.system.entity.CodeEntity;
import com.torrinia.system.ui.activity.BaseActivity;
import com.torrinia.system.ui.activity.GuideActivity;
import com.torrinia.system.ui.activity.InputRegisterCodeActivity;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.OrderDetailActivity;
import com.torrinia.system.ui.activity.PayActivity;
import com.torrinia.system.ui.activity.SetPasswordActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.activity.ShopListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the application, then the launcher activity, as Android starts them from the
 * manifest. start() is also the README's start command: it saves target/start.png and prints the
 * texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends AppTest {

	private Activity launch() {
		// Robolectric builds the application class that the manifest names.
		assertTrue(app instanceof UIApplication);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view as laid out for the class's 360x640dp qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getSimpleName() + ", saved target/start.png");
		// onScreen true lists only what the picture shows.
		System.out.println("texts: " + texts(screen, true));
		assertTrue(activity instanceof GuideActivity);
	}

	@Test
	public void guideEntersLoginWithoutBackButton() {
		Activity guide = launch();
		ViewPager pager = guide.findViewById(R.id.viewpage_guide);
		// Three pages, so index 2 is the last one, where the enter button is.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		tap(guide, R.id.btn_enter);
		// Entering finishes the guide, so starting login destroys it.
		assertTrue(guide.isFinishing());
		LoginActivity login = next(LoginActivity.class);
		assertEquals(View.GONE, login.findViewById(R.id.btn_top_goback).getVisibility());
		assertTrue(texts(login).contains("登录"));
		// the next launch skips the welcome pages
		assertTrue(launch().isFinishing());
		// The second login screen is the one the relaunch started, told it came from the welcome
		// screen.
		assertEquals("welcomeActivity", next(LoginActivity.class).getIntent().getStringExtra("from"));
	}

	/** Each activity of the manifest opens with its layout, given the extras its callers send. */
	@Test
	public void everyManifestActivityOpens() throws Exception {
		// Granted up front so that screens reading the phone state open instead of asking.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Maps a class name to an intent with what a real caller puts in; other activities get an
		// empty intent.
		Map<String, Intent> callers = new HashMap<String, Intent>();
		callers.put(InputRegisterCodeActivity.class.getName(), new Intent().putExtra("type", "2").putExtra("phone", "13800138000").putExtra("code", new CodeEntity()));
		callers.put(SetPasswordActivity.class.getName(), new Intent().putExtra("type", "2").putExtra("username", "13800138000"));
		callers.put(ShopListActivity.class.getName(), new Intent().putExtra("keyword", "手机"));
		callers.put(ShopDetailActivity.class.getName(), new Intent().putExtra("goods_id", "2"));
		callers.put(OrderDetailActivity.class.getName(), new Intent().putExtra("id", "1"));
		callers.put(PayActivity.class.getName(), new Intent().putExtra("final_sum", "59.00").putExtra("order_num", "1").putExtra("order_id", "2").putExtra("shopName", "圆领T恤"));
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The count pins the manifest: a new activity fails here until it is given its extras.
		assertEquals(30, activities.length);
		for (ActivityInfo info : activities) {
			Intent intent = callers.containsKey(info.name) ? callers.get(info.name) : new Intent();
			// Each start leaves the earlier activities stopped in the stack, so screens open one
			// over another.
			Activity activity = start(intent.setClassName(app, info.name));
			if (activity instanceof BaseActivity) {
				// A BaseActivity must have put a layout into the content frame.
				assertTrue(info.name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
			} else {
				// Any other activity must have finished itself on start.
				assertTrue(info.name, activity.isFinishing());
			}
		}
	}
}
