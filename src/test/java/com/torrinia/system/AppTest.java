/*
 * Base for the app's Robolectric tests, holding each test's application and a stack of activity
 * controllers that stands for the task's back stack. start, next, back and recreate move
 * activities through their lifecycle in Android's order and keep that stack current. tap, type and
 * pull feed in user input. After any step that waits on the backend or on a delay, waitFor or
 * settle must run, because posted work only runs as the main looper is advanced.
 */
package com.torrinia.system;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.fragment.HomeFragment;
import com.torrinia.system.util.ActivityStack;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.ImagePaths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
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
@Config(qualifiers = "w360dp-h1200dp")
public abstract class AppTest {
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		// HttpURLConnection reads these properties, so every plain HTTP request goes to the port
		// the stub server returned, whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StubServer.startInProcess()));
		app = RuntimeEnvironment.getApplication();
		// the process-wide singletons start over with each test's new process
		reset(ActivityStack.class, "instance");
		reset(DialogHelper.class, "toastDialog");
		reset(ImagePaths.class, "instance");
		// Built once, right after the reset, with this test's application and before any activity
		// starts.
		ImagePaths.getInstance(app);
	}

	/**
	 * Clears a static field by reflection; a missing or non-static field throws and fails the
	 * setup.
	 */
	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The head is the foreground activity; push, peek and pop all work on the head.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	/** Starts an activity with the intent the app sent, as Android would: the one below pauses. */
	protected <T extends Activity> T start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The covered activity is paused and stopped. If it already finished itself, it is
				// destroyed and dropped, so back() never returns to it.
				stack.peek().pause().stop();
				if (stack.peek().get().isFinishing()) {
					stack.pop().destroy();
				}
			}
			// setup() runs create, start, post-create and resume, and makes the window visible.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			stack.push(controller);
			// Lets the requests and posts begun on create come in before the caller looks.
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent the app started next. */
	protected Intent nextIntent() {
		// Takes the intent off Robolectric's queue, so each started intent is seen once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return intent;
	}

	/** The app started that screen, with that extra. */
	protected void assertOpens(Class<? extends Activity> screen, String extra, String value) {
		Intent intent = nextIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(extra));
	}

	/** The activity the app started last, started as Android would. */
	protected <T extends Activity> T next(Class<T> expected) {
		// The start may follow a backend answer or a delay, so the looper runs until an intent is
		// queued; peek leaves it there.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	/**
	 * The top activity closes (the user's back, unless it finished itself), and the one below comes
	 * back with its result.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T back() {
		Activity closing = stack.peek().get();
		if (!closing.isFinishing()) {
			// the system's back finishes an activity that is not the task's root
			closing.finish();
		}
		// The closing activity is popped and stopped before anything below resumes.
		ActivityController<? extends Activity> top = stack.pop();
		top.pause().stop();
		// Needs a non-finishing activity below: on an empty stack, peek gives null and this
		// throws.
		while (stack.peek().get().isFinishing()) {
			stack.pop().destroy();
		}
		Activity below = stack.peek().get();
		try {
			// Robolectric throws unless the activity below started this intent for a result; the
			// result is then skipped.
			shadowOf(below).receiveResult(closing.getIntent(), shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
		} catch (RuntimeException notStartedForResult) {
			// started with startActivity
		}
		// The stopped activity comes back in Android's order, restart, start, resume, after it got
		// the result.
		stack.peek().restart().start().resume();
		// Destroyed only after the one below resumed, as on a device.
		top.destroy();
		settle();
		return (T) below;
	}

	/** The top activity is built again from its saved state, as Android does on a rotation. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate() {
		// Saves state, destroys the activity and builds a new one. The controller stays in the
		// stack, and get() gives the new instance.
		stack.peek().recreate();
		settle();
		return (T) stack.peek().get();
	}

	/** From the launcher: the guide's button, then a login as zhangsan, which lands on the main screen. */
	protected MainActivity loginToMain() {
		return loginToMain("zhangsan", "123456");
	}

	protected MainActivity loginToMain(String name, String password) {
		Activity guide = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		((ViewPager) guide.findViewById(R.id.viewpage_guide)).setCurrentItem(2);
		tap(guide, R.id.btn_enter);
		LoginActivity login = next(LoginActivity.class);
		logIn(login, name, password);
		// Login finishes only after the backend accepts, and only then is the main screen's intent
		// expected.
		waitFor(() -> login.isFinishing());
		// Starting main also destroys the finished login, so main is then the only activity in the
		// stack.
		MainActivity main = next(MainActivity.class);
		waitFor(() -> fragment(main, HomeFragment.class) != null);
		return main;
	}

	protected void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.edit_login_phone, name);
		type(login, R.id.edit_login_pwd, password);
		tap(login, R.id.btn_login);
	}

	/** The home tab's list once its first page of recommended goods came: rows of two after two headers. */
	protected ListView homeRows(MainActivity main) {
		ListView rows = ((PullToRefreshListView) fragment(main, HomeFragment.class).getView().findViewById(R.id.home_list)).getRefreshableView();
		// Waits for exactly 8 adapter items, header views counted; any other count times out after
		// 15 seconds.
		waitFor(() -> rows.getAdapter().getCount() == 2 + 5 + 1);
		return rows;
	}

	/** The shown fragment of that type in the activity, or null. */
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Only visible fragments count, so a tab hidden behind another is passed over; the first
		// match wins.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * The user's pull on a pull-to-refresh view, down from the top or up from the end: the moves go
	 * through the view's intercept, as its list would hand them on.
	 */
	protected void pull(PullToRefreshBase<?> view, boolean down) {
		// A pull is not taken while a refresh runs, so the last one must end first.
		waitFor(() -> !view.isRefreshing());
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge the pull leaves from: the top for down, the bottom for up.
		float x = view.getWidth() / 2f, y = down ? 10 : view.getHeight() - 10;
		view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 50 px, 10 ms apart and 500 px in all. Each must be claimed by the intercept
		// and then handled, or the test fails.
		for (int step = 1; step <= 10; step++) {
			MotionEvent move = MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + (down ? 50 : -50) * step, 0);
			if (!view.onInterceptTouchEvent(move) || !view.onTouchEvent(move)) {
				fail("the view did not take the pull");
			}
		}
		view.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + (down ? 500 : -500), 0));
		// Runs what the release posted, without moving the clock.
		shadowOf(getMainLooper()).idle();
	}

	/** zhangsan's keys, as the app sends them. */
	protected static final String KEYS = "ukey=u-zhangsan&pwkey=p-zhangsan";

	/** Asks the backend directly, the app's way, to see what a job left there; form fields are posted. */
	protected static JSONObject backend(String query, String form) {
		try {
			// The request goes through the proxy set in startBackend, so the host only needs to be
			// well formed.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://app.shop.example/index.php?" + query).openConnection();
			if (form != null) {
				// Writing a body makes the request a POST; with form null it stays a GET.
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				// The whole answer is parsed as one JSON object; an IO failure fails the test.
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, its clock keeping pace with the real one, so
	 * that the backend's answers and the app's own delays come in the order they would.
	 */
	protected void waitFor(BooleanSupplier condition) {
		// Fifteen seconds of real time, checked before every sleep.
		long end = System.currentTimeMillis() + 15000;
		long last = System.currentTimeMillis();
		// Runs what is due now, so a condition that already holds returns without sleeping.
		shadowOf(getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Real sleeps give the backend's threads time to answer.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long now = System.currentTimeMillis();
			// Moves the looper clock by the real time that passed, so a 10 ms sleep that took 12
			// advances it 12 ms. Posted delays thus fire in step with network answers.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Lets pending requests, posts and short delays finish. */
	protected void settle() {
		long end = System.currentTimeMillis() + 500;
		// The condition holds only after 500 ms of real time, so the looper runs for that long.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected void tap(View view) {
		// A disabled view fails the test instead of ignoring the tap.
		assertTrue("not clickable", view.isEnabled());
		view.performClick();
		// 100 ms of looper time lets the click's posts and short animations run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The text of the app's own toast dialog while it shows, else of the latest toast. */
	protected String lastMessage() {
		try {
			Field field = DialogHelper.class.getDeclaredField("toastDialog");
			field.setAccessible(true);
			// The same field startBackend clears, so a dialog from an earlier test is never read.
			Dialog toast = (Dialog) field.get(null);
			if (toast != null && toast.isShowing()) {
				return ((TextView) toast.findViewById(R.id.toast_msg)).getText().toString();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Robolectric's latest toast text, null if no toast was shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views, in layout order; onScreen leaves out those scrolled away. */
	protected static List<String> texts(View view, boolean onScreen) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts, onScreen);
		return texts;
	}

	private static void collect(View view, List<String> texts, boolean onScreen) {
		// A view that is not VISIBLE hides its whole subtree. With onScreen, a view with no area
		// on screen is skipped too.
		if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		// Buttons are text views, so their labels count; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Children in index order, depth first, which gives layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
			}
		}
	}

	protected static List<String> texts(Activity activity) {
		// The whole window, views scrolled out of sight included.
		return texts(activity.getWindow().getDecorView(), false);
	}
}
