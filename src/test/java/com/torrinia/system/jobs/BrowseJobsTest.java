/*
 * Drives the entry screens under Robolectric: logging in by name or by phone number and the keys
 * kept after it, refused inputs and their toasts, failing third-party logins, the register and
 * forgotten-password flows with their code countdown, and the main screen's four tabs. Each test
 * uses AppTest helpers to start activities, type, tap, wait on the main looper and read the last
 * toast. Results are checked through PreferenceStore, the shadowed dialogs and toasts, and fields
 * of the activities themselves. The back-twice test installs a SecurityManager for one call and
 * removes it in a finally block.
 */
package com.torrinia.system.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.torrinia.system.AppTest;
import com.torrinia.system.R;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.ui.activity.InputRegisterCodeActivity;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.RegisterActivity;
import com.torrinia.system.ui.activity.SetPasswordActivity;
import com.torrinia.system.ui.fragment.CartFragment;
import com.torrinia.system.ui.fragment.ClassFragment;
import com.torrinia.system.ui.fragment.HomeFragment;
import com.torrinia.system.ui.fragment.MineFragment;
import com.torrinia.system.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Welcome, login, register, the main screen's tabs. */
public class BrowseJobsTest extends AppTest {

	/**
	 * Logs in through the shared helper, then checks the config it saved. The keys and username
	 * are those the backend returns for the test account, and currentTab 0 is the home tab.
	 */
	@Test
	public void loginStoresTheKeysAndLandsOnTheMainScreen() {
		MainActivity main = loginToMain();
		ConfigEntity config = PreferenceStore.loadConfig(app);
		assertTrue(config.isLogin);
		assertEquals("u-zhangsan", config.ukey);
		assertEquals("p-zhangsan", config.pwkey);
		assertEquals("zhangsan", config.username);
		assertEquals(0, main.currentTab);
		// the next launch goes straight to the main screen
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		next(MainActivity.class);
	}

	/**
	 * Walks the login checks in the order the screen applies them: name first, then password
	 * presence, then a length of 6 to 16, then the backend's answer.
	 */
	@Test
	public void loginRefusesMissingShortAndWrongInputThenTakesThePhoneNumber() {
		LoginActivity login = start(new Intent(app, LoginActivity.class));
		Button button = login.findViewById(R.id.btn_login);
		// The button starts disabled, yet performClick still reaches its listener, so the
		// empty-name toast is checked without typing anything.
		assertFalse(button.isEnabled());
		button.performClick();
		assertEquals("请先输入用户名或手机号", lastMessage());
		type(login, R.id.edit_login_phone, "zhangsan");
		button.performClick();
		assertEquals("请先输入密码", lastMessage());
		type(login, R.id.edit_login_pwd, "123");
		tap(button);
		assertEquals("请输入6到16位密码", lastMessage());
		type(login, R.id.edit_login_pwd, "1234567");
		tap(button);
		// The wrong-password reply arrives asynchronously, so the test waits for its toast instead
		// of asserting at once.
		waitFor(() -> "用户名或密码错误".equals(lastMessage()));
		// After a failed login the button must take taps again, and the config must still be
		// logged out.
		assertTrue(button.isClickable());
		assertFalse(PreferenceStore.loadConfig(app).isLogin);
		// A phone number in the name field logs in to the same account, so it stores the same ukey
		// as a login by name.
		logIn(login, "13800138000", "123456");
		waitFor(login::isFinishing);
		assertEquals("u-zhangsan", PreferenceStore.loadConfig(app).ukey);
	}

	@Test
	public void thirdPartyLoginFailsAndCanBeTappedAgain() {
		// Each of the three third-party rows must fail with the same toast and stay clickable, so
		// the user can try again.
		LoginActivity login = start(new Intent(app, LoginActivity.class));
		for (int id : new int[]{R.id.rl_weibo, R.id.rl_weixin, R.id.rl_qq}) {
			tap(login, id);
			assertEquals("Authorize fail", lastMessage());
			assertTrue(login.findViewById(id).isClickable());
		}
		assertFalse(PreferenceStore.loadConfig(app).isLogin);
	}

