/*
 * Shows one product's detail page. onCreate reads the goods id and promotion extras and posts a
 * detail request with code 1. onStringResult sends each response to a handler chosen by its
 * request code, and onFieldErrors undoes local state when a request fails. The detail binder fills
 * the prices, a looping photo carousel with indicator dots, and one row of spec tags per spec in a
 * bottom popup. Once a tag is chosen in every row, the selection is posted (code 3) to get price
 * and stock. Favorite toggling (5/7), add-to-cart (8), buy-now (55, which opens
 * CommitOrderActivity) and cart-badge refresh (2) use the same code-keyed pattern. Every click
 * first checks the login flag.
 */
package com.torrinia.system.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torrinia.system.R;
import com.torrinia.system.api.CartApi;
import com.torrinia.system.api.CheckoutApi;
import com.torrinia.system.api.FavoriteApi;
import com.torrinia.system.api.ProductApi;
import com.torrinia.system.adapter.TopOneAdapter;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.entity.BuyOneEntity;
import com.torrinia.system.entity.CartAllEntity;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.entity.ShopDetailEntity;
import com.torrinia.system.entity.ShopDetailPhoto;
import com.torrinia.system.entity.ShopDetailSpec;
import com.torrinia.system.entity.ShopSpecEntity;
import com.torrinia.system.entity.TopInfo;
import com.torrinia.system.wibget.AutoScrollViewPager;
import com.torrinia.system.wibget.LoadingDialog;
import com.torrinia.system.wibget.RoundedImage.RoundedImageView;
import com.torrinia.system.wibget.TagLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity  implements ViewPager.OnPageChangeListener,View.OnClickListener,PopupWindow.OnDismissListener ,TopOneAdapter.OnPictureClickListener{
	/**
	 * Bottom tab whose click adds or removes the favorite, depending on notFavorite.
	 */
	private View collectTab;
	private View cartTab;
	
	private ImageView collectIcon;
	private ImageView cartIcon;
	
	private TextView collectLabel;
	private TextView cartLabel;
	
	private AutoScrollViewPager photoPager;
	
	private TextView buyNowButton;
	private TextView addCartButton;


	/** 添加购物车购买等下三个按钮 */
	private View bottomBar;
	private View bottomLine;
	private View detailScroll;
	/**
	 * One dot per carousel photo; created in initIndicators and re-highlighted in onPageSelected.
	 */
	private ImageView[] indicatorViews = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String[] tabLabels = new String[]{"收藏","购物车"};
	/**
	 * Index 0 is the not-collected icon, 1 the collected icon and 2 the cart icon; favorite state
	 * changes swap between 0 and 1.
	 */
	private int[] tabIcons = new int[]{R.drawable.bg_cart_un_collect,R.drawable.bg_cart_collect,R.drawable.cart_p};
	/**
	 * Flipped in onClick before the favorite request answers; onFieldErrors restores it for codes
	 * 5 and 7.
	 */
	private boolean notFavorite = true;
	private LinearLayout indicatorLayout;
	private TextView cartBadgeText;
	private TextView goodPriceText;
	private TextView goodTypeText;
	private TextView goodFeeText;
	private TextView originalPriceText;
	private TextView salesNumText;
	private TextView promotionText;
	private View chosenClassLayout;
	/**
	 * Spec and quantity chooser shared by the cart button, the buy-now button and the chosen-class
	 * row; built once in setupViews.
	 */
	private PopupWindow cartPopup;
	private View rootView;
	private View popupView;
	private TextView popBuyNowButton;
	private TextView popAddCartButton;		
	
	private TextView popPriceText;
	private TextView popStockText;
	private TextView popFreightText;
	
	private View addressLayout;
	private TextView popAddressText;
	
	private RoundedImageView popGoodImage;
	private View specLine;
	
	private ImageView cartMinusButton;
	private ImageView cartPlusButton;
	private TextView popCartNumText;
	
	private LinearLayout closeButton;
	private LinearLayout attributeLayout;
	
	/**
	 * Mirrors the number shown in popCartNumText and starts at 1; the minus button never lowers it
	 * below 1.
	 */
	private int quantity = 1;
	private ShopDetailEntity goodsDetail;
	/**
	 * Filled by the code-3 response; when the goods has specs, its id is sent as the product id
	 * for cart and buy-now.
	 */
	private ShopSpecEntity specDetail;
	
	/**
	 * activeId and promo are sent with requests only under the conditions in buildGoodsParams and
	 * buildBuyNowParams.
	 */
	private String activeId;
	private String promo;
	/**
	 * Any non-empty value makes the popup cart button take the buy-now path.
	 */
	private String panicFlag;
	private PopupWindow sharePopup;
	private RelativeLayout shareWeixinLayout;
	private RelativeLayout shareMomentsLayout;
	private RelativeLayout shareQzoneLayout;
	private RelativeLayout shareSinaLayout;
	private String goodsId;
	private ImageView popBackground;
	private int screenWidth;
	


	private TopOneAdapter photoAdapter;
	private List<TopInfo> photoInfos;
	/**
	 * Holds "addCart" or "buyNow"; checkSpecAndProceed reads it after every spec is chosen.
	 */
	private String pendingAction;

	private String mainImageUrl;

	private String goodsName;

	/**
	 * One slot per spec row, with index i matching spec_array row i; a slot stays null until a tag
	 * in that row is tapped.
	 */
	private String[] selectedSpecs;

	private HashMap<String, String> specSelections;
	/**
	 * Order matters: onClick picks index 0 for WeChat, 1 for Qzone, 2 for Moments and 3 for Sina.
	 */
	final SHARE_MEDIA[] shareMedias =  new SHARE_MEDIA[]{
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA. QZONE,
			SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.SINA,
    };

	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The root view is kept because both popups are anchored to it through showAtLocation.
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.activity_shop_detail, null);
		setContentView(rootView);
		
		// Without extras, goodsId and the promotion fields stay null and the detail request is
		// sent with a null id.
		if(getIntent().getExtras()!=null){
			goodsId = getIntent().getExtras().getString("goods_id");
			activeId = getIntent().getExtras().getString("active_id");
			promo = getIntent().getExtras().getString("promo");
			panicFlag = getIntent().getExtras().getString("panic");
		}
		// Screen width is read before setupViews, which uses it to make the photo pager square.
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		
		// setupViews must run before initTopBarListener, because the listeners attach to the views
		// it looks up; the detail request goes out only after both.
		setupViews();
		showLoadingState("", true);
		initTopBarListener();
		loadGoodsDetail();
		initShareConfig();
	
		
	}

	/**
	 * Looks up every view on the page and in the chooser popup, so all later methods can rely on
	 * these fields being set.
	 */
	private void setupViews() {
		initViews();
		showBackButton();
		showTitle("商品详情");
		setRightImage(R.drawable.bg_share);
		bottomBar = findViewById(R.id.bottom);
		bottomLine = findViewById(R.id.bottom_line);
		detailScroll = findViewById(R.id.sv_shop_detail);
		popBackground = (ImageView) findViewById(R.id.bg_pop);
		collectTab = findViewById(R.id.tab_1);
		collectLabel = (TextView) collectTab.findViewById(R.id.textview);
		collectIcon = (ImageView) collectTab.findViewById(R.id.imageview);
		
		cartTab = findViewById(R.id.tab_2);
		cartLabel = (TextView) cartTab.findViewById(R.id.textview);
		cartIcon = (ImageView) cartTab.findViewById(R.id.imageview);
		cartBadgeText = (TextView) cartTab.findViewById(R.id.tv_num);
		
		buyNowButton = (TextView) findViewById(R.id.btn_buynow);
		addCartButton = (TextView) findViewById(R.id.btn_cart);
		// The pager height is set to the screen width, so photos show in a square area.
		photoPager =  (AutoScrollViewPager) findViewById(R.id.shop_detail_pager);
		((RelativeLayout.LayoutParams)photoPager.getLayoutParams()).height = screenWidth;
		indicatorLayout = (LinearLayout) findViewById(R.id.chose_indicator);
		goodPriceText =  (TextView) findViewById(R.id.tv_goodPrice);
		originalPriceText = (TextView) findViewById(R.id.tv_awedPrice);
		goodTypeText = (TextView) findViewById(R.id.goodType);
		goodFeeText = (TextView) findViewById(R.id.tv_good_fee);
		chosenClassLayout = findViewById(R.id.rl_chosenGoodClass);
		salesNumText = (TextView) findViewById(R.id.tv_good_sales_num);

		promotionText = (TextView) findViewById(R.id.tv_promotion);

		/** init popupwindow open ********/
		cartPopup = new PopupWindow(ShopDetailActivity.this);
		// The popup has a transparent background and is focusable and outside-touchable, so
		// tapping outside it dismisses it and fires onDismiss.
		cartPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
        popupView = getLayoutInflater().inflate(
				R.layout.item_chose_good_color, null);
		cartPopup.setWidth(LayoutParams.MATCH_PARENT);
		cartPopup.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		cartPopup.setBackgroundDrawable(dw);
		cartPopup.setFocusable(true);
		cartPopup.setOutsideTouchable(true);
		cartPopup.setAnimationStyle(R.style.Animation_pop);
		cartPopup.setContentView(popupView);
		popGoodImage = (RoundedImageView)popupView.findViewById(R.id.img_chose_GoodImage);
		popPriceText = (TextView) popupView.findViewById(R.id.tv_pop_goodprice);
		popStockText = (TextView) popupView.findViewById(R.id.tv_pop_goodstock);
		specLine = popupView.findViewById(R.id.spec_line);
		popFreightText = (TextView) popupView.findViewById(R.id.tv_pop_goodfreight);
		closeButton = (LinearLayout) popupView.findViewById(R.id.close_chose);
		addressLayout = popupView.findViewById(R.id.ll_chose_address);
		popAddressText = (TextView) popupView.findViewById(R.id.tv_pop_choseaddress);
		attributeLayout = (LinearLayout) popupView.findViewById(R.id.ll_add_good_attribute);
		cartMinusButton = (ImageView) popupView.findViewById(R.id.chose_cartMinus);
		popCartNumText = (TextView) popupView.findViewById(R.id.chose_cartNum);
		cartPlusButton = (ImageView) popupView.findViewById(R.id.chose_cartPlus);
		popBuyNowButton = (TextView) popupView.findViewById(R.id.pop_btn_buynow);
		popAddCartButton = (TextView) popupView.findViewById(R.id.pop_btn_cart);
		/**   end popupwindow*******/
		
		collectLabel.setText(tabLabels[0]);
		// Starts in the not-collected look; bindGoodsDetail switches to collected when the server
		// reports a favorite.
		collectIcon.setBackgroundResource(tabIcons[0]);
		cartLabel.setText(tabLabels[1]);
		cartIcon.setBackgroundResource(tabIcons[2]);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindGoodsDetail() {	
		// Price text: with a promotion, both the page and the popup show the flash price, and the
		// original price is shown struck through. Without one, the page shows either the single
		// sell price or a range such as "￥10-20" when minMarketPrice is non-empty.
		if(goodsDetail!=null){
			goodsName = goodsDetail.name;
			if(goodsDetail.promotion!=null){
				goodPriceText.setText("秒杀价："+goodsDetail.promotion.award_value);
				popPriceText.setText("秒杀价："+goodsDetail.promotion.award_value);
				originalPriceText.setVisibility(View.VISIBLE);
				originalPriceText.setText("原价："+goodsDetail.sell_price);
				originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				originalPriceText.setVisibility(View.GONE);
				if(StringUtil.isEmpty(goodsDetail.minMarketPrice)){
					goodPriceText.setText("￥"+goodsDetail.sell_price);
					popPriceText.setText("￥"+goodsDetail.sell_price);
				}else{
					goodPriceText.setText("￥" + goodsDetail.minSellPrice + "-" + goodsDetail.maxSellPrice);
					popPriceText.setText("￥" + goodsDetail.minSellPrice + "-" + goodsDetail.maxSellPrice);
				}
			}

			goodTypeText.setText(goodsDetail.name);
			// Any favorite_id other than "0", a null id included, counts as already favorited.
			if(!"0".equals(goodsDetail.favorite_id)){
				collectIcon.setBackgroundResource(tabIcons[1]);
				notFavorite = false;
			}
			salesNumText.setText("月销"+goodsDetail.sale+"笔");
			
			
			final List<ShopDetailPhoto> photo = goodsDetail.photo;
			// Keys are spec names mapped to null, added while the spec rows are built below.
			specSelections = new HashMap<>();
			if(!CollectionUtils.isEmpty(photo)){
				// The first photo becomes the image for shares and the popup thumbnail.
				mainImageUrl = photo.get(0).img;

				photoInfos = new ArrayList<TopInfo>();
				for(int i=0;i < photo.size();i++){
					TopInfo info = new TopInfo();
					info.pciture = photo.get(i).img ;
					photoInfos.add(info);
				
				}
				/***  添加轮播的小图标start  ********************/
				indicatorViews = new ImageView[photoInfos.size()];
				initIndicators();
				/***  end *********/
				photoAdapter = new TopOneAdapter(this, "shopDetail");
				photoAdapter.setPictures(photoInfos);
				photoAdapter.setLoop(true);
				photoPager.setAdapter(photoAdapter);
				photoPager.setAutoScrollDurationFactor(10.0);
				photoPager.setInterval(2000);
				photoPager.startAutoScroll();
				photoAdapter.setOnPictureClickListener(this);
				if(photoInfos!=null){
					// Starting at position equal to the photo count makes position % size equal 0,
					// so the first photo and the first dot line up; with 4 photos, position 4 maps
					// to index 0.
					photoPager.setCurrentItem(photoInfos.size());
				}

				// The thumbnail URL is a fixed host prefix joined to the photo's relative path.
				imageLoader.displayImage("http://www.shop.example/"+photo.get(0).img,popGoodImage);
			
			}
			popStockText.setText("库存 ("+goodsDetail.store_nums+")");
			
			final List<ShopDetailSpec> spec_array = goodsDetail.spec_array;
			// Sized to the spec count so that each row's tag clicks write into their own slot.
			selectedSpecs = new String[CollectionUtils.size(spec_array)];
			if(spec_array!=null && !CollectionUtils.isEmpty(spec_array)){
				for(int i=0; i<spec_array.size();i++){
					LayoutInflater inflater = LayoutInflater.from(ShopDetailActivity.this);
					// Each spec gets an inflated row holding its name and a TagLayout; the value
					// string is split on commas, so "red,blue" becomes two tags.
					View itemView = inflater.inflate(R.layout.item_good_attribute, null);
					TextView titleText = (TextView) itemView.findViewById(R.id.tv_good_attribute_name);
					final TagLayout tagLayout = (TagLayout) itemView.findViewById(R.id.xcflowLayout);
					attributeLayout.addView(itemView);
					String specName = spec_array.get(i).name;
					titleText.setText(specName);
					specSelections.put(specName, null);
					String[] speValue = spec_array.get(i).value.split(",");
					addSpecTags(tagLayout,speValue,i);

					
				}

				
			}
		
			
		}
		
	}

	private void loadGoodsDetail() {
		// The URL carries ukey and pwkey; request code 1 routes the reply to onGoodsDetailLoaded.
		String goodDetailUrl = ProductApi.getProductsUrl(config.ukey, config.pwkey);
		HashMap<String, String> detailParams = buildGoodsParams();
		postRequest(goodDetailUrl, detailParams, 1);//商品详情
	}
	
	private void checkSpecAndProceed(){
		// Checks the specs in order and stops at the first one not chosen. With specs [color,
		// size] and only color chosen, it toasts "请选择：size" and sends nothing.
		for(int i=0;i<CollectionUtils.size(goodsDetail.spec_array);i++){
			if(StringUtil.isEmpty(selectedSpecs[i])){
				DialogHelper.showToastFor("请选择：" + goodsDetail.spec_array.get(i).name, this,700);
				return;
			}
		}
		// The loading dialog is dismissed by the code 8 and code 55 result handlers.
		showLoadingDialog();
		if("addCart".equals(pendingAction)){
			addToCart();//加入购物车
		}else if("buyNow".equals(pendingAction)){
			buyNow();//立即购买
		}
	}
	
	private void buyNow(){
		// Request code 55 routes the reply to startCommitOrder.
		String checkoutUrl = CheckoutApi.getCart2();//立即购买
		postRequest(checkoutUrl, buildBuyNowParams(),55);
	}
	
	private Map<String, String> buildBuyNowParams(){
		final HashMap<String, String> params = new HashMap<String,String>();
		params.put("ukey",config.ukey);
		params.put("pwkey", config.pwkey);
		// The quantity is read from the popup text, which the plus and minus buttons keep equal to
		// quantity.
		params.put("num",String.valueOf(popCartNumText.getText()));
		// Goods without specs send their own id with type goods; goods with specs send
		// specDetail's id with type product, so the code-3 reply must have arrived first.
		if(CollectionUtils.isEmpty(goodsDetail.spec_array)){
			params.put("id", goodsId);
			params.put("type", "goods");
		}else{
			params.put("id", specDetail.id);
			params.put("type", "product");
		}
		// Promotion fields are added only when the loaded detail has a promotion.
		if(goodsDetail.promotion!=null){
			params.put("active_id",activeId);
			params.put("promo", promo);
		}
		return params;
	}
	
	private HashMap<String, String> buildSpecJsonParams(){
		final HashMap<String,String> params = new HashMap<String,String>();
		params.put("goods_id",goodsDetail.id);
		// Builds an array with one object per spec, keys in the order id, type, value and name;
		// LinkedHashMap keeps that order, e.g.
		// [{"id":"3","type":"1","value":"red","name":"color"}].
		JSONArray spec_json = new JSONArray();

		if(!CollectionUtils.isEmpty(goodsDetail.spec_array)){
			for(int i=0;i<goodsDetail.spec_array.size();i++){
				Map<String, String> jsonParam = new LinkedHashMap<String,String>();
				jsonParam.put("id", goodsDetail.spec_array.get(i).id);
				jsonParam.put("type", goodsDetail.spec_array.get(i).type);
				jsonParam.put("value", selectedSpecs[i]);
				jsonParam.put("name", goodsDetail.spec_array.get(i).name);
				spec_json.add(jsonParam);
				
			}
			String specValue = spec_json.toString();
			params.put("specJSON",specValue);
		}		
		
		
		return params;
	}

	/**
	 * 添加轮播的小图标start/********/
	private void initIndicators() {
		// The first dot starts highlighted; every later dot gets a 20px left gap, and all dots are
		// 14x18 pixels with 5px vertical margins.
		for (int i = 0; i < indicatorViews.length; i++) {
			indicatorViews[i] = new ImageView(this);
			if(i==0){
				indicatorViews[i].setBackgroundResource(R.drawable.indicators_right_now);
			}else{
				indicatorViews[i].setBackgroundResource(R.drawable.indicators_default);
				
			}
			indicatorLayout.addView(indicatorViews[i]);
			// The layout params are read after addView, because adding the view to the
			// LinearLayout is what attaches LinearLayout params for this cast.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorViews[i].getLayoutParams();
			if(i!=0){
				layoutParams.leftMargin = 20;
			}
			layoutParams.topMargin = 5;
			layoutParams.bottomMargin = 5;
			layoutParams.height = 18;
			layoutParams.width = 14;
			indicatorViews[i].setLayoutParams(layoutParams);
		}
		
	}
	/******** end  **************/
	
	/**
	 * 加入购物车接口
	 */
	private void addToCart(){
		// Request code 8 routes the reply to the cart success branch.
		String cartUrl = CartApi.getJoinCartUrl();
		HashMap<String, String> cartParams = buildAddCartParams();
		postRequest(cartUrl, cartParams, 8);
	}

	private HashMap<String, String> buildAddCartParams() {
		final HashMap<String,String> params = new HashMap<String,String>();
		params.put("ukey",config.ukey);
		params.put("pwkey", config.pwkey);
		// The same goods-versus-product choice as in buildBuyNowParams decides which id is sent.
		params.put("goods_num",popCartNumText.getText().toString());
		if(CollectionUtils.isEmpty(goodsDetail.spec_array)){
			params.put("goods_id", goodsId);
			params.put("type", "goods");
		}else{
			params.put("goods_id", specDetail.id);
			params.put("type", "product");
		}
		return params;
	}
	/****************添加到购物车的的接口 end *********************/
	
	/********************收藏，取消收藏相关的三个方法************************/
	private void cancelFavorite(){
		// Uses the favorite_id from the detail, or the one stored by a successful add; sent as GET
		// with code 5.
		String cancelUrl = FavoriteApi.getFavoriteDelUrl(config.ukey, config.pwkey, goodsDetail.favorite_id);
		getRequest(cancelUrl, 5);
	}
	
	private void addFavorite(){
		// Posted with code 7; on success the new id is saved so a later cancel can use it.
		String favoriteUrl = FavoriteApi.getFavoriteAddUrl();
		HashMap<String, String> params = buildCollectParams();
		postRequest(favoriteUrl, params,7);
	}
	
	private HashMap<String , String> buildCollectParams(){
		final HashMap<String,String > params = new HashMap<String,String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		params.put("goods_id",goodsId);
		return params;
	}
	/***************** 添加收藏和取消收藏相关的三个接口 end ******************/
	
	@Override
	public void initTopBarListener() {
		// Base listeners are set first, then this class is attached as the click handler for the
		// tabs, the bottom buttons and every popup control.
		super.initTopBarListener();
		setClickListeners();
		collectTab.setOnClickListener(this);
		cartTab.setOnClickListener(this);

		buyNowButton.setOnClickListener(this);
		addCartButton.setOnClickListener(this);
		// Page changes drive the indicator dots in onPageSelected.
		photoPager.setOnPageChangeListener(this);
		chosenClassLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		addressLayout.setOnClickListener(this);	
		cartMinusButton.setOnClickListener(this);
		cartPlusButton.setOnClickListener(this);		
		popBuyNowButton.setOnClickListener(this);
		popAddCartButton.setOnClickListener(this);
		// Dismissing the popup fades out the dimmed background.
		cartPopup.setOnDismissListener(this);
	}
	
	@Override
	protected void onFieldErrors(FieldErrors errors, int requestId) {
		super.onFieldErrors(errors, requestId);
		// Undoes or explains state per failed request code.
		switch (requestId) {
		case 1://请求商品详情接口失败
			// A failed detail load hides the content and bottom bar, so no button can act on a
			// null goodsDetail.
			bottomBar.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
			detailScroll.setVisibility(View.GONE);
			showLoadingState("加载失败", false);
			break;
		// onClick already set notFavorite to true, so a failed cancel puts it back to favorited.
		case 5://取消收藏失败，仍是收藏
			notFavorite = false;
			break;
		case 7://添加收藏失败
			// errors is null when the request itself failed
			if(errors!=null&&("您已经收藏过此件商品".equals(errors.message)||"1".equals(errors.error))){
				collectIcon.setBackgroundResource(tabIcons[1]);
				
			}else{
				notFavorite = true;
			}

			break;
		default:
			break;
		}
		
	}
	
	/*********** 
	 * TagLayout 点击选中
	 * @param tagLayout
	 * @param selectTag
	 */
	public void selectSpecTag(TagLayout tagLayout , TextView selectTag){
		// Resets every tag in the row to the default look, then highlights the tapped one, so each
		// row shows one selection.
		int tagCount=tagLayout.getChildCount();  
        for (int j=0;j<tagCount;j++){              
            TextView tag = (TextView)tagLayout.getChildAt(j);  
            tag.setTextColor(Color.rgb(50, 50, 50));  
            tagLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_tag_spec);  
        }  
        selectTag.setBackgroundResource(R.drawable.bg_tag_spec_select);//选中后的属性  
        selectTag.setTextColor(Color.rgb(255,255,255));  
		
	}
	
	private void addSpecTags(final TagLayout tagLayout , String[] value, final int index){
		 
		// One margin params object is shared by all tags in the row, giving 40px right and 30px
		// bottom gaps.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        params.rightMargin = 40;  
        params.bottomMargin = 30;  
        for(int a =0;a<value.length;a++){
            final TextView tag = new TextView(this);    
                                  
            tag.setText(value[a]);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tag.setTextColor(Color.rgb(50, 50, 50));  
            tag.setPadding(15, 6, 15, 6);    
            tag.setBackgroundResource(R.drawable.bg_tag_spec);  
            tag.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	
                	selectSpecTag(tagLayout, tag);//选中
                	// Records the tapped value in this row's slot, then returns early while any
                	// row is still unchosen.
                	selectedSpecs[index] = tag.getText().toString();
                	for(String value: selectedSpecs){
                		if(StringUtil.isEmpty(value)){
                			return;
                		}
                	}
                	
                	// With all rows chosen, both popup buttons are disabled until onSpecLoaded
                	// re-enables them, so no order goes out with an earlier specDetail.
                	popAddCartButton.setEnabled(false);
                	popBuyNowButton.setEnabled(false);
                	popAddCartButton.setBackgroundColor(ShopDetailActivity.this.getResources().getColor(R.color.btn_no_cart_color));
                	popBuyNowButton.setBackgroundColor(ShopDetailActivity.this.getResources().getColor(R.color.btn_no_cart_color));
                	String specUrl =  ProductApi.getProductUrl();
                	// Request code 3 routes the price and stock reply to onSpecLoaded.
                	postRequest(specUrl, buildSpecJsonParams(), 3);//请求附加属性并显示出来
                }  
            });    
            tagLayout.addView(tag, params);    
        }
	}
	/******************* end tag ***************************/

	/********************分享功能的实现start*******************/
    public void share(SHARE_MEDIA platform){

	// A non-cancelable loading dialog is handed to the share library through Config.dialog.
	Dialog keepDialog = new LoadingDialog(this,
			0);

	keepDialog.setCancelable(false);

	keepDialog.setCanceledOnTouchOutside(false);

	Config.dialog = keepDialog;
        // Shares the goods name as text, a product link built from goodsId, and the main image on
        // the fixed host.
        new ShareAction(this).setPlatform(platform).withText(goodsName)
                .withTitle("示例商城")
                .withTargetUrl("http://www.shop.example/index.php?controller=site&action=products&id=" +goodsId )
                .withMedia(new UMImage(this,"http://www.shop.example/"+mainImageUrl))
                .setListenerList(shareListener)
                .share();
        // Only the share popup's buttons call this, so sharePopup has already been created.
        sharePopup.dismiss();
    }
	/**********   end share  *******************/
    
	@Override
	public void onStringResult(String jsonString , int requestCode) {
		super.onStringResult(jsonString, requestCode);
		// Dispatches by the request code given at send time: 1 detail, 2 cart count, 3 spec price,
		// 5 cancel favorite, 7 add favorite, 8 add to cart, 55 buy now.
		switch(requestCode){
			case 1://商品详情请求 
				onGoodsDetailLoaded(jsonString);
				break;
			case 2://获取购物车的数量
				updateCartBadge(jsonString);
				break;
			case 3://选中商品属性后请求价格
				onSpecLoaded(jsonString);
				break;
			case 5: //取消收藏
				DialogHelper.showToastFor("取消收藏成功", this, 700);
				collectIcon.setBackgroundResource(tabIcons[0]);
				dismissLoadingDialog();
				break;
			case 7://添加收藏
				// Saves the server's new favorite id, which cancelFavorite later sends.
				goodsDetail.favorite_id = JSON.parseObject(jsonString).getString("id");
				DialogHelper.showToastFor("收藏成功", this, 700);
				collectIcon.setBackgroundResource(tabIcons[1]);
				dismissLoadingDialog();
				break;
			case 8://加入购物车
				Toast.makeText(ShopDetailActivity.this, "加入购物车成功", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
				cartPopup.dismiss();
				// Refreshes the cart badge after a successful add.
				loadCartCount();
				break;  
			
			case 55://跳转commitOrder界面
				dismissLoadingDialog();
				// Opens the order screen before the chooser popup is closed.
				startCommitOrder(jsonString);	
				cartPopup.dismiss();
				break;
		}
	}


	private void startCommitOrder(String jsonString){
		BuyOneEntity buyOneEntity = JSON.parseObject(jsonString,BuyOneEntity.class);
		// Passes the parsed entity, the promotion fields when the goods has a promotion, and
		// from=2 to CommitOrderActivity.
		if(buyOneEntity!=null){
			Intent intent = new Intent(ShopDetailActivity.this,CommitOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("buyEntity", buyOneEntity);
			if(goodsDetail.promotion!=null){
				bundle.putString("active_id",activeId);
				bundle.putString("promo", promo);
			}
			bundle.putInt("from", 2);
			intent.putExtras(bundle);
			startActivity(intent);
		}	
			
	}

	private void updateCartBadge(String jsonString) {
		CartAllEntity cartAllEntity = JSON.parseObject(jsonString,CartAllEntity.class);
		if(cartAllEntity!=null){

			// "0" hides the badge; a count above 99 shows "99+", so 120 shows "99+" and 5 shows
			// "5"; an unparsable reply hides it.
			if("0".equals(cartAllEntity.count)){
				cartBadgeText.setVisibility(View.GONE);
			}else{
				cartBadgeText.setVisibility(View.VISIBLE);
				if(Integer.parseInt(cartAllEntity.count)>99){
					cartBadgeText.setText("99+");
				}else{
					cartBadgeText.setText(cartAllEntity.count);
				}
				
			}
		}else{
			cartBadgeText.setVisibility(View.GONE);

		}
	}

	private void onSpecLoaded(String jsonString) {
		specDetail = JSON.parseObject(jsonString,ShopSpecEntity.class);
		// Price and stock now come from the chosen product; stock is joined with the goods unit,
		// e.g. "库存12件".
		popPriceText.setText("￥"+specDetail.sell_price);
		popStockText.setText("库存"+specDetail.store_nums+goodsDetail.unit);
		popAddCartButton.setEnabled(true);
		popAddCartButton.setBackgroundColor(ShopDetailActivity.this.getResources().getColor(R.color.bt_add_cart));
		popBuyNowButton.setEnabled(true);
		popBuyNowButton.setBackgroundColor(ShopDetailActivity.this.getResources().getColor(R.color.bt_buy));
	}

	private void onGoodsDetailLoaded(String jsonString) {
		goodsDetail = JSON.parseObject(jsonString,ShopDetailEntity.class);
		// A null parse only toasts; the page stays without content.
		if(goodsDetail == null){
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_LONG).show();
		}else{				
			bindGoodsDetail();					
		}
	}

	private void loadCartCount() {
		// Request code 2 routes the reply to updateCartBadge.
		String cartUrl = CartApi.getCart();
		HashMap<String, String> userParams = buildUserParams();
		postRequest(cartUrl, userParams, 2);
		
	}

	private HashMap<String, String> buildUserParams() {
		final HashMap<String, String> params = new HashMap<String,String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		return params;
	}

	public HashMap<String, String> buildGoodsParams() {
		final HashMap<String, String> params = new HashMap<String,String>();
		params.put("id", goodsId);
		// Promotion fields are sent only when both activeId and promo are non-empty.
		if(!StringUtil.isEmpty(activeId) && !StringUtil.isEmpty(promo)){
			params.put("active_id", activeId);
			params.put("promo", promo);		
		}
		
		return params;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
// Maps the looping position onto a photo index; with 3 photos, position 7 highlights dot 1.
int currentIndex = position% CollectionUtils.size(photoInfos);

        for (int j = 0; j < indicatorViews.length; j++){
            if(currentIndex == j){
                indicatorViews[currentIndex].setBackgroundResource(R.drawable.indicators_right_now);  
            }else {
            	indicatorViews[j].setBackgroundResource(R.drawable.indicators_default);
			}
            
        }
	}
	/**更新商品属性的显示
	 * 
	 */
	public void updateAttributeVisibility(){
		// The divider above the attributes shows only when the goods has attributes.
		if(CollectionUtils.isEmpty(goodsDetail.attribute)){
			specLine.setVisibility(View.GONE);
		}else{
			specLine.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onResume(){
		super.onResume();
		// Config is reloaded on every resume, so a login made in LoginActivity updates the isLogin
		// check in onClick and the keys sent in requests.
		config = PreferenceStore.loadConfig(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showPopAnimation(){
		// setFillAfter keeps the dimmed background in place after the fade-in ends.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_in_bg);
		animation.setFillAfter(true);
		popBackground.startAnimation(animation);
		popBackground.setVisibility(View.VISIBLE);
	}

	/*************************初始化分享的View**********/
	public void showSharePopup(){
		// Built on first use only, then reused; it shares onDismiss with the cart popup for the
		// background fade.
		if(sharePopup == null){
			sharePopup = new PopupWindow(ShopDetailActivity.this);
			sharePopup.setOnDismissListener(this);
			sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
			View  shareView = getLayoutInflater().inflate(
					R.layout.pop_share, null);
			//微信
			shareWeixinLayout = (RelativeLayout) shareView.findViewById(R.id.share_weixin);
			
			//朋友圈
			shareMomentsLayout = (RelativeLayout) shareView.findViewById(R.id.share_weixin_friand);

			//qq空间
			shareQzoneLayout = (RelativeLayout)shareView.findViewById(R.id.share_qqzone);

			//新浪微博
			shareSinaLayout = (RelativeLayout)shareView.findViewById(R.id.share_sina);
			
			
			//微信点击事件
			shareWeixinLayout.setOnClickListener(this);
			//朋友圈
			shareMomentsLayout.setOnClickListener(this);
			//qq空间
			shareQzoneLayout.setOnClickListener(this);
			//新浪微博
			shareSinaLayout.setOnClickListener(this);
			sharePopup.setWidth(LayoutParams.MATCH_PARENT);
			sharePopup.setHeight(LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			sharePopup.setBackgroundDrawable(dw);
			sharePopup.setFocusable(true);
			sharePopup.setOutsideTouchable(true);
			sharePopup.setAnimationStyle(R.style.Animation_pop);
			sharePopup.setContentView(shareView);
		}

		// Anchored to the bottom of the root view, like the cart popup.
		sharePopup.showAtLocation(rootView,Gravity.BOTTOM,0,0);
		showPopAnimation();
	}
	
	/**
	 * Shows a toast for each share outcome; failures also print the stack trace.
	 */
	private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShopDetailActivity.this," 分享成功",  Toast.LENGTH_SHORT).show();
           
        }
        /**
         * 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShopDetailActivity.this, platform+" 分享失败",  Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
        /**
         * 分享取消的回调
         * @param platform 平台类型
         */         
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShopDetailActivity.this, platform + " 分享取消",  Toast.LENGTH_SHORT).show();
            
        }
     };
	

	
	
	@Override
	public void onDismiss() {
		// Runs when either popup closes; fill-after keeps the background in its faded-out state.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_out_bg);
		animation.setFillAfter(true);
		popBackground.startAnimation(animation);
		
	}
	
	@Override
	public void onClick(View v) {
		// A user who is not logged in is sent to LoginActivity, and the tapped action is not
		// carried out.
		if(!this.config.isLogin){
		    startActivityForResult(new Intent(this, LoginActivity.class),1);
		}else{
			switch(v.getId()){
			case R.id.tab_1:
				showLoadingDialog();
				if(notFavorite){
					addFavorite();
				}else{
					cancelFavorite();					
				}
				// The toggle happens before the server answers; onFieldErrors turns it back when
				// the request fails.
				notFavorite = notFavorite ? false:true;
				break;
			case R.id.tab_2:
				startActivity(new Intent(this, CartActivity.class));
				break;
			case R.id.btn_cart:
				if(goodsDetail!=null){
					updateAttributeVisibility();//更新商品属性的显示
					cartPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);//加入购物车
					showPopAnimation();
				}else{
					Toast.makeText(this, "加入购物车失败", Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.btn_buynow:
				if(goodsDetail!=null){
					updateAttributeVisibility();//更新商品属性的显示
					cartPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
					showPopAnimation();
					
				}else{
					Toast.makeText(this, "立即购买失败", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rl_chosenGoodClass:
				if(goodsDetail!=null){
					updateAttributeVisibility();//更新商品属性的显示
					cartPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
					showPopAnimation();
				}
				
				break;
			case R.id.close_chose:
				cartPopup.dismiss();
				break;
			case R.id.ll_chose_address:
				startActivityForResult(new Intent(this, AddressManageActivity.class),0);//跳转地址管理界面，进行收件人信息填写
				break;
			case R.id.chose_cartMinus:
				// Quantity and its text change together, so the request builders can read either
				// one.
				if(quantity>1){
					quantity--;
					popCartNumText.setText(String.valueOf(quantity));//挑选商品的时候将商品数量减1
				}				
				break;
			case R.id.chose_cartPlus:
				quantity++;
				popCartNumText.setText(String.valueOf(quantity));//选购商品的时候将商品数量加1
				break;
			case R.id.pop_btn_cart://添加至购物车按钮
				// Flash-sale goods always take the buy-now path, even from the cart button.
				if(!StringUtil.isEmpty(panicFlag)){//该商品是秒杀商品
					pendingAction = "buyNow";
					checkSpecAndProceed();
				}else if(CollectionUtils.isEmpty(goodsDetail.spec_array)){//该商品没有不同规格
					addToCart();
				}else{//商品有不同规格
					pendingAction = "addCart";
					checkSpecAndProceed();
				}
				
				break;
			case R.id.pop_btn_buynow://购买
				pendingAction = "buyNow";
				checkSpecAndProceed();
				
				break;
			case R.id.share_weixin:
				// Each share button maps to its fixed index in shareMedias.
				share(shareMedias[0]);
				
				break;
			case R.id.share_qqzone:
				share(shareMedias[1]);
				
				break;
			case R.id.share_weixin_friand:
				share(shareMedias[2]);
				
				break;
			case R.id.share_sina:
				share(shareMedias[3]);
				
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onPictureClick(String pictureUrl) {
		
	}



}
