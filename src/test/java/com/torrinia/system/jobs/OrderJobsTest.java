/*
 * End-to-end Robolectric tests that drive the shop app's checkout and order screens while checking
 * the same state through direct backend calls. A test seeds the cart or orders with backend(),
 * logs in, walks the screens by tapping views and waiting for lists to fill, and then asserts both
 * the shown text and the order records the server returns. checkoutFromCart, openOrders and
 * orderRows are the shared ways into the confirm page and the order list. order() reads a placed
 * order's status and amount back from the server.
 */
package com.torrinia.system.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.AppTest;
import com.torrinia.system.R;
import com.torrinia.system.ui.activity.AddressManageActivity;
import com.torrinia.system.ui.activity.CartActivity;
import com.torrinia.system.ui.activity.CommitOrderActivity;
import com.torrinia.system.ui.activity.CouponActivity;
import com.torrinia.system.ui.activity.LogisticsActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.MyOrderActivity;
import com.torrinia.system.ui.activity.OrderDetailActivity;
import com.torrinia.system.ui.activity.OrderShopListActivity;
import com.torrinia.system.ui.activity.PayActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.fragment.CartFragment;
import com.torrinia.system.ui.fragment.CouponFragment;
import com.torrinia.system.ui.fragment.MineFragment;
import com.torrinia.system.ui.fragment.MyOederFragment;
import com.torrinia.system.wibget.TagLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation, payment, orders and order detail; the cart opened from a goods. */
public class OrderJobsTest extends AppTest {

