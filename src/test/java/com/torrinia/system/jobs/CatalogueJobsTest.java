package com.torrinia.system.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.AppTest;
import com.torrinia.system.R;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.PanicBuyingActivity;
import com.torrinia.system.ui.activity.SearchActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.activity.ShopListActivity;
import com.torrinia.system.ui.fragment.ClassFragment;
import com.torrinia.system.ui.fragment.HomeFragment;
import com.torrinia.system.wibget.TagLayout;
import com.torrinia.system.ui.fragment.MineFragment;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.entity.ConfigEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, categories, search, goods lists, goods detail, flash sale and scan. */
public class CatalogueJobsTest extends AppTest {

	private Intent nextIntent() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return intent;
	}

	private void assertOpens(Class<? extends Activity> screen, String extra, String value) {
		Intent intent = nextIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(extra));
	}

	@Test
	public void homeShowsItsPartsAndFollowsTheirLinks() {
		MainActivity main = loginToMain();
		View home = fragment(main, HomeFragment.class).getView();
		waitFor(() -> home.findViewById(R.id.ll_home_limit).getVisibility() == View.VISIBLE);
		java.util.List<String> shown = texts(home, false);
		assertTrue(shown.contains("笔记本限时直降500元") || shown.contains("坚果零食满99包邮") || shown.contains("连衣裙新款上架"));
		for (String part : new String[]{"衬衫特卖", "限时抢购", "新品特惠", "会员中心", "商城头条", "掌上秒杀", "￥9.90", "￥29.90"}) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("1天 0\\d:\\d\\d:\\d\\d")));
		ViewPager banners = home.findViewById(R.id.home_pager);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_home_pager).getVisibility());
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
		assertTrue(nextIntent().getComponent().getClassName().startsWith("com.torrinia.system.ui.activity.Shop"));
		tap(home.findViewById(R.id.ll_home_limit));
		assertEquals(PanicBuyingActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(home.findViewById(R.id.home_item_4));
		assertEquals(3, main.currentTab);
		assertNotNull(fragment(main, MineFragment.class));
	}

	@Test
	public void homeRecommendationsPageOnPullAndGoToCartOrDetail() {
		MainActivity main = loginToMain();
		HomeFragment home = fragment(main, HomeFragment.class);
		PullToRefreshListView list = home.getView().findViewById(R.id.home_list);
		ListView rows = list.getRefreshableView();
		// two headers, the rows of two goods, the pull footer
		waitFor(() -> rows.getAdapter().getCount() == 2 + 5 + 1);
		pull(list, true);
		waitFor(() -> rows.getAdapter().getCount() == 2 + 6 + 1);
		View firstRow = rows.getAdapter().getView(2, null, rows);
		assertEquals("快充数据线", ((android.widget.TextView) firstRow.findViewById(R.id.tab_left).findViewById(R.id.tv_shop_name)).getText().toString());
		tap(firstRow.findViewById(R.id.tab_left).findViewById(R.id.btn_shop_cart));
		waitFor(() -> "添加购物车成功".equals(lastMessage()));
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
		assertEquals(Arrays.asList("数码", "服装", "食品"), texts(left, false));
		ListView right = classes.getView().findViewById(R.id.class_list);
		assertTrue(texts(right, false).containsAll(Arrays.asList("手机通讯", "手机", "手机配件", "电脑办公", "笔记本")));
		left.performItemClick(left.getChildAt(1), 1, 1);
		waitFor(() -> texts(classes.getView().findViewById(R.id.class_list), false).contains("男装"));
		ListView second = classes.getView().findViewById(R.id.class_list);
		assertTrue(texts(second, false).containsAll(Arrays.asList("男装", "衬衫", "T恤", "女装", "连衣裙")));
		GridView grid = second.getChildAt(0).findViewById(R.id.class_grid_list);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertOpens(ShopListActivity.class, "gc_id", "211");
	}

	@Test
	public void searchKeepsHistoryFiltersItAndSearchesFromTagsHistoryAndTheBox() {
		MainActivity main = loginToMain();
		tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
		SearchActivity search = next(SearchActivity.class);
		TagLayout tags = search.findViewById(R.id.xcflowLayout);
		waitFor(() -> tags.getChildCount() == 5);
		assertEquals(View.GONE, search.findViewById(R.id.bt_clear).getVisibility());
		tap(tags.getChildAt(1));
		assertTrue(search.isFinishing());
		assertEquals("手机", next(ShopListActivity.class).getIntent().getStringExtra("keyword"));
		for (String word : new String[]{"衬衫", "手机壳"}) {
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
		assertEquals(Arrays.asList("手机壳", "衬衫", "手机"), texts(history, false));
		type(search, R.id.top_title_search, "手机");
		assertEquals(Arrays.asList("手机壳", "手机"), texts(history, false));
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("手机", next(ShopListActivity.class).getIntent().getStringExtra("keyword"));
		back();
		tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.tv_search));
		search = next(SearchActivity.class);
		history = search.findViewById(R.id.lv_history);
		type(search, R.id.top_title_search, "衬");
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
		assertEquals("手机,手机壳", app.getSharedPreferences("search_history", 0).getString("search_history", ""));
		tap(search, R.id.bt_clear);
		assertEquals(0, history.getAdapter().getCount());
		type(search, R.id.top_title_search, "");
		tap(search, R.id.top_title_search);
		assertEquals("请先输入搜索的商品", lastMessage());
	}
}
