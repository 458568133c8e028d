/*
 * Order-confirmation screen for a direct purchase. It reads the purchase bundle from the launching
 * Intent, requests the delivery/payment options, and only when that reply arrives fills in the
 * address, goods, payment name and totals. The user can swap the address, payment way or coupon
 * through child screens; their results land in onActivityResult, which refreshes the total.
 * Submitting builds a form from the bundle, the selected payment index and the chosen address and
 * coupon. Request codes 2 and 7 route the two server replies through onStringResult, and because
 * bindOrderInfo and showTotalPrice read payWays, they depend on the delivery-list reply arriving
 * first.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.api.CheckoutApi;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.PreciseMath;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.entity.BuyOneAddressEntity;
import com.torrinia.system.entity.BuyOneEntity;
import com.torrinia.system.entity.BuyOneShopEntity;
import com.torrinia.system.entity.CouponEntity;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.entity.OrderDetailListEntity;
import com.torrinia.system.entity.PayEntity;
import com.torrinia.system.entity.PayWayEntity;
import com.torrinia.system.entity.ShopDetailSpec;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 确认订单页面
 */
public class CommitOrderActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Purchase origin from the "from" extra, 0 when absent: commitPutParams sends direct_gid "0"
	 * for 1, the first item's product or goods id for 2, and no direct_gid for any other value.
	 */
	private int from = 0;

	private View rlAddress;
	private View rlPay;
	private View rlBill;
	private View rlVoucher;
	private View rlGoods;
	private View rlOne;
	private TextView tvSpecOne;
	// 无地址
	private TextView tvNoAddress;
	// 收货人信息
	private TextView tvReceiverName;
	private TextView tvPhone;
	private TextView tvAddress;
	// 优惠券
	private TextView tvVoucher;
	private TextView tvVoucherPrice;

	/** 商品汇总 **/
	private TextView tvNum;
	private ImageView imgGood1;
	private ImageView imgGood2;
	private ImageView imgGood3;
	private TextView tvOrderPrice;

	/** 一件商品 **/
	private ImageView imgGoodOne;
	private TextView tvNumOne;
	private TextView tvNameOne;
	private TextView tvPriceOne;
	private TextView tvOriginalPrice;

	/** 配送方式 **/
	private TextView tvPayWay;
	private TextView tvDelivery;
	private TextView tvBillState;

	/** 总价 **/
	private TextView tvFreightPrice;
	private TextView tvShopPrice;
	private TextView tvAllPrice;

	private TextView btnSubmit;

	private BuyOneEntity buyEntity;
	private List<PayWayEntity> payWays;
	// 商品列表
	private List<BuyOneShopEntity> shopList;
	private BuyOneAddressEntity defaultAddress;
	/**
	 * Address returned by AddressManageActivity; once set it takes precedence over defaultAddress
	 * when the order is submitted.
	 */
	private BuyOneAddressEntity newAddress;
	private CouponEntity coupon;

	/**
	 * Index into payWays of the chosen delivery/payment entry, replaced by the "select" result
	 * from LogisticsActivity; it drives the shown name, the freight, delivery_id and which screen
	 * follows a successful submit.
	 */
	private int selectPay = 0;
	private String promo;
	private String activeId;
	private String deliveryName = "第三方物流";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_order);
		// Extras are optional; without them buyEntity stays null and bindOrderInfo shows a failure
		// toast instead of the order.
		if (getIntent().getExtras() != null) {
			buyEntity = (BuyOneEntity) getIntent().getExtras().getSerializable("buyEntity");
			from = getIntent().getExtras().getInt("from");
			activeId = getIntent().getExtras().getString("active_id");
			promo = getIntent().getExtras().getString("promo");
		}

		setupViews();
		initTopBarListener();
		// The delivery request goes out after the views are found and listeners set, because its
		// reply (code 2) leads to bindOrderInfo, which writes into those views.
		getDeliveryListRequest();
	}

	/**
	 * 查询配送方式
	 */
	private void getDeliveryListRequest() {
		showLoadingDialog();
		HashMap<String, String> params = new HashMap<>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		// Request code 2 tags this call so that onStringResult routes the reply to
		// getDeliveryListSuccessString.
		postRequest(CheckoutApi.getDeliveryList(), params, 2);
	}

	/**
	 * 加载配送方式(UI)
	 */
	private void getDeliveryListSuccessString(String post) {
		payWays = JSON.parseArray(post, PayWayEntity.class);
		// payWays must be set before binding, since bindOrderInfo calls payWays.get(selectPay) for
		// the payment name and showTotalPrice reads its freight.
		bindOrderInfo();
	}

	/**
	 * 提交确认订单
	 */
	private void commitOrderRequest() {
		// Code 7 routes a normal reply to commitOrderSuccess and a field-error reply to
		// onFieldErrors, which re-enables the submit button.
		postRequest(CheckoutApi.getCart3(), commitPutParams(), 7);
	}

	/**
	 * 提交确认订单
	 */
	private void commitOrderSuccess(String post) {
		PayEntity entity = JSON.parseObject(post, PayEntity.class);
		// A reply that parses to null counts as a failure, and the submit button disabled in
		// onClick is turned back on so the order can be sent again.
		if (entity == null) {
			Toast.makeText(CommitOrderActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
			btnSubmit.setEnabled(true);
		} else {
			Toast.makeText(CommitOrderActivity.this, "提交订单成功", Toast.LENGTH_SHORT).show();
			// The type of the selected payment way picks the next screen. "0" opens PayActivity
			// with the amount, order number, id and a name, falling back to a fixed shop name when
			// order_name is empty; any other type opens MyOrderActivity with order 2.
			if ("0".equals(payWays.get(selectPay).type)) {
				Intent intent = new Intent(CommitOrderActivity.this, PayActivity.class);
				intent.putExtra("final_sum", entity.final_sum);
				intent.putExtra("order_num", entity.order_num);
				intent.putExtra("order_id", entity.order_id);
				intent.putExtra("shopName", StringUtil.isEmpty(entity.order_name) ? "示例商城" : entity.order_name);
				startActivity(intent);
			} else {
				Intent intent = new Intent(CommitOrderActivity.this, MyOrderActivity.class);
				intent.putExtra("order", 2);
				startActivity(intent);
			}

			// Reached in both branches, so this screen closes after the next one is started.
			appManager.finishActivity();
		}
	}

	/**
	 * 提交确认订单参数
	 *
	 * @return 返回提交参数
	 */
	private HashMap<String, String> commitPutParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		params.put("direct_num", buyEntity.count);
		// Promo and activity id are sent only as a pair; if either one is empty, both are sent as
		// empty strings.
		if (!StringUtil.isEmpty(promo) && !StringUtil.isEmpty(activeId)) {
			params.put("direct_promo", promo);
			params.put("direct_active_id", activeId);
		} else {
			params.put("direct_promo", "");
			params.put("direct_active_id", "");
		}
		params.put("delivery_id", payWays.get(selectPay).id);
		// Payment, accept time, message and tax title are fixed literals and do not depend on any
		// choice made on this screen.
		params.put("payment", "10");
		params.put("accept_time", "指定送货时间");
		params.put("message", "留言内容");
		params.put("tax_title", "发票抬头");
		if (from == 1) {
			params.put("direct_gid", "0");
		} else if (from == 2) {
			// For origin 2 the first goods entry decides the type. A product_id other than "0" is
			// sent as a "product" id; otherwise goods_id is sent as "goods". For example,
			// product_id "0" with goods_id "57" gives direct_gid "57" and direct_type "goods".
			if(!"0".equals(shopList.get(0).product_id)) {
				params.put("direct_gid", shopList.get(0).product_id);
				params.put("direct_type", "product");
			} else {
				params.put("direct_gid", shopList.get(0).goods_id);
				params.put("direct_type", "goods");
			}
		}
		if (coupon != null) {
			// The coupon id goes under the array-style key ticket_id[]; without a coupon the key
			// is left out entirely.
			params.put("ticket_id[]" , coupon.id);
		}

		// onClick only reaches submission when at least one of the two addresses is set.
		if (newAddress == null) {
			params.put("radio_address", defaultAddress.id);
		} else {
			params.put("radio_address", newAddress.id);
		}
		return params;
	}

	/**
	 * 初始化页面控件
	 */
	private void setupViews() {
		initViews();
		showBackButton();
		showTitle("确认订单");

		rlAddress = findViewById(R.id.rl_address);
		tvNoAddress = (TextView) findViewById(R.id.tv_no_address);
		rlGoods = findViewById(R.id.rl_goods);
		rlOne = findViewById(R.id.rl_one);
		imgGoodOne = (ImageView) findViewById(R.id.img_good_one);
		tvNameOne = (TextView) findViewById(R.id.tv_name_one);
		tvSpecOne = (TextView) findViewById(R.id.tv_spec_one);
		tvPriceOne = (TextView) findViewById(R.id.tv_price_one);
		tvOriginalPrice = (TextView) findViewById(R.id.tv_awedPrice);
		tvNumOne = (TextView) findViewById(R.id.tv_num_one);

		rlPay = findViewById(R.id.rl_pay);
		rlBill = findViewById(R.id.rl_bill);

		tvReceiverName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvNum = (TextView) findViewById(R.id.tv_num);
		imgGood1 = (ImageView) findViewById(R.id.img_good_1);
		imgGood2 = (ImageView) findViewById(R.id.img_good_2);
		imgGood3 = (ImageView) findViewById(R.id.img_good_3);
		tvFreightPrice = (TextView) findViewById(R.id.tv_freight_price);
		tvShopPrice = (TextView) findViewById(R.id.tv_shop_price);
		tvAllPrice = (TextView) findViewById(R.id.allPriceID);

		btnSubmit = (TextView) findViewById(R.id.tv_order);

		tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
		tvPayWay = (TextView) findViewById(R.id.tv_way);
		tvDelivery = (TextView) findViewById(R.id.tv_delivery);
		tvBillState = (TextView) findViewById(R.id.tv_bill_state);

		rlVoucher = findViewById(R.id.rl_voucher);
		tvVoucher = (TextView) findViewById(R.id.tv_voucher);
		tvVoucherPrice = (TextView) findViewById(R.id.tv_voucher_price);
	}

	/**
	 * 展示信息
	 */
	private void bindOrderInfo() {
		if (buyEntity == null) {
			Toast.makeText(CommitOrderActivity.this, "获取购买信息失败", Toast.LENGTH_SHORT).show();
		} else {
			// Only the first address in the bundle is shown and kept as the default. With none,
			// the address block is hidden and the "no address" prompt appears; that prompt also
			// opens the address picker.
			if (!CollectionUtils.isEmpty(buyEntity.address)) {
				defaultAddress = buyEntity.address.get(0);
				tvReceiverName.setText("收货人：" + defaultAddress.accept_name);
				tvPhone.setText(defaultAddress.mobile);
				tvAddress.setText("收货地址：" + defaultAddress.province_val + defaultAddress.city_val + defaultAddress.area + defaultAddress.address);
				tvPhone.setVisibility(View.VISIBLE);
				tvAddress.setVisibility(View.VISIBLE);
			} else {
				tvNoAddress.setVisibility(View.VISIBLE);
				rlAddress.setVisibility(View.GONE);
			}
			shopList = buyEntity.goodsList;
			if (!CollectionUtils.isEmpty(shopList)) {
				// A single item gets a detailed row with image, name, specs, price and count. Two
				// or more items get the summary row instead, with up to three thumbnails and the
				// total count.
				if (shopList.size() == 1) {
					// 只有一件商品
					BuyOneShopEntity entity = shopList.get(0);
					rlGoods.setVisibility(View.GONE);
					rlOne.setVisibility(View.VISIBLE);
					imageLoader.displayImage("http://www.shop.example/"+entity.img, imgGoodOne, ImageOptions.getOptions(R.drawable.bg_no_img), null);
					tvNameOne.setText(entity.name);
					// spec_array，type为1说明为商品的规格，需要显示
					if (CollectionUtils.isEmpty(entity.spec_array)) {
						tvSpecOne.setVisibility(View.GONE);
					} else {
						tvSpecOne.setVisibility(View.VISIBLE);
						StringBuffer specBuffer = new StringBuffer();
						int specArraySize = entity.spec_array.size();
						for (int i = 0; i < specArraySize; ++i) {
							ShopDetailSpec shopDetailSpec = entity.spec_array.get(i);
							// Only spec entries whose type is "1" are appended, each as name：value
							// followed by two spaces. If none match, the spec view is visible but
							// empty.
							if ("1".equals(shopDetailSpec.type)) {
								specBuffer.append(shopDetailSpec.name + "：" + shopDetailSpec.value + "  ");
							}
						}
						tvSpecOne.setText(specBuffer);
					}
					// A reduce of "0" means no discount. Otherwise the shown price is sell_price
					// minus reduce, rounded to cents, e.g. "20" and "5" → "优惠价：15.0", with the
					// original struck through.
					if ("0".equals(entity.reduce)) {
						tvPriceOne.setText("￥" + entity.sell_price);
						tvOriginalPrice.setVisibility(View.GONE);
					} else {
						tvPriceOne.setText("优惠价：" + PreciseMath.add2(StringUtil.toDouble(entity.sell_price), -StringUtil.toDouble(entity.reduce)));
						tvOriginalPrice.setText("原价：" + entity.sell_price);
						// setFlags replaces all of this view's paint flags with strike-through
						// alone, rather than adding it to the existing ones.
						tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
						tvOriginalPrice.setVisibility(View.VISIBLE);
					}
					tvNumOne.setText("X" + entity.count);
				} else {
					rlGoods.setVisibility(View.VISIBLE);
					rlOne.setVisibility(View.GONE);
					// 只显示前三个商品图片
					imgGood1.setVisibility(View.VISIBLE);
					imageLoader.displayImage("http://www.shop.example/"+shopList.get(0).img, imgGood1, ImageOptions.getOptions(R.drawable.bg_no_img), null);
					if (shopList.size() > 1) {
						imgGood2.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.shop.example/"+shopList.get(1).img, imgGood2, ImageOptions.getOptions(R.drawable.bg_no_img), null);
					}
					if (shopList.size() > 2) {
						imgGood3.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.shop.example/"+shopList.get(2).img, imgGood3, ImageOptions.getOptions(R.drawable.bg_no_img), null);
					}
					// The count shown is the bundle-level buyEntity.count, not a sum over the
					// goods list.
					tvNum.setText("共" + buyEntity.count + "件");
				}
			}
			// This runs for any goods list, including an empty one, and it requires payWays to
			// hold an entry at selectPay.
			tvPayWay.setText(payWays.get(selectPay).name);
			tvOrderPrice.setText("￥" + buyEntity.final_sum);
			// 显示总价
			showTotalPrice();
		}
	}

	/**
	 * 总价
	 */
	private void showTotalPrice() {

		// The amount paid is the freight of the selected way plus final_sum minus the coupon
		// value, floored at 0 and formatted to two decimals. For example, freight "10", final_sum
		// "95.5" and coupon "20" give 85.5, shown as 实付款:￥85.50; a coupon of "200" drives the sum
		// negative, so it shows 0.00. The freight label is only updated when payWays is non-empty.
		float shipCost = 0.00f;
		float yhq = 0.00f;
		// 运费
		if (!CollectionUtils.isEmpty(payWays)) {
			shipCost = Float.valueOf(payWays.get(selectPay).first_price);
			tvFreightPrice.setText("￥" + shipCost);
		}
		// 优惠券
		if (coupon != null) {
			yhq = Float.valueOf(coupon.value);
		}
		// 实付款（总价+运费-优惠券）
		Float shipPrice_temp = Math.max(0f, shipCost + Float.valueOf(buyEntity.final_sum) - yhq);
		// 保留两位小数
		String shipPrice = new DecimalFormat("0.00").format(shipPrice_temp);
		tvAllPrice.setText("实付款:￥" + shipPrice);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any loading indicator is hidden when another screen comes to the front.
		hideLoading();
	}

	@Override
	public void initTopBarListener() {
		super.initTopBarListener();
		setClickListeners();
		rlAddress.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		rlPay.setOnClickListener(this);
		rlBill.setOnClickListener(this);
		rlVoucher.setOnClickListener(this);
		rlGoods.setOnClickListener(this);
		// tvNoAddress and rlAddress share one case in onClick, so both open the address picker.
		tvNoAddress.setOnClickListener(this);
	}

	@Override
	protected void onFieldErrors(FieldErrors errors, int requestCode) {
		super.onFieldErrors(errors, requestCode);
		switch (requestCode) {
		case 7:
			// Only the submit request (code 7) needs recovery here: the button disabled in onClick
			// is re-enabled so the order can be resent.
			btnSubmit.setEnabled(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStringResult(String post, int method) {
		super.onStringResult(post, method);
		// The loading dialog is dismissed for every reply before it is routed by request code.
		dismissLoadingDialog();
		switch (method) {
		case 2:
			// 查询配送方式
			getDeliveryListSuccessString(post);
			break;

		case 7:
			// 提交确认订单
			commitOrderSuccess(post);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a plain back press, leave the current address,
		// payment and coupon unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 更改收货地址
				newAddress = (BuyOneAddressEntity) data.getExtras().getSerializable("newAddress");
				if (newAddress != null) {
					tvNoAddress.setVisibility(View.GONE);
					rlAddress.setVisibility(View.VISIBLE);
					tvReceiverName.setText("收货人：" + newAddress.accept_name);
					tvPhone.setText(newAddress.mobile);
					tvAddress.setText("收货地址：" + newAddress.province_val + newAddress.address);
					tvPhone.setVisibility(View.VISIBLE);
					tvAddress.setVisibility(View.VISIBLE);
				}
				break;

			case 2:
				// 更改支付方式
				selectPay = data.getExtras().getInt("select");
				tvPayWay.setText(payWays.get(selectPay).name);
				showTotalPrice();
				break;

			case 4:
				// 选择优惠券
				coupon = (CouponEntity) data.getExtras().getSerializable("coupon");
				if (coupon != null) {
					tvVoucherPrice.setText("￥" + coupon.value);
				} else {
					tvVoucherPrice.setText("￥0");
				}
				showTotalPrice();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		//提交订单
		case R.id.tv_order:
			// The button is disabled at once to block duplicate submissions; it is re-enabled when
			// no address is set, when the reply parses to null, or on field errors.
			v.setEnabled(false);
			if (defaultAddress == null && newAddress == null) {
				Toast.makeText(CommitOrderActivity.this, "请先选择地址", Toast.LENGTH_SHORT).show();
				v.setEnabled(true);
			} else {
				showLoadingDialog();
				commitOrderRequest();
			}
			break;

		case R.id.rl_address:
		case R.id.tv_no_address:
			// 选择地址
			Intent intent = new Intent(this, AddressManageActivity.class);
			intent.putExtra("changAddress", "changAddress");
			startActivityForResult(intent, 1);
			break;

		case R.id.rl_goods:
			// 查看全部商品
			Intent intent2 = new Intent(this, OrderShopListActivity.class);
			Bundle bundle = new Bundle();
			ArrayList<OrderDetailListEntity> mList = new ArrayList<>();
			// Each goods entry is copied into an OrderDetailListEntity for the list screen. The
			// spec text here joins every spec entry whatever its type, separated by single spaces,
			// unlike the single-item row, which keeps only type "1".
			for(int i=0; i < shopList.size(); i++) {
				OrderDetailListEntity entity = new OrderDetailListEntity();
				entity.name = shopList.get(i).name;
				entity.img = shopList.get(i).img;
				entity.goods_price = shopList.get(i).sell_price;
				entity.goods_nums = shopList.get(i).count;
				entity.product_id = shopList.get(i).product_id;
				entity.goods_id = shopList.get(i).goods_id;
				StringBuffer sb = new StringBuffer();
				for(int j=0; j<CollectionUtils.size(shopList.get(i).spec_array); j++) {
					sb.append(shopList.get(i).spec_array.get(j).name+"："+shopList.get(i).spec_array.get(j).value+" ");
				}
				entity.value = sb.toString();
				mList.add(entity);
			}
			bundle.putSerializable("data", mList);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;

		case R.id.rl_pay:
			// 付款及配送方式
			Intent intent3 = new Intent(this, LogisticsActivity.class);
			// The whole payWays list is passed as a Serializable; the picker answers under request
			// code 2 with an index into it.
			intent3.putExtra("payWay", (Serializable) payWays);
			startActivityForResult(intent3, 2);
			break;

		case R.id.rl_voucher:
			// 优惠券
			Intent intent5 = new Intent(this, CouponActivity.class);
			// The useCoupon marker is forwarded by CouponActivity to its first tab only.
			intent5.putExtra("useCoupon", "useCoupon");
			startActivityForResult(intent5, 4);
			break;

		default:
			break;
		}
	}
}
