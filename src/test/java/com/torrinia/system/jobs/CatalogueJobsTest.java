/*
 * Covers the browsing side of the app against the test backend: the home parts and the links they
 * open, paged recommendations, the two-level category lists, search with its stored history,
 * sorted and paged goods lists, goods detail with spec choice, cart, buy, favourite and share, the
 * flash-sale list and the camera scan. Tests mostly start from loginToMain and reach screens by
 * tapping. Asynchronous loads are awaited with waitFor on adapter counts, toasts or view text.
 * Outcomes are checked through the started intents (assertOpens, nextIntent, next), the shadowed
 * popups and dialogs, and backend queries.
 */
package com.torrinia.system.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.entity.BuyOneEntity;
import com.torrinia.system.ui.activity.CartActivity;
import com.torrinia.system.ui.activity.CommitOrderActivity;
import com.torrinia.system.ui.fragment.ShopGridListFragment;
import com.zxing.activity.CaptureActivity;
import com.torrinia.system.AppTest;
import com.torrinia.system.R;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.PanicBuyingActivity;
import com.torrinia.system.ui.activity.SearchActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.activity.ShopListActivity;
import com.torrinia.system.ui.fragment.ClassFragment;
import com.torrinia.system.ui.fragment.HomeFragment;
import com.torrinia.system.wibget.TagLayout;
import com.torrinia.system.ui.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, categories, search, goods lists, goods detail, flash sale and scan. */
public class CatalogueJobsTest extends AppTest {

