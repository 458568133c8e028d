/*
 * Drives the account screens after a login through the guide, starting from the Mine tab. The
 * tests check what each screen shows and which screen or system action each tap starts. Through
 * backend() they also check what the stub backend holds afterwards. Each test has its own backend,
 * so spent points or added addresses do not carry over. Native graphics gives drawn bitmaps real
 * pixels, which assertBlue reads.
 */
package com.torrinia.system.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrinia.system.AppTest;
import com.torrinia.system.R;
import com.torrinia.system.ui.activity.AboutActivity;
import com.torrinia.system.ui.activity.AddressManageActivity;
import com.torrinia.system.ui.activity.CollectActivity;
import com.torrinia.system.ui.activity.CouponActivity;
import com.torrinia.system.ui.activity.EditAddressActivity;
import com.torrinia.system.ui.activity.GetCouponActivity;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.MessageActivity;
import com.torrinia.system.ui.activity.MyOrderActivity;
import com.torrinia.system.ui.activity.PersonalInformationActivity;
import com.torrinia.system.ui.activity.SettingActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.activity.TermsServiceActivity;
import com.torrinia.system.ui.fragment.CartFragment;
import com.torrinia.system.ui.fragment.CouponFragment;
import com.torrinia.system.ui.fragment.MineFragment;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.wibget.RoundedImage;
import com.torrinia.system.wibget.SwitchButton;
import com.torrinia.system.wibget.citywidget.WheelView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Mine, personal info, settings, about, messages, coupons, favourites and addresses. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTest {

	/**
	 * Opens the Mine tab and waits until the user's points came from the backend, then returns the
	 * fragment's root view.
	 */
	private View mine(MainActivity main) {
		tap(main, R.id.tab_mine);
		View mine = fragment(main, MineFragment.class).getView();
		waitFor(() -> mine.findViewById(R.id.rl_user_point).getVisibility() == View.VISIBLE
				&& ((TextView) mine.findViewById(R.id.tv_user_point)).length() > 0);
		return mine;
	}

	private String opened() {
		Intent intent = nextIntent();
		// Takes the next started intent. A screen is given by its short class name, relative to
		// the package; an implicit intent by its action and data URI.
		return intent.getComponent() == null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getShortClassName();
	}

	@Test
	public void mineShowsTheUserAndOpensItsEntries() {
		MainActivity main = loginToMain();
		View mine = mine(main);
		assertEquals("zhangsan", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
		// The label joins a fixed prefix to the backend's 500 points.
		assertEquals("积分500", ((TextView) mine.findViewById(R.id.tv_user_point)).getText().toString());
		int[] shortcuts = {R.id.tab_order_all, R.id.tab_order_un_pay, R.id.tab_order_un_delivery, R.id.tab_order_un_take};
		// The four order shortcuts all open the order list, told the tab by index 0 to 3; -1 would
		// mean the extra is missing.
		for (int tab = 0; tab < 4; tab++) {
			tap(mine.findViewById(shortcuts[tab]));
			Intent orders = shadowOf(app).getNextStartedActivity();
			assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
			assertEquals(tab, orders.getIntExtra("order", -1));
		}
		tap(mine.findViewById(R.id.rl_my_address));
		assertEquals(".ui.activity.AddressManageActivity", opened());
		tap(mine.findViewById(R.id.rl_my_coupon));
		assertEquals(".ui.activity.CouponActivity", opened());
		tap(mine.findViewById(R.id.rl_my_collect));
		assertEquals(".ui.activity.CollectActivity", opened());
		tap(mine.findViewById(R.id.rl_my_account));
		// The account row opens its screen with the forget extra set.
		assertEquals("forget", shadowOf(app).getNextStartedActivity().getStringExtra("forget"));
		// the call permission is asked for first
		tap(mine.findViewById(R.id.rl_my_phone));
		assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		// Robolectric also records the permission request as a started intent. Taking it here
		// leaves the call as the next one.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		tap(mine.findViewById(R.id.rl_my_phone));
		// Once granted, the same tap starts the call intent with a tel URI.
		assertEquals("android.intent.action.CALL tel:4008001234", opened());
		tap(mine.findViewById(R.id.btn_top_set));
		assertEquals(".ui.activity.SettingActivity", opened());
		tap(mine.findViewById(R.id.btn_top_message));
		assertEquals(".ui.activity.MessageActivity", opened());
	}

	@Test
	public void logoutFromSettingsLeavesMineCartAndHomeAskingToLogIn() throws Exception {
		// Location permission and a last known network position give the settings screen a
		// location to read.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(LocationManager.class);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(113.93);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// 2048 bytes in the cache directory make the size show in kilobytes until it is cleared.
		try (FileOutputStream cached = new FileOutputStream(new File(app.getCacheDir(), "page.cache"))) {
			cached.write(new byte[2048]);
		}
		MainActivity main = loginToMain();
		tap(mine(main).findViewById(R.id.btn_top_set));
		SettingActivity settings = next(SettingActivity.class);
		// Robolectric's geocoder knows no place for the location it gives, so no city is shown
		assertEquals("", ((TextView) settings.findViewById(R.id.tv_location)).getText().toString());
		tap(settings, R.id.item_location);
		Dialog where = ShadowDialog.getLatestDialog();
		// With no place found, the location dialog says so instead of showing a region.
		assertEquals("无法获取地理信息", ((TextView) where.findViewById(R.id.tv_dialog_capital)).getText().toString());
		assertEquals("请检查网络", ((TextView) where.findViewById(R.id.tv_dialog_city)).getText().toString());
		tap(where.findViewById(R.id.tv_dialog_ok));
		String before = ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString();
		assertTrue(before, before.endsWith("KB"));
		tap(settings, R.id.item_cache);
		// After clearing, the size shows zero bytes.
		assertEquals("0.00B", ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString());
		tap(settings, R.id.item_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(settings, R.id.bt_logout);
		// Logout finishes settings and stores a config marked as not logged in.
		assertTrue(settings.isFinishing());
		assertFalse(PreferenceStore.loadConfig(app).isLogin);
		// Until it is destroyed, settings is the only location listener.
		assertEquals(List.of(settings), shadowOf(locations).getLocationUpdateListeners());
		back();
		// the closed settings screen no longer takes location updates
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// Switching away and back shows the Mine tab again after the logout.
		tap(main, R.id.tab_class);
		tap(main, R.id.tab_mine);
		View mine = fragment(main, MineFragment.class).getView();
		assertEquals("未登陆,请登录", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.rl_user_point).getVisibility());
		// Coupons need a login: first a toast, then the login screen.
		tap(mine.findViewById(R.id.rl_my_coupon));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(".ui.activity.LoginActivity", opened());
		tap(main, R.id.tab_cart);
		// A cart refresh while logged out is answered with a toast.
		pull((com.handmark.pulltorefresh.library.PullToRefreshListView) fragment(main, CartFragment.class).getView().findViewById(R.id.cart_list), true);
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		tap(main, R.id.tab_home);
		ListView rows = homeRows(main);
		// Position 2 is the first goods row after the two headers. Its left cell's cart button
		// needs a login too.
		tap(rows.getAdapter().getView(2, null, rows).findViewById(R.id.tab_left).findViewById(R.id.btn_shop_cart));
		assertEquals(".ui.activity.LoginActivity", opened());
	}

	@Test
	public void personalInfoShowsNameAndLevelAndTakesANewAvatarFromGalleryOrCamera() {
		MainActivity main = loginToMain();
		View mine = mine(main);
		tap(mine.findViewById(R.id.img_user));
		PersonalInformationActivity info = next(PersonalInformationActivity.class);
		assertEquals("zhangsan", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("金牌会员", ((TextView) info.findViewById(R.id.tv_member)).getText().toString());
		tap(info, R.id.ll_head);
		// The dialog's gallery choice starts a pick, whose result is fed back as a media URI.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_local_head));
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(app).getNextStartedActivity();
		// A picked image goes on to a crop that asks for 480 px output.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(480, crop.getIntExtra("outputX", 0));
		// An all-blue 480 by 480 bitmap comes back as the crop's data, so the avatar's colour
		// proves it was used.
		Bitmap picture = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		RoundedImage.RoundedImageView head = info.findViewById(R.id.img_user);
		// Kept so the wait below can tell when the avatar is replaced.
		android.graphics.drawable.Drawable placeholder = head.getDrawable();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor(() -> head.getDrawable() != placeholder && head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertBlue(((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap());
		// Mounted external storage lets the camera choice go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(info, R.id.ll_head);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_photograph_head));
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled capture starts nothing; an accepted one starts a crop of the temporary head
		// image file.
		shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith("temp_head_image.jpg"));
		// After going back, the Mine tab shown afresh has the new avatar too.
		back();
		tap(main, R.id.tab_class);
		mine = mine(main);
		View avatar = mine.findViewById(R.id.img_user);
		assertBlue(((android.graphics.drawable.BitmapDrawable) ((RoundedImage.RoundedImageView) avatar).getDrawable()).getBitmap());
	}

	/** The saved JPEG of the blue picture. */
	private static void assertBlue(Bitmap bitmap) {
		// JPEG compression shifts exact values, so the centre pixel passes with blue above 240 and
		// red and green below 16, as 0xFF0000FF does. On failure, the message is the pixel in hex.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensTheTerms() {
		MainActivity main = loginToMain();
		tap(mine(main).findViewById(R.id.btn_top_set));
		tap(next(SettingActivity.class), R.id.item_about);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("For Android V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		tap(about, R.id.bt_update);
		// The update check leaves no loading dialog showing.
		assertFalse(about.loadingDialog.isShowing());
		tap(about, R.id.item_about);
		TermsServiceActivity terms = next(TermsServiceActivity.class);
		assertTrue(((TextView) terms.findViewById(R.id.tv_terms)).getText().toString().startsWith("示例商城服务条款"));
	}

	@Test
	public void messagesShowTheNoticeAndLeadToCouponsOnceLoggedIn() {
		MainActivity main = loginToMain();
		tap(mine(main).findViewById(R.id.btn_top_message));
		MessageActivity messages = next(MessageActivity.class);
		tap(messages, R.id.notice_item);
		assertEquals("公告", ShadowToast.getTextOfLatestToast());
		tap(messages, R.id.coupon_item);
		assertEquals(".ui.activity.GetCouponActivity", opened());
		PreferenceStore.saveConfig(app, new com.torrinia.system.entity.ConfigEntity());
		messages = start(new Intent(app, MessageActivity.class));
		tap(messages, R.id.coupon_item);
		assertEquals(".ui.activity.LoginActivity", opened());
	}

	@Test
	public void getCouponsShowsTheDialogInItsPlacesExchangesPointsAndRefusesTooFew() {
		MainActivity main = loginToMain();
		tap(mine(main).findViewById(R.id.btn_top_message));
		tap(next(MessageActivity.class), R.id.coupon_item);
		GetCouponActivity get = next(GetCouponActivity.class);
		ListView tickets = get.findViewById(R.id.lv_coupon);
		// Waits until the three offered tickets are laid out.
		waitFor(() -> tickets.getChildCount() == 3);
		assertTrue(texts(tickets, false).containsAll(List.of("10元优惠券", "100积分", "卖家ID:0", "2026.12.01 - 2027.03.31", "5元店铺券", "5")));
		tap(tickets.getChildAt(0).findViewById(R.id.bt_get_coupon));
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView have = dialog.findViewById(R.id.tv_dialog_havepoint);
		// The user's points come by a separate request, so the dialog fills in later.
		waitFor(() -> have.length() > 0);
		assertEquals("此劵需要100积分", ((TextView) dialog.findViewById(R.id.tv_dialog_needpoint)).getText().toString());
		assertEquals("当前积分：500", have.getText().toString());
		assertEquals("有效期至：2027.03.31", ((TextView) dialog.findViewById(R.id.tv_dialog_time)).getText().toString());
		tap(dialog.findViewById(R.id.tv_dialog_ok));
		// Success is reported in the app's own toast dialog, which lastMessage reads.
		waitFor(() -> "兑换成功".equals(lastMessage()));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 500 points less the ticket's 100 leaves 400 on the backend.
		assertEquals("400", backend("controller=ucenter&action=index&" + KEYS, null).getJSONObject("datas").getString("point"));
		// The redpacket list asked for with state=1 now has three entries.
		assertEquals(3, backend("controller=ucenter&action=redpacket", KEYS + "&state=1").getJSONArray("datas").size());
		tap(tickets.getChildAt(1).findViewById(R.id.bt_get_coupon));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
		// The second ticket is refused for too few points, and the balance stays at 400.
		waitFor(() -> "积分不足".equals(lastMessage()));
		assertEquals("400", backend("controller=ucenter&action=index&" + KEYS, null).getJSONObject("datas").getString("point"));
	}

	private ListView couponTab(CouponActivity coupons, int count) {
		ListView list = fragment(coupons, CouponFragment.class).getView().findViewById(R.id.lv_coupon);
		// Counts the laid-out rows of the visible tab's list, so the wait ends only when exactly
		// that many are shown.
		waitFor(() -> list.getChildCount() == count);
		return list;
	}

	@Test
	public void myCouponsListThreeStatesAndLeadToGettingMore() {
		// A second user, whose account holds one unused ticket.
		MainActivity main = loginToMain("lisi", "654321");
		tap(mine(main).findViewById(R.id.rl_my_coupon));
		CouponActivity coupons = next(CouponActivity.class);
		assertTrue(texts(couponTab(coupons, 1), false).containsAll(List.of("10", "满100减10", "未使用", "2026.12.01 - 2027.06.30")));
		tap(coupons, R.id.ic_coupon_list_2);
		View empty = fragment(coupons, CouponFragment.class).getView().findViewById(R.id.no_coupon);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// The empty tab's link leads to getting tickets.
		tap(empty.findViewById(R.id.tv_coupon_goto));
		assertEquals(".ui.activity.GetCouponActivity", opened());
		// Trades ticket 3 directly on the backend for this user, so the first tab then lists two
		// tickets.
		backend("controller=ucenter&action=trade_ticket&ukey=u-lisi&pwkey=p-lisi&ticket_id=3", null);
		tap(coupons, R.id.ic_coupon_list_1);
		// a value with no decimal point shows whole
		assertTrue(texts(couponTab(coupons, 2), false).containsAll(List.of("5元店铺券", "5")));
		tap(coupons, R.id.ic_coupon_list_3);
		// The third tab is empty for this user.
		waitFor(() -> fragment(coupons, CouponFragment.class).getView().findViewById(R.id.no_coupon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void favouritesPageOpenAddTheTappedGoodsToTheCartAndDelete() {
		MainActivity main = loginToMain();
		tap(mine(main).findViewById(R.id.rl_my_collect));
		CollectActivity favourites = next(CollectActivity.class);
		PullToRefreshGridView pull = favourites.findViewById(R.id.lv_collect);
		GridView grid = pull.getRefreshableView();
		// The first page brings 10 favourites.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		pull(pull, true);
		// A pull from the top brings the list to 11.
		waitFor(() -> grid.getAdapter().getCount() == 11);
		// Scrolls the 11th item in as the grid's last child; settle lets the layout finish.
		grid.setSelection(10);
		settle();
		View last = grid.getChildAt(grid.getChildCount() - 1);
		assertEquals("手机壳", ((TextView) last.findViewById(R.id.tv_shop_name)).getText().toString());
		tap(last.findViewById(R.id.btn_shop_cart));
		waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend's cart now starts with the added goods.
		JSONArray cart = backend("controller=simple&action=cart", KEYS).getJSONObject("datas").getJSONArray("goodsList");
		assertEquals("手机壳", cart.getJSONObject(0).getString("name"));
		// Position 10 opens the goods' details with its id.
		grid.performItemClick(last, 10, 10);
		assertEquals("12", next(ShopDetailActivity.class).getIntent().getStringExtra("goods_id"));
		back();
		// Back on the favourites screen, the list shows 10 items again.
		waitFor(() -> grid.getAdapter().getCount() == 10 && grid.getChildCount() > 0);
		// Calls the long-click listener directly; the confirm dialog's OK deletes the first
		// favourite.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
		waitFor(() -> grid.getAdapter().getCount() == 9);
		// After the delete, the backend's first page of up to 20 favourites holds 10.
		assertEquals(10, backend("controller=ucenter&action=favorite&" + KEYS + "&page=1&limit=20", null).getJSONArray("datas").size());
	}

	@Test
	public void addressesSetDefaultDeleteAddAndEditKeepingTheShownRegion() {
		MainActivity main = loginToMain();
		tap(mine(main).findViewById(R.id.rl_my_address));
		AddressManageActivity addresses = next(AddressManageActivity.class);
		ListView list = addresses.findViewById(R.id.lv_address);
		// Two stored addresses, the first one marked default.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("广东,广州市,天河区天河路100号", ((TextView) list.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
		assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.addressCheakBoxID)).isChecked());
		tap(list.getChildAt(0).findViewById(R.id.bt_delete_address));
		// The default address cannot be deleted.
		waitFor(() -> "无法删除默认地址".equals(lastMessage()));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Choosing the second as default unticks the first, and the backend's list then starts
		// with the new default.
		tap(list.getChildAt(1).findViewById(R.id.ll_checkbox));
		waitFor(() -> ((android.widget.CheckBox) list.getChildAt(1).findViewById(R.id.addressCheakBoxID)).isChecked());
		assertFalse(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.addressCheakBoxID)).isChecked());
		assertEquals("建国路88号", backend("controller=ucenter&action=address", KEYS).getJSONArray("datas").getJSONObject(0).getString("address"));
		tap(addresses, R.id.bt_add_address);
		EditAddressActivity add = next(EditAddressActivity.class);
		WheelView provinces = add.findViewById(R.id.id_province);
		WheelView cities = add.findViewById(R.id.id_city);
		WheelView districts = add.findViewById(R.id.id_district);
		// The region data for the wheels must be stored before the picker is used.
		waitFor(() -> PreferenceStore.getArea(app) != null);
		type(add, R.id.ed_receive_people, "王五");
		// A seven-digit phone fails the format check at the first save.
		type(add, R.id.ed_receive_phone, "1230000");
		type(add, R.id.ed_receive_address, "南京路1号");
		View picker = add.findViewById(R.id.ll_city);
		tap(add, R.id.item_receive_area);
		assertEquals(View.VISIBLE, picker.getVisibility());
		// a region without cities, and a city without districts
		provinces.setCurrentItem(3);
		tap(add, R.id.tv_ok);
		assertEquals("台湾", ((TextView) add.findViewById(R.id.tv_receive_area)).getText().toString());
		// Also waits for the hide animation to end, so the next tap shows the picker again.
		waitFor(() -> picker.getVisibility() == View.GONE && picker.getAnimation() == null);
		tap(add, R.id.item_receive_area);
		// Here the text only has to start with province and city.
		provinces.setCurrentItem(2);
		cities.setCurrentItem(2);
		tap(add, R.id.tv_ok);
		assertTrue(((TextView) add.findViewById(R.id.tv_receive_area)).getText().toString().startsWith("广东,东莞市"));
		waitFor(() -> picker.getVisibility() == View.GONE);
		tap(add, R.id.item_receive_area);
		// The province stays at 2; city 1 and district 1 give all three levels.
		cities.setCurrentItem(1);
		districts.setCurrentItem(1);
		tap(add, R.id.tv_ok);
		assertEquals("广东,深圳市,福田区", ((TextView) add.findViewById(R.id.tv_receive_area)).getText().toString());
		tap(add, R.id.tv_top_save);
		assertEquals("手机格式有误", lastMessage());
		type(add, R.id.ed_receive_phone, "13700137000");
		// The switch is tapped before saving, and the address is stored with is_default 0.
		tap(add, R.id.wiperSwitch);
		tap(add, R.id.tv_top_save);
		waitFor(add::isFinishing);
		back();
		waitFor(() -> list.getChildCount() == 3);
		JSONArray stored = backend("controller=ucenter&action=address", KEYS).getJSONArray("datas");
		assertEquals("王五", stored.getJSONObject(2).getString("accept_name"));
		// The area field holds the chosen district's code.
		assertEquals("440304", stored.getJSONObject(2).getString("area"));
		assertEquals("0", stored.getJSONObject(2).getString("is_default"));
		tap(list.getChildAt(1).findViewById(R.id.bt_edit_address));
		EditAddressActivity edit = next(EditAddressActivity.class);
		// Editing the second row shows its stored region and an unchecked default switch.
		assertEquals("广东,广州市,天河区", ((TextView) edit.findViewById(R.id.tv_receive_area)).getText().toString());
		assertFalse(((SwitchButton) edit.findViewById(R.id.wiperSwitch)).isChecked());
		type(edit, R.id.ed_receive_people, "张三丰");
		assertEquals("删除地址", ((TextView) edit.findViewById(R.id.bt_del_address)).getText().toString());
		tap(edit, R.id.tv_top_save);
		waitFor(edit::isFinishing);
		back();
		stored = backend("controller=ucenter&action=address", KEYS).getJSONArray("datas");
		JSONObject edited = stored.getJSONObject(1);
		assertEquals("张三丰", edited.getString("accept_name"));
		// The region text is kept when only the name changes.
		assertEquals("广东,广州市,天河区", edited.getString("city_name"));
		// the edit keeps it a non-default address
		assertEquals("0", edited.getString("is_default"));
		// The list shows the new name once it reloads.
		waitFor(() -> "张三丰".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_address_name)).getText().toString()));
		// Deleting the new third address, which is not the default, leaves two on screen and on
		// the backend.
		tap(list.getChildAt(2).findViewById(R.id.bt_delete_address));
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(2, backend("controller=ucenter&action=address", KEYS).getJSONArray("datas").size());
	}
}
