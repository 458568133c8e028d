/*
 * Exercises the cart tab against the test backend. fillCart first posts four cart lines from two
 * sellers; openCart then opens the tab and waits for both the cart rows and the guess-you-like
 * rows. The tests tick lines, sellers and everything, change quantities, add guessed goods, and in
 * edit mode favourite and delete lines. Each step is checked three ways: through the total and
 * checkout label from total(), through the rows found by line(), and through serverCart(), which
 * reads the backend's own cart.
 */
package com.torrinia.system.jobs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.AppTest;
import com.torrinia.system.R;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.fragment.CartFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The cart tab and its edit mode. */
public class CartJobsTest extends AppTest {

	/** What zhangsan put in the cart before: three lines of the shop's own, one of another seller. */
	private void fillCart() {
		// Each joincart call must return no error field, so a broken setup fails here before any
		// screen opens. Quantities are 1, 2, 1 and 1, which is why all lines together count 5.
		for (String line : new String[]{"goods_id=3&type=goods&goods_num=1", "goods_id=5&type=goods&goods_num=2",
				"goods_id=101&type=product&goods_num=1", "goods_id=601&type=product&goods_num=1"}) {
			assertNull(backend("controller=simple&action=joincart", KEYS + "&" + line).getString("error"));
		}
	}

	/**
	 * Set by openCart and read by total() and the tests, so openCart must run before either.
	 */
	private View cartView;

	private ListView openCart(MainActivity main) {
		tap(main, R.id.tab_cart);
		cartView = fragment(main, CartFragment.class).getView();
		ListView rows = ((PullToRefreshListView) cartView.findViewById(R.id.cart_list)).getRefreshableView();
		// the rows of the four lines, then the guess-you-like rows that come two seconds later
		waitFor(() -> rows.getAdapter().getCount() == 1 + 4 + 5 + 1 && rows.getChildCount() > 5);
		return rows;
	}

	private View line(ListView rows, int index) {
		// Offset 1 skips the header at adapter position 0. Subtracting the first visible position
		// maps to ListView children, which exist only for rows on screen; for index 3 with
		// position 0 at the top this is child 4.
		return rows.getChildAt(1 + index - rows.getFirstVisiblePosition());
	}

	private String total() {
		return ((TextView) cartView.findViewById(R.id.allPriceID)).getText() + " " + ((TextView) cartView.findViewById(R.id.tv_order)).getText();
	}

	private static JSONArray serverCart() {
		return backend("controller=simple&action=cart", KEYS).getJSONObject("datas").getJSONArray("goodsList");
	}

	@Test
	public void cartGroupsBySellerTicksChangesQuantityAndAddsAGuess() {
		fillCart();
		MainActivity main = loginToMain();
		ListView rows = openCart(main);
		List<String> shown = new ArrayList<String>();
		texts(rows, false).forEach(t -> shown.add(t.trim()));
		assertTrue(shown.toString(), shown.containsAll(List.of("商城自营", "快充数据线", "无线鼠标", "星辰手机X1", "颜色:黑色   内存:64G", "潮流服饰旗舰店", "纯棉衬衫", "尺码:M", "猜你喜欢")));
		assertEquals(View.VISIBLE, line(rows, 0).findViewById(R.id.ll_cartShopCheakBoxID).getVisibility());
		assertEquals(View.GONE, line(rows, 1).findViewById(R.id.ll_cartShopCheakBoxID).getVisibility());
		assertEquals(View.VISIBLE, line(rows, 3).findViewById(R.id.ll_cartShopCheakBoxID).getVisibility());
		assertEquals("合计：￥0.0 去结算(0)", total());
		tap(line(rows, 0).findViewById(R.id.cartCheakBoxID));
		// Ticking the first line adds its 29.9 at quantity 1. Ticking its seller then adds the 2 ×
		// 59 line and the 1999 phone, giving 29.9 + 118 + 1999 = 2146.9 for 4 items.
		assertEquals("合计：￥29.9 去结算(1)", total());
		tap(line(rows, 0).findViewById(R.id.cartShopCheakBoxID));
		assertEquals("合计：￥2146.9 去结算(4)", total());
		tap(cartView.findViewById(R.id.allCheackCartID));
		// Select-all adds the other seller's 129 line: 2146.9 + 129 = 2275.9, for 5 items.
		assertEquals("合计：￥2275.9 去结算(5)", total());
		tap(line(rows, 1).findViewById(R.id.cartPlus));
		// Plus on the quantity-2 line adds one 59 (2334.9, 6 items). The backend count of 3 shows
		// the change was sent to the server, not only drawn.
		waitFor(() -> total().equals("合计：￥2334.9 去结算(6)"));
		assertEquals("3", serverCart().getJSONObject(1).getString("count"));
		tap(line(rows, 1).findViewById(R.id.cartMinus));
		waitFor(() -> total().equals("合计：￥2275.9 去结算(5)"));
		// Minus on a quantity-1 line is a no-op: the server count stays at 1.
		tap(line(rows, 0).findViewById(R.id.cartMinus));
		assertEquals("1", serverCart().getJSONObject(0).getString("count"));
		tap(line(rows, 3).findViewById(R.id.goods_name));
		// The other seller's line opens its detail with the id 6-601 and not the bare goods id.
		assertOpens(ShopDetailActivity.class, "goods_id", "6-601");
		// Index 4 is the row just after the four cart lines, the first guess row. Adding its
		// right-hand item makes a fifth server line, placed at position 3.
		View guess = line(rows, 4);
		assertEquals("快充数据线", ((TextView) guess.findViewById(R.id.tab_left).findViewById(R.id.tv_shop_name)).getText().toString());
		tap(guess.findViewById(R.id.tab_right).findViewById(R.id.btn_shop_cart));
		waitFor(() -> serverCart().size() == 5);
		assertEquals("黄油饼干", serverCart().getJSONObject(3).getString("name"));
	}

