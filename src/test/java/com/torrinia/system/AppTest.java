package com.torrinia.system;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrinia.system.util.ActivityStack;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.ImagePaths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub backend, which each test starts afresh and
 * reaches through the JVM's proxy setting, and drives it by the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StubServer.startInProcess()));
		app = RuntimeEnvironment.getApplication();
		// the process-wide singletons start over with each test's new process
		reset(ActivityStack.class, "instance");
		reset(DialogHelper.class, "toastDialog");
		reset(ImagePaths.class, "instance");
		ImagePaths.getInstance(app);
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts an activity with the intent the app sent, as Android would. */
	protected <T extends Activity> T start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity the app started last, started as Android would. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	/** Runs the main looper until the condition holds, letting the backend answer meanwhile. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Lets pending requests, posts and short delays finish. */
	protected void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void tap(View view) {
		assertTrue("not clickable", view.isEnabled());
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	protected void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of the latest toast, or of the app's own toast dialog. */
	protected String lastMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.toast_msg) != null) {
			return ((TextView) dialog.findViewById(R.id.toast_msg)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views, in layout order; onScreen leaves out those scrolled away. */
	protected static List<String> texts(View view, boolean onScreen) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts, onScreen);
		return texts;
	}

	private static void collect(View view, List<String> texts, boolean onScreen) {
		if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
			}
		}
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView(), false);
	}
}