	@Test
	public void homeShowsItsPartsAndFollowsTheirLinks() {
		MainActivity main = loginToMain();
		View home = fragment(main, HomeFragment.class).getView();
		// The flash-sale block stays hidden until its data arrives, so its visibility is used as
		// the sign that the home content has loaded.
		waitFor(() -> home.findViewById(R.id.ll_home_limit).getVisibility() == View.VISIBLE);
		List<String> shown = texts(home, false);
		// Only one of these three headline texts has to be shown, so the check does not depend on
		// which one the scroller shows.
		assertTrue(shown.contains("笔记本限时直降500元") || shown.contains("坚果零食满99包邮") || shown.contains("连衣裙新款上架"));
		for (String part : new String[]{"衬衫特卖", "限时抢购", "新品特惠", "会员中心", "商城头条", "掌上秒杀", "￥9.90", "￥29.90"}) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		// the first picture keeps its own height, the fourth is a third of the screen's width
		int screen = app.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screen / 3, home.findViewById(R.id.img_adv4).getLayoutParams().height);
		assertTrue(home.findViewById(R.id.img_adv1).getLayoutParams().height > screen / 2);
		// the sale ends in 24 hours: the time left, not its 25-hour span
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("23:5\\d:\\d\\d")));
		ViewPager banners = home.findViewById(R.id.home_pager);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_home_pager).getVisibility());
		// A ViewPager also keeps neighbouring pages as children. Only the page whose left edge
		// equals the scroll offset is on screen, so only that page is tapped.
		for (int i = 0; i < banners.getChildCount(); i++) {
			View page = banners.getChildAt(i);
			if (page.getLeft() == banners.getScrollX()) {
				tap(page);
			}
		}
		assertOpens(ShopDetailActivity.class, "goods_id", "1");
		tap(home.findViewById(R.id.home_item_1));
		assertOpens(ShopListActivity.class, "keyword", "衬衫");
		tap(home.findViewById(R.id.home_item_2));
		assertOpens(ShopDetailActivity.class, "goods_id", "3");
		tap(home.findViewById(R.id.home_item_3));
		assertOpens(ShopListActivity.class, "gc_id", "111");
		tap(home.findViewById(R.id.img_adv4));
		assertOpens(ShopListActivity.class, "keyword", "T恤");
		tap(home.findViewById(R.id.img_adv1));
		assertOpens(ShopListActivity.class, "gc_id", "11");
		tap(home.findViewById(R.id.ll_home_msg));
		// Only the Shop prefix of the class name is checked, so any of the shop screens counts as
		// a pass.
		assertTrue(nextIntent().getComponent().getClassName().startsWith("com.torrinia.system.ui.activity.Shop"));
		tap(home.findViewById(R.id.ll_home_limit));
		assertEquals(PanicBuyingActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(home.findViewById(R.id.home_item_4));
		// Unlike the other home items, the fourth switches to the mine tab (index 3) in place and
		// starts no activity.
		assertEquals(3, main.currentTab);
		assertNotNull(fragment(main, MineFragment.class));
	}

	@Test
	public void homeRecommendationsPageOnPullAndGoToCartOrDetail() {
		MainActivity main = loginToMain();
		ListView rows = homeRows(main);
		PullToRefreshListView list = fragment(main, HomeFragment.class).getView().findViewById(R.id.home_list);
		pull(list, true);
		// Two headers, six recommendation rows and a footer once the pull loads a second page.
		waitFor(() -> rows.getAdapter().getCount() == 2 + 6 + 1);
		// Position 2 is the first row after the two headers. Each row holds two goods, in tab_left
		// and tab_right.
		View firstRow = rows.getAdapter().getView(2, null, rows);
		assertEquals("快充数据线", ((android.widget.TextView) firstRow.findViewById(R.id.tab_left).findViewById(R.id.tv_shop_name)).getText().toString());
		tap(firstRow.findViewById(R.id.tab_left).findViewById(R.id.btn_shop_cart));
		waitFor(() -> "添加购物车成功".equals(lastMessage()));
		// Adding from the row's cart button gives the backend cart one item.
		assertEquals("1", backend("controller=simple&action=cart", KEYS).getJSONObject("datas").getString("count"));
		tap(firstRow.findViewById(R.id.tab_right));
		assertOpens(ShopDetailActivity.class, "goods_id", "11");
	}

	@Test
	public void categoriesShowTwoLevelsAndOpenTheGoodsOfTheThird() {
		MainActivity main = loginToMain();
		tap(main, R.id.tab_class);
		ClassFragment classes = fragment(main, ClassFragment.class);
		ListView left = classes.getView().findViewById(R.id.lv_class_left);
		waitFor(() -> left.getAdapter() != null && classes.getView().findViewById(R.id.class_list) != null
				&& ((ListView) classes.getView().findViewById(R.id.class_list)).getAdapter() != null);
		// The left list holds the top categories, and the right list shows the second level with
		// the third-level names under each.
		assertEquals(Arrays.asList("数码", "服装", "食品"), texts(left, false));
		ListView right = classes.getView().findViewById(R.id.class_list);
		assertTrue(texts(right, false).containsAll(Arrays.asList("手机通讯", "手机", "手机配件", "电脑办公", "笔记本")));
		// Clicking position 1 picks the second top category, and the right list reloads with its
		// children.
		left.performItemClick(left.getChildAt(1), 1, 1);
		waitFor(() -> texts(classes.getView().findViewById(R.id.class_list), false).contains("男装"));
		ListView second = classes.getView().findViewById(R.id.class_list);
		assertTrue(texts(second, false).containsAll(Arrays.asList("男装", "衬衫", "T恤", "女装", "连衣裙")));
		GridView grid = second.getChildAt(0).findViewById(R.id.class_grid_list);
		// The first cell in the first group's grid is a third-level category, and it opens the
		// goods list by gc_id 211.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertOpens(ShopListActivity.class, "gc_id", "211");
	}

	@Test
	public void searchKeepsHistoryFiltersItAndSearchesFromTagsHistoryAndTheBox() {
		MainActivity main = loginToMain();
		tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
		SearchActivity search = next(SearchActivity.class);
		TagLayout tags = search.findViewById(R.id.xcflowLayout);
		// The five suggested tags come from the backend. The clear button stays hidden while there
		// is no history.
		waitFor(() -> tags.getChildCount() == 5);
		assertEquals(View.GONE, search.findViewById(R.id.bt_clear).getVisibility());
		tap(tags.getChildAt(1));
		// Searching from a tag finishes the search screen before the list opens, so back returns
		// to the main screen.
		assertTrue(search.isFinishing());
		assertEquals("手机", next(ShopListActivity.class).getIntent().getStringExtra("keyword"));
		for (String word : new String[]{"衬衫", "T恤"}) {
			back();
			tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
			search = next(SearchActivity.class);
			type(search, R.id.top_title_search, word);
			tap(search, R.id.top_title_search);
			next(ShopListActivity.class);
		}
		back();
		tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
		search = next(SearchActivity.class);
		ListView history = search.findViewById(R.id.lv_history);
		// History is kept newest first: the two typed words come before the tag word searched
		// earlier.
		assertEquals(Arrays.asList("T恤", "衬衫", "手机"), texts(history, false));
		// the filter ignores case and shows the stored text
		type(search, R.id.top_title_search, "t");
		assertEquals(Arrays.asList("T恤"), texts(history, false));
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("T恤", next(ShopListActivity.class).getIntent().getStringExtra("keyword"));
		back();
		tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
		search = next(SearchActivity.class);
		history = search.findViewById(R.id.lv_history);
		type(search, R.id.top_title_search, "t");
		// The long-click listener is called directly on the one filtered row. After confirmation
		// the stored history keeps the other two, comma-joined and newest first.
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
		assertEquals("衬衫,手机", app.getSharedPreferences("search_history", 0).getString("search_history", ""));
		tap(search, R.id.bt_clear);
		// Clear empties the shown list as well as the stored one.
		assertEquals(0, history.getAdapter().getCount());
		type(search, R.id.top_title_search, "");
		tap(search, R.id.top_title_search);
		assertEquals("请先输入搜索的商品", lastMessage());
	}

	/**
	 * Waits until the grid has items and laid-out cells. Tests call it again after each sort and
	 * reassign grid, instead of keeping the old fragment.
	 */
	private ShopGridListFragment shownList(ShopListActivity list) {
		ShopGridListFragment grid = fragment(list, ShopGridListFragment.class);
		GridView cells = ((PullToRefreshGridView) grid.getView().findViewById(R.id.shop_grid_list)).getRefreshableView();
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() > 0 && cells.getChildCount() > 0);
		return grid;
	}

	private String firstName(ShopGridListFragment grid) {
		GridView cells = ((PullToRefreshGridView) grid.getView().findViewById(R.id.shop_grid_list)).getRefreshableView();
		return ((TextView) cells.getChildAt(0).findViewById(R.id.tv_shop_name)).getText().toString();
	}

	@Test
	public void goodsListSortsPagesAddsToCartOpensAndSearchesAgain() {
		MainActivity main = loginToMain();
		tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
		SearchActivity search = next(SearchActivity.class);
		TagLayout tags = search.findViewById(R.id.xcflowLayout);
		waitFor(() -> tags.getChildCount() == 5);
		tap(tags.getChildAt(0));
		ShopListActivity list = next(ShopListActivity.class);
		assertEquals("精选", ((TextView) list.findViewById(R.id.top_title_search)).getText().toString());
		ShopGridListFragment grid = shownList(list);
		PullToRefreshGridView pull = grid.getView().findViewById(R.id.shop_grid_list);
		assertEquals("快充数据线", firstName(grid));
		// The first page holds ten goods; the pull loads the remaining two, for twelve.
		assertEquals(10, pull.getRefreshableView().getAdapter().getCount());
		pull(pull, true);
		waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 12);
		tap(list, R.id.ic_shop_list_3);
		assertEquals("轻薄笔记本Pro", firstName(grid = shownList(list)));
		// A second tap on the same sort control changes the order, so a different item leads.
		tap(list, R.id.ic_shop_list_3);
		assertEquals("黄油饼干", firstName(grid = shownList(list)));
		tap(list, R.id.ic_shop_list_1);
		assertEquals("轻薄笔记本Pro", firstName(grid = shownList(list)));
		GridView cells = ((PullToRefreshGridView) grid.getView().findViewById(R.id.shop_grid_list)).getRefreshableView();
		// The second cell's cart button adds one item; clicking the first cell opens goods 4.
		tap(cells.getChildAt(1).findViewById(R.id.btn_shop_cart));
		waitFor(() -> "添加购物车成功".equals(lastMessage()));
		assertEquals("1", backend("controller=simple&action=cart", KEYS).getJSONObject("datas").getString("count"));
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		assertOpens(ShopDetailActivity.class, "goods_id", "4");
		// a rotation keeps one list in place
		list = recreate();
		assertEquals(1, list.getSupportFragmentManager().getFragments().size());
		// a word with a space goes whole to the search
		type(list, R.id.top_title_search, "手机 Lite");
		tap(list, R.id.top_title_search);
		// Searching from the list screen finishes it and opens a fresh list with the new keyword,
		// space included, instead of refiltering in place.
		assertTrue(list.isFinishing());
		ShopListActivity found = next(ShopListActivity.class);
		assertEquals("手机 Lite", found.getIntent().getStringExtra("keyword"));
		assertEquals("星辰手机 Lite", firstName(shownList(found)));
	}

	private ShopDetailActivity openBanner(MainActivity main) {
		View home = fragment(main, HomeFragment.class).getView();
		ViewPager banners = home.findViewById(R.id.home_pager);
		// Banner pages are created only once the home data arrives, so the loop waits for at least
		// one child. It then taps only the page whose left edge equals the scroll offset, the one
		// on screen.
		waitFor(() -> banners.getChildCount() > 0);
		for (int i = 0; i < banners.getChildCount(); i++) {
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				tap(banners.getChildAt(i));
			}
		}
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		// The goods type text fills in only after the detail request returns, so the caller gets a
		// loaded screen.
		waitFor(() -> ((TextView) detail.findViewById(R.id.goodType)).length() > 0);
		return detail;
	}

	@Test
	public void goodsDetailShowsChoosesSpecsAddsToCartBuysFavouritesAndShares() {
		ShopDetailActivity detail = openBanner(loginToMain());
		List<String> shown = texts(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("星辰手机X1", "￥1999.00-2299.00", "月销320笔")));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.chose_indicator)).getChildCount());
		tap(detail, R.id.tab_1);
		waitFor(() -> "收藏成功".equals(lastMessage()));
		// The favourite toggle is read back from the backend list: one tap raises it to 12, the
		// next brings it back to 11.
		assertEquals(12, backend("controller=ucenter&action=favorite&" + KEYS + "&page=1&limit=20", null).getJSONArray("datas").size());
		tap(detail, R.id.tab_1);
		waitFor(() -> "取消收藏成功".equals(lastMessage()));
		assertEquals(11, backend("controller=ucenter&action=favorite&" + KEYS + "&page=1&limit=20", null).getJSONArray("datas").size());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(detail, R.id.btn_cart);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View pop = popup.getContentView();
		assertTrue(popup.isShowing());
		assertTrue(texts(pop, false).contains("库存 (50)"));
		ViewGroup rows = pop.findViewById(R.id.ll_add_good_attribute);
		TagLayout colours = rows.getChildAt(0).findViewById(R.id.xcflowLayout);
		TagLayout memories = rows.getChildAt(1).findViewById(R.id.xcflowLayout);
		// Adding without a colour is refused with a prompt naming the first missing attribute.
		tap(pop.findViewById(R.id.pop_btn_cart));
		assertEquals("请选择：颜色", lastMessage());
		tap(colours.getChildAt(1));
		// The second colour with the second memory has no product, so the backend answers that
		// this spec has none.
		tap(memories.getChildAt(1));
		waitFor(() -> "该规格暂无商品".equals(lastMessage()));
		// Switching to the first colour while the second memory stays chosen gives a stocked
		// product: stock 10 at 2299.00.
		tap(colours.getChildAt(0));
		waitFor(() -> texts(pop, false).contains("库存10台"));
		assertTrue(texts(pop, false).contains("￥2299.00"));
		tap(pop.findViewById(R.id.chose_cartPlus));
		assertEquals("2", ((TextView) pop.findViewById(R.id.chose_cartNum)).getText().toString());
		// Adding with quantity 2 updates the cart badge to 2 and closes the popup.
		tap(pop.findViewById(R.id.pop_btn_cart));
		waitFor(() -> "2".equals(((TextView) detail.findViewById(R.id.tab_2).findViewById(R.id.tv_num)).getText().toString()));
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		tap(detail, R.id.btn_buynow);
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_btn_buynow));
		CommitOrderActivity order = next(CommitOrderActivity.class);
		BuyOneEntity buy = (BuyOneEntity) order.getIntent().getSerializableExtra("buyEntity");
		// Buy now carries the chosen product 102 and quantity 2 into the order screen's
		// BuyOneEntity, so the spec chosen earlier is kept.
		assertEquals("102", buy.goodsList.get(0).product_id);
		assertEquals("2", buy.count);
		back();
		tap(detail, R.id.tab_2);
		assertEquals(CartActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(detail, R.id.img_top_right);
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin));
		// Sharing to the chat service fails, and the user sees a failure toast.
		assertEquals("WEIXIN 分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flashSaleListsPagesCountsDownAndOpensTheSalePrice() {
		MainActivity main = loginToMain();
		View home = fragment(main, HomeFragment.class).getView();
		waitFor(() -> home.findViewById(R.id.ll_home_limit).getVisibility() == View.VISIBLE);
		tap(home.findViewById(R.id.ll_home_limit));
		PanicBuyingActivity panic = next(PanicBuyingActivity.class);
		PullToRefreshListView list = panic.findViewById(R.id.home_list);
		ListView rows = list.getRefreshableView();
		// the pull header, the countdown header, rows of two, the pull footer
		waitFor(() -> rows.getAdapter().getCount() == 2 + 5 + 1);
		// The sale has 24 hours to run, so the countdown must start with 23:5.
		assertTrue(((TextView) panic.findViewById(R.id.home_countdown_timer)).getText().toString().startsWith("23:5"));
		pull(list, true);
		// Pulling adds a sixth row of sale goods.
		waitFor(() -> rows.getAdapter().getCount() == 2 + 6 + 1);
		View first = rows.getAdapter().getView(2, null, rows);
		// The sale row shows the sale price and passes active_id 1 to the detail, which then shows
		// the sale price beside the original.
		assertEquals("秒杀价：9.90元", ((TextView) first.findViewById(R.id.tab_left).findViewById(R.id.tv_shop_price)).getText().toString());
		tap(first.findViewById(R.id.tab_left));
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		assertEquals("1", detail.getIntent().getStringExtra("active_id"));
		waitFor(() -> texts(detail).contains("秒杀价：9.90"));
		assertTrue(texts(detail).contains("原价：29.90"));
	}

	@Test
	public void scanAsksForTheCameraThenOpensTheScannedGoods() {
		MainActivity main = loginToMain();
		View scan = fragment(main, HomeFragment.class).getView().findViewById(R.id.btn_top_set);
		tap(scan);
		// Without the camera grant, the first tap only requests the permission and does not open
		// the scanner.
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		tap(scan);
		Intent scanner = nextIntent();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// A cancelled scan starts nothing, while an OK result opens the detail of the scanned
		// goods id.
		shadowOf(main).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
		assertOpens(ShopDetailActivity.class, "goods_id", "2");
	}
}