	@Test
	public void editModeDeletesTickedLinesFavouritesThemAndDeletesAll() {
		fillCart();
		MainActivity main = loginToMain();
		ListView rows = openCart(main);
		PullToRefreshListView pull = cartView.findViewById(R.id.cart_list);
		// Scrolling to the end and pulling loads a second page of guesses, so the adapter grows
		// from five guess rows to six.
		rows.setSelection(rows.getAdapter().getCount() - 2);
		settle();
		pull(pull, false);
		waitFor(() -> rows.getAdapter().getCount() == 1 + 4 + 6 + 1);
		rows.setSelection(0);
		settle();
		// two lines ticked in the list below, one of them deleted in edit mode
		tap(line(rows, 0).findViewById(R.id.cartCheakBoxID));
		tap(line(rows, 2).findViewById(R.id.cartCheakBoxID));
		assertEquals("合计：￥2028.9 去结算(2)", total());
		tap(cartView.findViewById(R.id.btn_top_message));
		assertEquals("完成", ((TextView) cartView.findViewById(R.id.tv_top_edit)).getText().toString());
		ListView edit = cartView.findViewById(R.id.cart_list_edit);
		// Edit mode has a separate list without a header, so its child indexes match the cart
		// lines directly. Ticking child 2 and tapping collect favourites that line.
		tap(edit.getChildAt(2).findViewById(R.id.cartCheakBoxID));
		tap(cartView.findViewById(R.id.tab_collect));
		waitFor(() -> "购物车商品收藏成功".equals(lastMessage()));
		assertNotEquals("0", backend("controller=site&action=products&" + KEYS, "id=1").getJSONObject("datas").getString("favorite_id"));
		tap(edit.getChildAt(2).findViewById(R.id.cartCheakBoxID));
		tap(edit.getChildAt(0).findViewById(R.id.cartCheakBoxID));
		tap(edit.getChildAt(1).findViewById(R.id.cartCheakBoxID));
		tap(cartView.findViewById(R.id.tv_delete_edit));
		waitFor(() -> serverCart().size() == 2);
		waitFor(() -> edit.getAdapter().getCount() == 2);
		assertEquals("星辰手机X1", serverCart().getJSONObject(0).getString("name"));
		// the seller's header moves to its first line left
		assertEquals(View.VISIBLE, edit.getChildAt(0).findViewById(R.id.ll_cartShopCheakBoxID).getVisibility());
		// 完成 before the list below takes its new rows, half a second after the delete
		tap(cartView.findViewById(R.id.btn_top_message));
		// the guesses of both pages stay
		waitFor(() -> rows.getAdapter().getCount() == 1 + 2 + 6 + 1);
		// Only the phone is still ticked after the delete, so the total falls to 1999.0 for 1
		// item.
		assertEquals("合计：￥1999.0 去结算(1)", total());
		// getView with a null convertView builds the row fresh, so it is checked without depending
		// on what is laid out on screen.
		View firstLine = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, firstLine.findViewById(R.id.ll_cartShopCheakBoxID).getVisibility());
		assertEquals("星辰手机X1", ((TextView) firstLine.findViewById(R.id.goods_name)).getText().toString());
		rows.setSelection(rows.getAdapter().getCount() - 2);
		settle();
		View lastGuess = rows.getChildAt(rows.getChildCount() - 2);
		assertEquals("轻薄笔记本Pro", ((TextView) lastGuess.findViewById(R.id.tab_right).findViewById(R.id.tv_shop_name)).getText().toString());
		// The last guess's right-hand item is added to the cart and lands at server position 1.
		tap(lastGuess.findViewById(R.id.tab_right).findViewById(R.id.btn_shop_cart));
		waitFor(() -> serverCart().size() == 3);
		assertEquals("轻薄笔记本Pro", serverCart().getJSONObject(1).getString("name"));
		// 纯棉衬衫's seller ticked before the last edit, in the second row shown
		rows.setSelection(0);
		settle();
		tap(rows.getChildAt(1).findViewById(R.id.cartShopCheakBoxID));
		tap(cartView.findViewById(R.id.btn_top_message));
		// In edit mode, select-all and delete remove every line. Once the server cart and the edit
		// adapter are both empty, 完成 leaves edit mode and the empty-cart view must appear.
		tap(cartView.findViewById(R.id.allCheackCartID_edit));
		tap(cartView.findViewById(R.id.tv_delete_edit));
		waitFor(() -> serverCart().isEmpty());
		waitFor(() -> edit.getAdapter().getCount() == 0);
		// 完成 at once, before the list below takes its new rows
		tap(cartView.findViewById(R.id.btn_top_message));
		waitFor(() -> cartView.findViewById(R.id.rl_no_cart).getVisibility() == View.VISIBLE);
	}
}