	@Test
	public void registerChecksThePhoneCountsDownAndRefusesAnUnsentCode() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginActivity login = start(new Intent(app, LoginActivity.class));
		tap(login, R.id.btn_register);
		RegisterActivity register = next(RegisterActivity.class);
		assertTrue(texts(register).contains("手机注册"));
		// Get-code stays disabled until a phone number is typed.
		assertFalse(register.findViewById(R.id.register_get_code).isEnabled());
		// Seven digits fail the format check, and the code screen does not open.
		type(register, R.id.register_phone, "1380013");
		tap(register, R.id.register_get_code);
		assertEquals("您输入的手机号码格式不正确", lastMessage());
		type(register, R.id.register_phone, "13800138000");
		tap(register, R.id.register_get_code);
		// A well-formed number moves on to the code screen, which shows that number back.
		InputRegisterCodeActivity code = next(InputRegisterCodeActivity.class);
		assertTrue(texts(code).contains("13800138000"));
		TextView again = code.findViewById(R.id.btn_get_code);
		assertFalse(again.isClickable());
		String before = again.getText().toString();
		// Two seconds of main-looper time moves the resend label into a countdown. Seconds 55 to
		// 58 are accepted so the check does not depend on the exact tick at which counting
		// started.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(before + " then " + again.getText(), again.getText().toString().matches("重新获取\\(5[5-8]\\)"));
		// A further 60 seconds runs the countdown out, which restores the original label and makes
		// it clickable again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", again.getText().toString());
		assertTrue(again.isClickable());
		type(code, R.id.input_code, "123456");
		// No code was really sent, so any typed code is refused.
		tap(code, R.id.btn_next);
		assertEquals("验证码输入错误", lastMessage());
		// Going back asks for confirmation first; only the dialog's OK finishes the code screen.
		tap(code, R.id.btn_top_goback);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出注册?", ((TextView) confirm.findViewById(R.id.tv_dialog)).getText().toString());
		tap(confirm.findViewById(R.id.tv_dialog_ok));
		assertTrue(code.isFinishing());
	}

	@Test
	public void forgotPasswordTitlesItsScreensAndChecksTheNewPassword() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginActivity login = start(new Intent(app, LoginActivity.class));
		tap(login, R.id.forget_pwd);
		RegisterActivity register = next(RegisterActivity.class);
		// The same RegisterActivity serves forgotten passwords, and only its title tells the two
		// flows apart.
		assertTrue(texts(register).contains("找回密码"));
		// the code screen's next step opens this one with these extras once a code matches
		SetPasswordActivity password = start(new Intent(app, SetPasswordActivity.class)
				.putExtra("type", "2").putExtra("username", "13800138000"));
		// Five characters and seventeen characters both fail the 6-to-16 rule, and each shows one
		// toast.
		type(password, R.id.edt_pwd, "12345");
		tap(password, R.id.btn_complete);
		assertEquals("请输入6到16位密码", lastMessage());
		type(password, R.id.edt_pwd, "12345678901234567");
		tap(password, R.id.btn_complete);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请输入6到16位密码", lastMessage());
		type(password, R.id.edt_pwd, "1234567890123456");
		tap(password, R.id.btn_complete);
		// Sixteen characters pass the length check, so the toast count stays at 2.
		assertEquals(2, ShadowToast.shownToastCount());
		tap(password, R.id.rl_set_pwd_see);
		// 129 is InputType TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD (1 + 128).
		// The see-password toggle must move the field off that hidden type.
		assertTrue(((TextView) password.findViewById(R.id.edt_pwd)).getInputType() != 129);
		tap(password, R.id.btn_top_goback);
		assertEquals("确定退出修改密码？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog)).getText().toString());
	}

	@Test
	public void mainTabsSwitchAndBackTwiceExits() {
		MainActivity main = loginToMain();
		tap(main, R.id.tab_class);
		assertNotNull(fragment(main, ClassFragment.class));
		assertNull(fragment(main, HomeFragment.class));
		tap(main, R.id.tab_cart);
		assertNotNull(fragment(main, CartFragment.class));
		tap(main, R.id.tab_mine);
		assertNotNull(fragment(main, MineFragment.class));
		// Tabs are indexed from 0, so mine is 3. Each tab tap replaces the shown fragment instead
		// of adding one, which is why HomeFragment is gone once the class tab shows.
		assertEquals(3, main.currentTab);
		// a rotation starts over on the home tab, with no fragment of before left in place
		main = recreate();
		// Only one fragment is in the manager after recreation, so the fragments of before were
		// not restored beside the new home tab.
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
		tap(main, R.id.tab_home);
		assertNotNull(fragment(main, HomeFragment.class));
		assertEquals(0, main.currentTab);
		// The first back press is consumed: it returns false, shows the press-again toast and
		// leaves the activity running.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", lastMessage());
		assertFalse(main.isFinishing());
		// checkPermission is left empty so that installing the manager blocks nothing else.
		// checkExit throws with the status, so a System.exit call turns into a catchable exception
		// and does not stop the test JVM.
		SecurityManager exitGuard = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitGuard);
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reaching this line means the second press did not try to exit the process.
			fail("the process did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Clearing the manager in finally stops it from catching exits in later tests, whether
			// or not the assertions passed.
			System.setSecurityManager(null);
		}
		// The activity is already finishing after the intercepted exit, so finish was called
		// before the exit call.
		assertTrue(main.isFinishing());
	}
}