	/**
	 * Scans the first page of up to 50 orders of order_type 0 for the given id and returns that
	 * record, or null when none matches; callers read order_status or real_amount from the result
	 * straight away.
	 */
	private static JSONObject order(String id) {
		for (Object o : backend("controller=ucenter&action=order&page=1&limit=50", KEYS + "&order_type=0").getJSONArray("datas")) {
			if (id.equals(((JSONObject) o).getString("id"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * Opens the cart tab on the main screen, selects every line and submits, returning the confirm
	 * page once it has loaded; lines is how many cart lines the caller seeded, and it must match
	 * or the wait never ends.
	 */
	private CommitOrderActivity checkoutFromCart(MainActivity main, int lines) {
		tap(main, R.id.tab_cart);
		View cart = fragment(main, CartFragment.class).getView();
		ListView rows = ((PullToRefreshListView) cart.findViewById(R.id.cart_list)).getRefreshableView();
		// The adapter holds the pull-to-refresh header and footer besides the lines, so the count
		// must exceed lines + 1; the child count check also waits until the rows are laid out,
		// because the select-all tap needs them.
		waitFor(() -> rows.getAdapter().getCount() > 1 + lines && rows.getChildCount() > lines);
		tap(cart.findViewById(R.id.allCheackCartID));
		tap(cart.findViewById(R.id.tv_order));
		CommitOrderActivity confirm = next(CommitOrderActivity.class);
		// tv_way is filled only after the confirm page has loaded its data, so an empty text means
		// the prices are not ready to assert yet.
		waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_way)).length() > 0);
		return confirm;
	}

	private String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void checkoutFromTheCartChangesAddressDeliveryAndCouponThenPlacesACashOnDeliveryOrder() {
		// Three cart lines holding 1 + 2 + 1 = 4 pieces, which is why the confirm page reads 4
		// items.
		for (String line : new String[]{"goods_id=3&type=goods&goods_num=1", "goods_id=5&type=goods&goods_num=2", "goods_id=601&type=product&goods_num=1"}) {
			backend("controller=simple&action=joincart", KEYS + "&" + line);
		}
		CommitOrderActivity confirm = checkoutFromCart(loginToMain(), 3);
		assertEquals("收货人：张三", shown(confirm, R.id.tv_name));
		assertEquals("收货地址：广东广州市天河区天河路100号", shown(confirm, R.id.tv_address));
		assertEquals("共4件", shown(confirm, R.id.tv_num));
		assertEquals("￥276.90", shown(confirm, R.id.tv_order_price));
		// Goods 276.90 plus freight 10.0 gives the payable 286.90.
		assertEquals("￥10.0", shown(confirm, R.id.tv_freight_price));
		assertEquals("实付款:￥286.90", shown(confirm, R.id.allPriceID));
		tap(confirm, R.id.rl_address);
		AddressManageActivity addresses = next(AddressManageActivity.class);
		assertTrue(texts(addresses).contains("选择收货地址"));
		ListView list = addresses.findViewById(R.id.lv_address);
		waitFor(() -> list.getChildCount() == 2);
		// Position 1 with child 1 picks the second of the two addresses; returning shows it on the
		// confirm page.
		list.performItemClick(list.getChildAt(1), 1, 1);
		back();
		assertEquals("收货地址：北京,北京市,朝阳区建国路88号", shown(confirm, R.id.tv_address));
		tap(confirm, R.id.rl_pay);
		LogisticsActivity ways = next(LogisticsActivity.class);
		TagLayout tags = ways.findViewById(R.id.xcflowLayout);
		assertEquals("货到付款", ((TextView) tags.getChildAt(1)).getText().toString());
		// Tag index 1 is the cash-on-delivery way, as the assertion above checks before it is
		// tapped.
		tap(tags.getChildAt(1));
		tap(ways, R.id.btn_verify);
		back();
		assertEquals("货到付款", shown(confirm, R.id.tv_way));
		// The new way raises the payable by 2, from 286.90 to 288.90.
		assertEquals("实付款:￥288.90", shown(confirm, R.id.allPriceID));
		tap(confirm, R.id.rl_voucher);
		CouponActivity coupons = next(CouponActivity.class);
		ListView usable = fragment(coupons, CouponFragment.class).getView().findViewById(R.id.lv_coupon);
		waitFor(() -> usable.getChildCount() == 2);
		assertTrue(texts(usable, false).contains("满200减20"));
		usable.performItemClick(usable.getChildAt(1), 1, 1);
		back();
		assertEquals("￥20.00", shown(confirm, R.id.tv_voucher_price));
		// The 20 coupon lowers 288.90 to 268.90, the same amount later stored as the order's
		// real_amount.
		assertEquals("实付款:￥268.90", shown(confirm, R.id.allPriceID));
		tap(confirm, R.id.rl_goods);
		OrderShopListActivity goods = next(OrderShopListActivity.class);
		assertEquals(3, ((ListView) goods.findViewById(R.id.lv_shop)).getCount());
		back();
		// Cash on delivery goes straight to the order list rather than to the pay screen, and the
		// confirm page finishes.
		tap(confirm, R.id.tv_order);
		MyOrderActivity orders = next(MyOrderActivity.class);
		assertTrue(confirm.isFinishing());
		// The new order is looked up as id 3, after orders 1 and 2 that the other tests use.
		JSONObject placed = order("3");
		assertEquals("1", placed.getString("order_status"));
		assertEquals("268.90", placed.getString("real_amount"));
		assertTrue(backend("controller=simple&action=cart", KEYS).getJSONObject("datas").getJSONArray("goodsList").isEmpty());
		ListView shipping = ((PullToRefreshListView) fragment(orders, MyOederFragment.class).getView().findViewById(R.id.lv_my_order)).getRefreshableView();
		// A count of 3 is the header, the one new order and the footer.
		waitFor(() -> shipping.getAdapter().getCount() == 3);
		List<String> row = texts(shipping, false);
		assertTrue(row.toString(), row.contains("待发货") && row.contains("取消订单"));
	}

	@Test
	public void checkoutWithoutAnAddressAsksForOne() {
		// This user has no address; their keys are passed directly because KEYS serves the default
		// login.
		backend("controller=simple&action=joincart", "ukey=u-lisi&pwkey=p-lisi&goods_id=8&type=goods&goods_num=1");
		CommitOrderActivity confirm = checkoutFromCart(loginToMain("lisi", "654321"), 1);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_no_address).getVisibility());
		tap(confirm, R.id.tv_order);
		assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());
		// The order button stays enabled after the toast, so the user can add an address and try
		// again.
		assertTrue(confirm.findViewById(R.id.tv_order).isEnabled());
	}

	@Test
	public void buyNowPlacesAnOnlineOrderWhosePaymentStaysUnpaid() {
		ListView rows = homeRows(loginToMain());
		// Builds row 2 of the home list and taps its left goods to open that goods' detail.
		tap(rows.getAdapter().getView(2, null, rows).findViewById(R.id.tab_left));
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		waitFor(() -> ((TextView) detail.findViewById(R.id.goodType)).length() > 0);
		tap(detail, R.id.btn_buynow);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		// The plus button in the buy-now popup raises the quantity to 2, so the confirm page shows
		// X2 and 69.80, which is 2 × 34.90.
		tap(pop.findViewById(R.id.chose_cartPlus));
		tap(pop.findViewById(R.id.pop_btn_buynow));
		CommitOrderActivity confirm = next(CommitOrderActivity.class);
		waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_way)).length() > 0);
		assertEquals("快充数据线", shown(confirm, R.id.tv_name_one));
		assertEquals("X2", shown(confirm, R.id.tv_num_one));
		assertEquals("实付款:￥69.80", shown(confirm, R.id.allPriceID));
		tap(confirm, R.id.tv_order);
		PayActivity pay = next(PayActivity.class);
		assertEquals("69.8元", shown(pay, R.id.allPriceID));
		tap(pay, R.id.rl_weixin);
		tap(pay, R.id.tv_order);
		// Without the app that payment needs, tapping order with rl_weixin chosen only shows this
		// toast.
		waitFor(() -> "无法打开微信支付，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
		tap(pay, R.id.rl_zhifubao);
		tap(pay, R.id.tv_order);
		// With rl_zhifubao chosen the pay screen stays open after settling, and the order record
		// reads status 2.
		settle();
		assertFalse(pay.isFinishing());
		assertEquals("2", order("3").getString("order_status"));
	}

	@Test
	public void cartFromAGoodsDetailLoadsAndItsEmptyCartButtonGoesBack() {
		ListView rows = homeRows(loginToMain());
		tap(rows.getAdapter().getView(2, null, rows).findViewById(R.id.tab_left));
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		tap(detail, R.id.tab_2);
		CartActivity cart = next(CartActivity.class);
		View cartView = fragment(cart, CartFragment.class).getView();
		assertEquals(View.VISIBLE, cartView.findViewById(R.id.btn_top_goback).getVisibility());
		// An empty cart shows the rl_no_cart panel once loading ends; its button closes the cart
		// opened from a goods.
		waitFor(() -> cartView.findViewById(R.id.rl_no_cart).getVisibility() == View.VISIBLE);
		tap(cartView.findViewById(R.id.tv_no_cart));
		assertTrue(cart.isFinishing());
		// Seeds a line while the cart is closed, so reopening it from the detail has to load it
		// afresh.
		backend("controller=simple&action=joincart", KEYS + "&goods_id=3&type=goods&goods_num=1");
		back();
		tap(detail, R.id.tab_2);
		cart = next(CartActivity.class);
		ListView lines = ((PullToRefreshListView) fragment(cart, CartFragment.class).getView().findViewById(R.id.cart_list)).getRefreshableView();
		waitFor(() -> texts(lines, false).contains("快充数据线"));
		// a rotation keeps the one cart
		cart = recreate();
		// Recreating the activity must not add a second CartFragment beside the one it restores.
		assertEquals(1, cart.getSupportFragmentManager().getFragments().size());
		tap(cart, R.id.btn_top_goback);
		assertTrue(cart.isFinishing());
	}

	private ListView orderRows(MyOrderActivity orders, int count) {
		ListView rows = ((PullToRefreshListView) fragment(orders, MyOederFragment.class).getView().findViewById(R.id.lv_my_order)).getRefreshableView();
		// the pull header, the orders, the pull footer
		waitFor(() -> rows.getAdapter().getCount() == count + 2 && rows.getChildCount() >= Math.min(count + 2, 4));
		return rows;
	}

	private MyOrderActivity openOrders(MainActivity main, int shortcut) {
		tap(main, R.id.tab_mine);
		// shortcut is a MineFragment view id that opens the order list on a given tab, such as the
		// unpaid or all tab.
		tap(fragment(main, MineFragment.class).getView().findViewById(shortcut));
		return next(MyOrderActivity.class);
	}

	@Test
	public void ordersTabsCancelAnUnpaidOneConfirmAShippedOneAndPage() {
		MainActivity main = loginToMain();
		MyOrderActivity orders = openOrders(main, R.id.tab_order_un_pay);
		ListView rows = orderRows(orders, 1);
		assertTrue(texts(rows, false).containsAll(List.of("圆领T恤", "待付款", "去支付", "取消订单")));
		// bt_deselect is the cancel button of the single unpaid order at child 1, just below the
		// header.
		tap(rows.getChildAt(1).findViewById(R.id.bt_deselect));
		waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", order("2").getString("order_status"));
		// Only the header and footer remain, so the cancelled order has left the unpaid tab; on
		// the server its status is now 5.
		assertEquals(2, rows.getAdapter().getCount());
		tap(orders, R.id.ic_order_list_3);
		// ic_order_list_3 is a tab with no orders in this data, which shows tv_no_data.
		waitFor(() -> fragment(orders, MyOederFragment.class).getView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		tap(orders, R.id.ic_order_list_4);
		rows = orderRows(orders, 1);
		assertTrue(texts(rows, false).containsAll(List.of("无线鼠标", "待收货", "确认收货", "共3件商品 合计：￥247.0")));
		// On a shipped order bt_pay confirms receipt, after which order 1 reads status 6.
		tap(rows.getChildAt(1).findViewById(R.id.bt_pay));
		waitFor(() -> "收货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("6", order("1").getString("order_status"));
		// Each round puts goods 11 in the cart and runs cart2 then cart3 to place an order, giving
		// ten new unpaid orders.
		for (int i = 0; i < 10; i++) {
			backend("controller=simple&action=joincart", KEYS + "&goods_id=11&type=goods&goods_num=1");
			backend("controller=simple&action=cart2", KEYS + "&goods_list=[{\"goods_id\":\"11\",\"type\":\"goods\"}]");
			backend("controller=simple&action=cart3", KEYS + "&direct_gid=0&delivery_id=1&radio_address=1&direct_num=1&payment=10");
		}
		tap(orders, R.id.ic_order_list_1);
		// The first page shows 10 of the 12 orders; pulling up loads the cancelled and completed
		// ones as well.
		rows = orderRows(orders, 10);
		pull((PullToRefreshListView) fragment(orders, MyOederFragment.class).getView().findViewById(R.id.lv_my_order), true);
		rows = orderRows(orders, 12);
		// Scrolls to the last order so the two older rows get laid out and their statuses can be
		// read.
		rows.setSelection(11);
		settle();
		assertTrue(texts(rows, false).containsAll(List.of("已取消", "已完成")));
	}

	@Test
	public void orderDetailShowsTheOrderAndCancelsPaysOrConfirmsAsItsStatusAllows() {
		MainActivity main = loginToMain();
		MyOrderActivity orders = openOrders(main, R.id.tab_order_all);
		ListView rows = orderRows(orders, 2);
		// the unpaid order: its pay button opens the detail, which pays or cancels
		tap(rows.getChildAt(1).findViewById(R.id.bt_pay));
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		waitFor(() -> shown(detail, R.id.tv_order_num).length() > 0);
		assertEquals("订单号：20261210000002", shown(detail, R.id.tv_order_num));
		assertEquals("待付款", shown(detail, R.id.tv_order_status));
		assertEquals("广东广州市天河区天河路100号", shown(detail, R.id.tv_address));
		assertEquals("圆领T恤", shown(detail, R.id.tv_name_one));
		assertEquals("￥59.0", shown(detail, R.id.allPriceID));
		tap(detail, R.id.bt_pay);
		PayActivity pay = next(PayActivity.class);
		// The pay screen receives the order id as a string extra and shows the detail's total of
		// 59.0.
		assertEquals("2", pay.getIntent().getStringExtra("order_id"));
		assertEquals("59.0元", shown(pay, R.id.allPriceID));
		back();
		tap(detail, R.id.bt_cancel_order);
		waitFor(detail::isFinishing);
		back();
		// Cancelling from the detail also updates the row in the list that stays open beneath it.
		assertEquals("已取消", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_order_status)).getText().toString());
		// the shipped order of two goods: see them all, then confirm receipt
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		OrderDetailActivity shipped = next(OrderDetailActivity.class);
		waitFor(() -> "确认收货".equals(shown(shipped, R.id.bt_pay)));
		assertEquals(View.GONE, shipped.findViewById(R.id.bt_cancel_order).getVisibility());
		// Three pieces across two goods, of which the line list shows one with X2.
		assertEquals("共3件", shown(shipped, R.id.tv_num));
		tap(shipped, R.id.rl_goods);
		OrderShopListActivity goods = next(OrderShopListActivity.class);
		ListView lines = goods.findViewById(R.id.lv_shop);
		assertTrue(texts(lines, false).containsAll(List.of("无线鼠标", "每日坚果", "X2")));
		lines.performItemClick(lines.getChildAt(1), 1, 1);
		// Tapping a line in the goods list opens that goods' detail with its id as a string extra.
		assertEquals("10", next(ShopDetailActivity.class).getIntent().getStringExtra("goods_id"));
		back();
		back();
		// On the shipped order the detail's bt_pay confirms receipt and closes the detail.
		tap(shipped, R.id.bt_pay);
		waitFor(shipped::isFinishing);
		back();
		assertEquals("已完成", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_order_status)).getText().toString());
		assertEquals("6", order("1").getString("order_status"));
		// an unpaid order with cents and a coupon: its total to the cent
		backend("controller=simple&action=joincart", KEYS + "&goods_id=3&type=goods&goods_num=1");
		backend("controller=simple&action=cart2", KEYS + "&goods_list=[{\"goods_id\":\"3\",\"type\":\"goods\"}]");
		// ticket_id[]=1 applies a coupon to this order, and the detail and pay screens must both
		// show the resulting 29.9.
		backend("controller=simple&action=cart3", KEYS + "&direct_gid=0&delivery_id=1&radio_address=1&direct_num=1&payment=10&ticket_id[]=1");
		back();
		rows = orderRows(openOrders(main, R.id.tab_order_un_pay), 1);
		tap(rows.getChildAt(1).findViewById(R.id.bt_pay));
		OrderDetailActivity unpaid = next(OrderDetailActivity.class);
		waitFor(() -> shown(unpaid, R.id.tv_order_num).length() > 0);
		assertEquals("￥29.9", shown(unpaid, R.id.allPriceID));
		tap(unpaid, R.id.bt_pay);
		assertEquals("29.9元", shown(next(PayActivity.class), R.id.allPriceID));
	}
}
