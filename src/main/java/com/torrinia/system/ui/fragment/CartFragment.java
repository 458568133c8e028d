/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh list, with recommended products
 * appended below it, plus a second list used for bulk delete and move-to-favourites. loadFirstPage
 * posts for the cart (request 2) and loadNextPage fetches a page of recommendations (request 1).
 * Every answer comes back by request id through onDataResponse, onDataResponseWithCode or their
 * field-error counterparts, which then update the shared state. That state is cartItems,
 * displayList (cart rows followed by all recommendations), sellerGroups keyed by seller_id, and
 * the checkbox maps held in the two adapters. Bulk actions count answers in processedCount against
 * selectedCount and install pendingCartList as the new cart once the two counts match.
 */
package com.torrinia.system.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.R;
import com.torrinia.system.adapter.CartAdapter;
import com.torrinia.system.adapter.CartListAdapter;
import com.torrinia.system.api.CartApi;
import com.torrinia.system.api.CheckoutApi;
import com.torrinia.system.api.FavoriteApi;
import com.torrinia.system.api.ProductListApi;
import com.torrinia.system.entity.BuyOneEntity;
import com.torrinia.system.entity.CartAllEntity;
import com.torrinia.system.entity.CartEntity;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.entity.ShopEntity;
import com.torrinia.system.ui.activity.CartActivity;
import com.torrinia.system.ui.activity.CommitOrderActivity;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.PreciseMath;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the load-more base with a ListView of CartEntity rows and implements the click, scroll
 * and adapter callback interfaces itself, so every UI event is routed back into this fragment.
 */
public class CartFragment extends AbsLoadMoreFragment<ListView,CartEntity> implements 
  View.OnClickListener, AbsListView.OnScrollListener, CartAdapter.CartChangeListener, CartAdapter.CartItemListener, CartListAdapter.CheckListener{

	private View rootView;
	/**无购物车数据时的ui*/
	private View emptyCartView;///显示空的购物车
	private TextView noCartText;///再去逛逛
	private View bottomBar;
	
	/**购物车有数据时候的ui*/
	private View normalCartView;
	private PullToRefreshListView pullListView;
	private CheckBox allCheckBox;
	private TextView orderButton; ///订单
	private TextView totalPriceText;///合计
	private View bottomLine;
	private TextView toastMsgView;
	
	/**编辑购物车时候的ui*/
	private View editCartView;
	private CheckBox allEditCheckBox;///全选
	private TextView deleteButton;///删除
	private ListView editListView;
	
	/**购物车收藏部分*/
	private View collectTab;
	private ImageView collectImage;
	private TextView collectText;

	private String cartParam; ////参数不为空时显示返回按钮
	/**购物车商品列表*/
	private List<CartEntity> cartItems=new ArrayList<CartEntity>();//已添加的购物车列表
	/**
	 * Adapter callbacks pass positions into this list: cart rows fill indexes
	 * 0..cartItems.size()-1 and recommendations follow, so with 3 cart items and 2
	 * recommendations, position 4 is the second recommendation.
	 */
	private List<CartEntity> displayList=new ArrayList<CartEntity>(); ///在列表中展示的列表
	private List<CartEntity> recommendList=new ArrayList<CartEntity>();//推荐列表
	/**
	 * Accumulates every loaded recommendation page, while recommendList holds only the latest
	 * page; cart reloads rebuild displayList from this list.
	 */
	private List<CartEntity> allRecommendList=new ArrayList<CartEntity>();//所有加载的推荐列表
	/**
	 * Raw recommendation entries in the same order as allRecommendList, so a recommendation row's
	 * offset past the cart rows indexes into it.
	 */
	private List<ShopEntity> shopList = new ArrayList<ShopEntity>();

	//购物车合计价格
	private double totalPrice=0;
	//购物车选中的商品数量
	private int totalCount=0;
	//为true时点击进入编辑状态
	private boolean  isEditMode=true;
	
	/**商店名称和商品列表的映射*/
	private Map<String, List<CartEntity>> sellerGroups = new HashMap<String, List<CartEntity>>();

	/**编辑相关*/
	private CartListAdapter editAdapter;	//编辑购物车的adapter
	/**
	 * Number of server answers the current bulk action expects: one per selected item, or the
	 * whole cart size when select-all was ticked.
	 */
	private int selectedCount;
	/**
	 * Answers counted so far in the current bulk action; refreshIfDone and onCollectDone act only
	 * when it reaches selectedCount.
	 */
	private int processedCount;
	/**
	 * Indexes into cartItems captured when the batch started; they stay valid until refreshIfDone
	 * replaces cartItems.
	 */
	private List<Integer> selectedPositions;
	private boolean isDeleting;
	private boolean  isCollecting;
	/**
	 * Working copy of cartItems that removals edit; it becomes cartItems once every answer has
	 * arrived.
	 */
	private List<CartEntity> pendingCartList;

	//加入购物车提示动画
	public AlphaAnimation fadeAnimation = null;
	/**
	 * Set by a successful add-to-cart and cleared once the banner is shown; if the list is not at
	 * the top, onScroll keeps retrying showAddToast.
	 */
	public boolean pendingToast = false;
	public boolean isAtTop = true;
	/**
	 * Cleared while the checkout request (55) is in flight and restored on success or field error,
	 * so repeated taps send only one checkout.
	 */
	public boolean canOrder = true;

	/**
	 * Builds the checkout body as a JSON array with one {goods_id, type} object per checked item.
	 * An item with product_id "0" sends its goods_id as type "goods", and any other item sends
	 * product_id as type "product". For example, goods_id "15" with product_id "0" gives
	 * {"goods_id":"15","type":"goods"}. Items whose goods_id was given a "-product" suffix by
	 * loadCart always take the product branch.
	 */
	private Map<String, String> buildGoodsListParams(ArrayList<CartEntity> checkedEntities) {
    Map<String,String> params=new HashMap<String,String>();
    params.put("ukey",config.ukey);
    params.put("pwkey",config.pwkey);
    
    JSONArray goods_list=new JSONArray();

    for(int i=0;i<checkedEntities.size();i++){
    	JSONObject good=new JSONObject();
    	if("0".equals(checkedEntities.get(i).product_id)){
    		good.put("goods_id",checkedEntities.get(i).goods_id);
    		good.put("type","goods");
    	}else{
    		good.put("goods_id",checkedEntities.get(i).product_id);
    		good.put("type","product");
    	}
    	goods_list.add(good);
    }

		params.put("goods_list",goods_list.toJSONString());

		return params;
	}

	/**
	 * The base class drives refresh completion and paging through the view returned here.
	 */
	@Override
	protected  PullToRefreshAdapterViewBase<ListView> getPullToRefreshView() {
		return pullListView;
	}

	@Override
	public void onClick(View v) {
		if(getActivity()==null){
			return;
		}
		switch (v.getId()) {
    case R.id.tv_order: //订单
			// Ignores the tap while an earlier checkout is still waiting for its answer.
			if(canOrder){
				checkout();
			}
			break;
		case R.id.tv_no_cart: //再去逛逛
			// Inside CartActivity the "shop more" link closes that activity; otherwise the host is
			// cast to MainActivity and switched to tab 0.
			if(getActivity() instanceof CartActivity){
				getActivity().finish();
				break;
			}
			((MainActivity)getActivity()).selectTab(0);
			((MainActivity)getActivity()).currentTab=0;
			break;
		case R.id.tv_delete_edit: //删除
			if(isDeleting){
				Toast.makeText(getActivity(), "正在删除购物车商品,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isCollecting){
				Toast.makeText(getActivity(), "正在收藏购物车商品,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			batchAction(true);
			break;
		case R.id.tab_collect: //移入收藏
			if(isDeleting){
				Toast.makeText(getActivity(), "正在删除购物车商品,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isCollecting){
				Toast.makeText(getActivity(), "正在收藏购物车商品,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			batchAction(false);
			break;
		case R.id.btn_top_message:
			// The first tap calls switchEditMode(true) to show the edit list and relabels the
			// button "完成"; the next tap returns to the normal list. Leaving edit mode is refused
			// while a delete is running.
			if(isEditMode){
				switchEditMode(isEditMode);
				editText.setText("完成");
				isEditMode=false;
			}else{
				if(isDeleting){
					Toast.makeText(getActivity(), "正在删除购物车商品", Toast.LENGTH_SHORT).show();
					return;
				}
				switchEditMode(isEditMode);
				editText.setText("编辑");
				isEditMode=true;
			}
			break;
		default:
			break;
		}
	}
	/**在删除和移入收藏前，校验局部数据*/
	private void batchAction(boolean deleteFlag){
		// Set until the batch's last answer, so a second tap is refused meanwhile.
		if(deleteFlag){
			isDeleting=true;
		}else{
			isCollecting=true;
		}
		// Resets the answer count so that a previous batch's responses do not count toward this
		// one.
		processedCount = 0;
		// Working on a copy keeps cartItems and the positions taken from it stable while answers
		// arrive one by one.
		pendingCartList=new ArrayList<CartEntity>(cartItems);//复制列表
		
		 // With an empty cart there is nothing to act on, so the busy flag set just above is
		 // cleared again before returning.
		 if(CollectionUtils.isEmpty(pendingCartList)&&getActivity()!=null){
			 if(deleteFlag){
				 Toast.makeText(getActivity(), "请选择需要删除的购物车商品", Toast.LENGTH_SHORT).show();
				 isDeleting=false;
			 }else{
				 Toast.makeText(getActivity(), "请选择需要移入收藏的购物车商品", Toast.LENGTH_SHORT).show();
				 isCollecting=false;
			 }
			 return;
		 }

		// When select-all is ticked, delete sends one clear-cart request (6), but collect sends
		// one favourite request (7) per item. For example, 4 items give 4 requests, and the batch
		// finishes at the 4th answer.
		if(allEditCheckBox.isChecked()) {
			showLoading();
			selectedCount = cartItems.size();
			if (deleteFlag) {
				requestClearCart();
			} else {
				for (int i = 0; i < cartItems.size(); i++) {
					requestCollectItem(i);
				}
			}
		}else{
			// Otherwise, only the items ticked in the edit adapter's map are gathered, together
			// with their cartItems positions.
			selectedCount = 0;
			selectedPositions = new ArrayList<Integer>();
			for (int i = 0; i < cartItems.size(); i++) {
				if (editAdapter.checkedItems.get(cartItems.get(i).goods_id)) {
					selectedCount++;
					selectedPositions.add(i);
				}
			}
			// With nothing ticked, the busy flag is cleared and no loading indicator is shown.
			if (selectedCount == 0) {
				if (getActivity() != null) {
					if (deleteFlag) {
						Toast.makeText(getActivity(), "请选择需要删除的购物车商品", Toast.LENGTH_SHORT).show();
						isDeleting = false;
					} else {
						Toast.makeText(getActivity(), "请选择需要移入收藏的购物车商品", Toast.LENGTH_SHORT).show();
						isCollecting = false;
					}
				}
				return;
			}
			showLoading();
			if (deleteFlag) {
				// A partial delete is a single POST (request 9); its success removes every
				// selected position locally.
				requestDelete(selectedPositions);
			} else {
				for (int i = 0; i < selectedPositions.size(); i++) {
					requestCollectItem(selectedPositions.get(i));
				}
			}
		}
	}
	/**删除整个购物车*/
	private void requestClearCart() {
		String url = CartApi.getClearCartUrl(config.ukey,config.pwkey);
		requestGet(url, 6);
	}
	/**提交多个到后台*/
	private void requestDelete(List<Integer> selectedPositions) {
		Map<String,String> params = buildSelectedParams(selectedPositions);
		requestPost(CartApi.getRemoveCartListUrl(), params, 9);
	}
	/**json串加入到params中**/
	private HashMap<String,String> buildSelectedParams(List<Integer> selectedPositions) {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		JSONArray goods_list = new JSONArray();
		for (int i = 0; i < selectedPositions.size(); i++) {
			CartEntity tempEntity = new CartEntity();
			if(cartItems!=null&&i<cartItems.size()){
				tempEntity = cartItems.get(selectedPositions.get(i));
			}
			JSONObject good = new JSONObject();
			if("0".equals(tempEntity.product_id)){
				good.put("goods_id", tempEntity.goods_id);
				good.put("type", "goods");
			}else{
				good.put("goods_id",tempEntity.product_id);
				good.put("type", "product");
			}
			goods_list.add(good);
		}	
		params.put("goods_list", goods_list.toJSONString());
		return params;
	}
	 
	/**单个商品移入收藏*/
	private void requestCollectItem(int pos) {
		Map<String,String> params = buildItemParams(pos);
		requestPostWithCode(FavoriteApi.getFavoriteAddUrl(), params, 7, pos);
	}
	/**
	 * Sends only the item's goods_id, which for product variants already carries the "-product"
	 * suffix added by loadCart.
	 */
	private HashMap<String,String> buildItemParams(int pos) {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		CartEntity cart=new CartEntity();
		if(cartItems!=null&&pos<cartItems.size()){
			cart = cartItems.get(pos);
		}
		params.put("goods_id", cart.goods_id);
		return params;
	}
	//加入购物车成功
	private void onAddCartSuccess() {
		if (getActivity() != null) {
			pendingToast = true; //出 加入购物车成功提示标识
			Toast.makeText(getActivity(),"加入购物车成功", Toast.LENGTH_SHORT).show();
		}
		showAddToast();
	}
	
	//编辑过程中移除本地商品
	private void removeLocalItem(int pos) {
			if(cartItems!=null&&cartItems.size()>pos){
        		processedCount+=1;
        		CartEntity cartEntity = cartItems.get(pos);
        		// If the removed entry started a seller block, the entry after it in
        		// pendingCartList inherits isFirstStore.
        		if(cartEntity.isFirstStore&&pendingCartList.indexOf(cartEntity)+1<pendingCartList.size()){
        			pendingCartList.get(pendingCartList.indexOf(cartEntity)+1).isFirstStore=true;
        		}
        		pendingCartList.remove(cartEntity);
        		adapter.checkStates.remove(cartEntity.goods_id);
        		editAdapter.checkedItems.remove(cartEntity.goods_id);
        		// When the item is its seller's last one, the seller's checkbox entries and its
        		// group are dropped as well; otherwise it is only removed from the group.
        		if(!CollectionUtils.isEmpty(sellerGroups.get(cartEntity.seller_id))){
        		  if(sellerGroups.get(cartEntity.seller_id).size()==1){
        			adapter.selectStates.remove(cartEntity.seller_id);
        			editAdapter.checkedShops.remove(cartEntity.seller_id);
        		  	sellerGroups.remove(cartEntity.seller_id);
        		  }else{
        			  sellerGroups.get(cartEntity.seller_id).remove(cartEntity);
        		  }
        		}
        		refreshIfDone();
			}
	}
	//编辑mode提交完成后执行刷新操作
	private void refreshIfDone() {
		if(processedCount == selectedCount){
			///刷新列表
    		displayList=new ArrayList<CartEntity>();
    		cartItems = null;
    		cartItems = pendingCartList;
    		if(getActivity()!=null){
      		displayList.addAll(cartItems);
      		displayList.addAll(allRecommendList);
      		
      		onDataReloaded( displayList, System.currentTimeMillis(), true);
  				editAdapter.setItems(cartItems);
  				editAdapter.notifyDataSetChanged();
  				// A null check state makes onItemChecked recompute the totals and select-all box
  				// without changing any item.
  				onItemChecked(0, null);
			}
    		isDeleting = false;
		}
	}
	
	//整个购物车
	private void loadCart(String json) {
		CartAllEntity goods = JSON.parseObject(json, CartAllEntity.class);
		if(goods==null||"0".equals(goods.count)){//购物车为空
			showEmptyState(true);
			getPullToRefreshView().onRefreshComplete();
			if(!CollectionUtils.isEmpty(dataList)&&!CollectionUtils.isEmpty(cartItems)&&adapter!=null){
					dataList.removeAll(cartItems);
					displayList.removeAll(cartItems);
					adapter.notifyDataSetChanged();
			}
			return;
		}else{
		  showEmptyState(false);
			cartItems=new ArrayList<CartEntity>();
			displayList=new ArrayList<CartEntity>();
			sellerGroups=new HashMap<String,List<CartEntity>>();
			// The parsed list itself becomes cartItems, replacing the empty list created above.
			cartItems = goods.goodsList;
			for(int i=0;i<cartItems.size();i++){
				CartEntity goodsEntity = cartItems.get(i);
				goodsEntity.cart_type=1;
				if(sellerGroups.containsKey(goodsEntity.seller_id)){
					List<CartEntity> templist = sellerGroups.get(goodsEntity.seller_id);
					templist.add(goodsEntity);
				}else{
					// The first item seen for each seller_id is flagged isFirstStore; the items
					// keep the server's order.
					goodsEntity.isFirstStore = true;
					List<CartEntity> templist = new ArrayList<CartEntity>();
					templist.add(goodsEntity);
					sellerGroups.put(goodsEntity.seller_id, templist);
				}
			}
			
			for(int i=0;i<cartItems.size();i++){
				CartEntity entity = cartItems.get(i);
				// Variant items get a composite key, for example goods_id "12" with product_id
				// "34" becomes "12-34". This keeps variants of one goods apart in the checkbox
				// maps. Grouping by seller_id has already happened and does not depend on this
				// key.
				if (!"0".equals(entity.product_id) &&!StringUtil.isEmpty(entity.product_id)) {
					entity.goods_id = entity.goods_id +"-"+entity.product_id;
				}
				// Every item and seller needs an entry in these maps, because the checks elsewhere
				// unbox the Boolean values they read from them.
				adapter.checkStates.put(entity.goods_id,false);
				adapter.selectStates.put(entity.seller_id,false);
				
				editAdapter.checkedItems.put(entity.goods_id,false);
				editAdapter.checkedShops.put(entity.seller_id,false);
			}
			displayList.addAll(cartItems);
			displayList.addAll(allRecommendList);
			onDataReloaded( displayList, System.currentTimeMillis(), true);
			editAdapter.setItems(cartItems);
			editAdapter.notifyDataSetChanged();
			onItemChecked(0, null);
		}	
	}

	//编辑商品,加入收藏提交请求之后onDataResponseWithCode执行
	private void onCollectDone(int pos) {
		processedCount+=1;
  	if(processedCount == selectedCount&&getActivity()!=null){
  		isCollecting = false;
  		Toast.makeText(getActivity(), "购物车商品收藏成功", Toast.LENGTH_SHORT).show();
  	}
	}

	/**
	 * Toggles the empty-cart panel against the top button, bottom bar and divider.
	 */
	private void showEmptyState(boolean empty) {
		if (empty) {
			emptyCartView.setVisibility(View.VISIBLE);
      topMessageButton.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		} else {
			emptyCartView.setVisibility(View.GONE);
      topMessageButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE); 
		}
	}
	//全选之后的商品相关
	private void updateGroupChecked(int position, boolean isChecked, List<CartEntity> group_list) {
		if (CollectionUtils.isEmpty(group_list)) {
			return;
		}
		if (isChecked) {// 选中
			for (int j = 0; j < group_list.size(); j++) {
				adapter.checkStates.put(group_list.get(j).goods_id, true);
				adapter.selectStates.put(group_list.get(j).seller_id, true);
			}
			adapter.notifyDataSetChanged();
		} else {// 取消选定
			int number = 0;
			for (int j = 0; j < group_list.size(); j++) {
				if (adapter.checkStates.get(group_list.get(j).goods_id)) {
					number++;
				}
			}
			if (number == group_list.size()) {
				for (int j = 0; j < group_list.size(); j++) {
					adapter.checkStates.put(group_list.get(j).goods_id, false);
					adapter.selectStates.put(group_list.get(j).seller_id, false);
				}
				adapter.notifyDataSetChanged();
			}
		}
		totalPrice = 0;
		totalCount = 0;
		for (int i = 0; i < cartItems.size(); i++) {
			// 是否选中
			if (adapter.checkStates.get(cartItems.get(i).goods_id)) {
				CartEntity tempGoods = cartItems.get(i);
				totalCount += StringUtil.toInt(tempGoods.count);
				// Each ticked item adds count × sell_price to the total, through PreciseMath:
				// count "2" at "9.9" adds 19.8.
				totalPrice=PreciseMath.add2(totalPrice,
						PreciseMath.multiply2(Double.valueOf(tempGoods.count), Double.valueOf(tempGoods.sell_price)));
			}
		}
		totalPriceText.setText("合计：￥" + totalPrice);
		orderButton.setText("去结算(" + totalCount + ")");
	}
	
	//购物车编辑mode时候,全选商品相关
	private void updateGroupEditChecked(int position,boolean isChecked,List<CartEntity> group_list){
		if(CollectionUtils.isEmpty(group_list)){
			return;
		}
		if(isChecked){
			//全部选中
			for(int i=0;i<group_list.size();i++){
				editAdapter.checkedItems.put(group_list.get(i).goods_id, true);
				editAdapter.checkedShops.put(group_list.get(i).seller_id, true);
			}
			editAdapter.notifyDataSetChanged();
		}else{
			//取消全选中
			int flag=0;
			for(int i=0;i<group_list.size();i++){
				if(editAdapter.checkedItems.get(group_list.get(i).goods_id)){
					flag++;
				}
			}
			if(flag==group_list.size()){
				for(int i=0;i<group_list.size();i++){
					editAdapter.checkedItems.put(group_list.get(i).goods_id, false);
					editAdapter.checkedShops.put(group_list.get(i).seller_id, false);
				}
				editAdapter.notifyDataSetChanged();
			}
		}
	}
	//切换编辑模式
	private void switchEditMode(boolean flag) {
		if (flag) {
			normalCartView.setVisibility(View.GONE);
			editCartView.setVisibility(View.VISIBLE);
			editAdapter.notifyDataSetChanged();
		} else {
			normalCartView.setVisibility(View.VISIBLE);
			editCartView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			showEmptyState(CollectionUtils.isEmpty(cartItems));
		}
	}
	
	//点击进入校验条目选中情况
	private void updateSellerCheck(int pos) {
		if(cartItems==null||cartItems.size()<=pos){
			return;
		}
		CartEntity goodsEntity = cartItems.get(pos);
		List<CartEntity> group_list = sellerGroups.get(goodsEntity.seller_id);
		if(CollectionUtils.isEmpty(group_list)){
			return;
		}
		int count = 0;
		for (int j = 0; j < group_list.size(); j++) {
			if (adapter.checkStates.get(group_list.get(j).goods_id)) {
				count++;
			}
		}
		if (count == group_list.size()) {
			adapter.selectStates.put(goodsEntity.seller_id, true);
		} else {
		  adapter.selectStates.put(goodsEntity.seller_id, false);
		}
		adapter.notifyDataSetChanged();
	}
	//编辑状态  点击进入校验条目选中情况
	private void updateEditSellerCheck(int pos) {
		if(cartItems==null||cartItems.size()<=pos){
			return;
		}
		CartEntity goodsEntity = cartItems.get(pos);
		List<CartEntity> group_list = sellerGroups.get(goodsEntity.seller_id);
		if(CollectionUtils.isEmpty(group_list)){
			return;
		}
		int count = 0;
		for (int j = 0; j < group_list.size(); j++) {
			if (editAdapter.checkedItems.get(group_list.get(j).goods_id)) {
				count++;
			}
		}
		if (count == group_list.size()) {
			editAdapter.checkedShops.put(goodsEntity.seller_id, true);
		} else {
			editAdapter.checkedShops.put(goodsEntity.seller_id, false);
		}
		editAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Shows the banner only when a success is pending, the list is at the top and no banner is
	 * already showing. The reused animation waits 1000 ms, then fades from opaque to transparent
	 * over 2000 ms, and hides the view at the end.
	 */
	private void showAddToast(){
		if(pendingToast&&isAtTop&&toastMsgView.getVisibility()==View.GONE){
			if(fadeAnimation==null){
				fadeAnimation=new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(2000);
				fadeAnimation.setStartOffset(1000);
			}
			toastMsgView.setAnimation(fadeAnimation);
			fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					toastMsgView.setVisibility(View.GONE);
				}
			});
			toastMsgView.setVisibility(View.VISIBLE);
			fadeAnimation.start();
			pendingToast=false;
		}
	}
	//推荐列表
	private void loadRecommend(String json) {
		List<ShopEntity> tempList = JSON.parseArray(json, ShopEntity.class);
		// shopList grows in step with the recommendation entries, so buildCountParams can reach a
		// recommended item's products by offset. An empty reply parses to null and adds nothing.
		if(tempList!=null){
			shopList.addAll(tempList);
		}
		recommendList = new ArrayList<CartEntity>();
		if(!CollectionUtils.isEmpty(tempList)) {
			for (int i = 0; i < tempList.size(); i++) {
				ShopEntity shopEntity = tempList.get(i);
				CartEntity cartEntity = new CartEntity();
				cartEntity.name=shopEntity.name;
				cartEntity.goods_id = shopEntity.id;
				cartEntity.img = shopEntity.img;
				cartEntity.sell_price = shopEntity.sell_price;
				cartEntity.count = "0";
				recommendList.add(cartEntity);
			}
		}
		displayList.addAll(recommendList);
		allRecommendList.addAll(recommendList);
		onDataReloaded(recommendList,
				System.currentTimeMillis(),
				false);
	}

	//去结算
	private void checkout() {
		ArrayList<CartEntity> checkedEntities = new ArrayList<CartEntity>();
		for(int i=0;i<cartItems.size();i++){
			if(adapter.checkStates.get(cartItems.get(i).goods_id)){
				checkedEntities.add(cartItems.get(i));
			}
		}
		if(CollectionUtils.isEmpty(checkedEntities)){
			Toast.makeText(getActivity(), "请选择结算商品", Toast.LENGTH_SHORT).show();
		}else{
			canOrder=false;
		    showLoading();
			Map<String,String> params = buildGoodsListParams(checkedEntities);
			requestPost(CheckoutApi.getCart2(), params, 55);
		}
	}
	/**
	 * Select-all listener; its own flag picks the edit maps or the normal maps, and the group is
	 * always the whole cartItems list.
	 */
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		private boolean isEditMode = true;

		public CheckChangeListener(boolean isEditMode) {
			this.isEditMode = isEditMode;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isEditMode){
				updateGroupEditChecked(0, isChecked, cartItems);
			}else{
				updateGroupChecked(0, isChecked, cartItems);
			}
		}
	}
	@Override
	public void onDataResponse(String json, int requestId) {
		super.onDataResponse(json, requestId);
		switch (requestId) {
			case 1:
				loadRecommend(json);
				break;
			case 2:
				loadCart(json);
				break;
			case 6:
				// Unticking select-all first fires its listener while the edit map entries still
				// exist; clearAll then empties the maps and shows the now-empty cart.
				allEditCheckBox.setChecked(false);
				clearAll();
				hideLoading();
				break;
			case 8:
				onAddCartSuccess();
				break;
			case 9:
				// Removes each selected position locally; refreshIfDone replaces the cart after
				// the last one.
				for (int i = 0; i < selectedPositions.size(); i++) {
					removeLocalItem(selectedPositions.get(i));
				}
				hideLoading();
				break;
			case 55:
				canOrder=true;
				openCommitOrder(json);
				hideLoading();
				break;
            default:
			break;
		}
	}

	/**
	 * Empties the working list, all checkbox maps and the seller groups. It then sets
	 * processedCount to selectedCount so that refreshIfDone installs the empty cart, leaving only
	 * recommendations on screen.
	 */
	private void clearAll() {
		pendingCartList.removeAll(pendingCartList);
		adapter.checkStates.clear();
		editAdapter.checkedItems.clear();
		adapter.selectStates.clear();
		editAdapter.checkedShops.clear();
		sellerGroups.clear();
		processedCount =selectedCount;
		refreshIfDone();
	}

	@Override
	public void onDataResponseWithCode(String json, int requestId, int pos) {
		super.onDataResponseWithCode(json, requestId, pos);
		switch (requestId) {
			case 3:
			case 4:
				changeItem(pos,true,true);
				break;
			case 7:
				onCollectDone(pos);
				hideLoading();
				break;
            default:
			break;
		}
		}
	@Override
	public void onFieldErrors(FieldErrors errors, int requestId) {
		super.onFieldErrors(errors, requestId);
		switch (requestId) {
			case 6:
			case 9:
				isDeleting = false;
				hideLoading();
				break;
			case 55:
				canOrder=true;
				hideLoading();
				break;
            default:
			break;
		}
	}

	@Override
	public void onFieldErrorsWithCode(FieldErrors errors, int requestId,
			int pos) {
		super.onFieldErrorsWithCode(errors, requestId, pos);
		switch (requestId) {
		case 3:
			changeItem(pos,false,true);
			break;
		case 4:
			changeItem(pos,false,false);
			break;
    case 5:
			finishDelete();
			break;
		case 7:
			isCollecting=false;
   		break;
		default:
			break;
		}
	}
	
	/**
	 * Counts a failed item as processed, so the batch can still reach selectedCount and refresh.
	 */
	private void finishDelete() {
		if(isDeleting){
			processedCount+=1;
      refreshIfDone();
		}
	}

	//勾选单个商品
	@Override
	public void onItemChecked(int pos, Boolean isChecked) {
		totalPrice = 0;
		totalCount = 0;
		if(isChecked!=null){//有传递 勾选状态
			if(pos<cartItems.size()){
				adapter.checkStates.put(cartItems.get(pos).goods_id, isChecked);
			}
		}
		//判断购物车是否全部选定
		int count = 0;
		for (int i = 0; i < cartItems.size(); i++) {
			if (adapter.checkStates.get(cartItems.get(i).goods_id)) {
				count++;
				CartEntity tempGoods = cartItems.get(i);
			  totalCount += StringUtil.toInt(tempGoods.count);
			 	totalPrice=PreciseMath.add2(totalPrice,PreciseMath.multiply2(Double.valueOf(tempGoods.count), Double.valueOf(tempGoods.sell_price)));
			}
		}
		if (count == cartItems.size()) {
			// 如果所有物品都被选定，全选也要被勾选
			allCheckBox.setChecked(true);
		} else {
			allCheckBox.setChecked(false);
		}
		//判断店铺是否选定
		updateSellerCheck(pos);
		totalPriceText.setText("合计：￥" + totalPrice);
		orderButton.setText("去结算(" + totalCount + ")");
		System.out.println("选择的位置--->" + pos);
	}

	//购物车编辑mode  勾选单个商品
	@Override
	public void onEditItemChecked(int pos, Boolean isChecked) {
		if(isChecked!=null){//有传递 勾选状态
			if(pos<cartItems.size()){
				editAdapter.checkedItems.put(cartItems.get(pos).goods_id, isChecked);
			}
		}
		//判断购物车是否全部选定
		int count = 0;
		for (int i = 0; i < cartItems.size(); i++) {
			if (editAdapter.checkedItems.get(cartItems.get(i).goods_id)) {
				count++;
			}
		}
		if (count == cartItems.size()) {
			allEditCheckBox.setChecked(true);
		} else {
			allEditCheckBox.setChecked(false);
		}
		//判断店铺是否选定
		updateEditSellerCheck(pos);
	}
	
	//勾选店铺 
	@Override
	public void onShopChecked(int pos, boolean isChecked) {
		if(cartItems==null||cartItems.size()<=pos){
			return;
		}
		CartEntity goodsEntity = cartItems.get(pos);
		List<CartEntity> group_list = sellerGroups.get(goodsEntity.seller_id);
		updateGroupChecked(pos, isChecked, group_list);
		
	}
	
	//编辑模式  勾选店铺
	@Override
	public void onEditShopChecked(int pos, boolean isChecked) {
		CartEntity goodsEntity = cartItems.get(pos);
		List<CartEntity> group_list = sellerGroups.get(goodsEntity.seller_id);
		updateGroupEditChecked(pos, isChecked, group_list);
	}
	
	//点击打开商品页
	@Override
	public void onItemOpen(int pos) {
 		if (getActivity() != null) {
			CartEntity tempEntity = displayList.get(pos);
			if(tempEntity!=null){
				Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
				intent.putExtra("goods_id", tempEntity.goods_id);
				startActivity(intent);		
			}
		}
	}

	//购物车中+号  -号
	@Override
	public void onQuantityChange(int pos, boolean isAdd) {
		showLoading();
		int requestId;
		if (isAdd) {
			requestId = 3;
		} else {
			requestId = 4;
		}
		String url = CartApi.getJoinCartUrl();
		Map<String, String> params = buildCountParams(pos, isAdd);
		requestPostWithCode(url, params, requestId, pos);
	}

	//构建添加购物车的参数
	private Map<String, String> buildCountParams(int pos, boolean isAdd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		CartEntity goodsEntity = new CartEntity();
		if(displayList!=null&&pos<displayList.size()){
			goodsEntity=displayList.get(pos);
		}
		int count = StringUtil.toInt(goodsEntity.count);
		if (isAdd) {//加购
			count += 1;
			goodsEntity.count = count + "";
			params.put("goods_num", "1");
		} else {//减购
			if(count>0){
				count -= 1;
				goodsEntity.count = count + "";
			}
			params.put("goods_num", "-1");
		}
		//加入购物车需传商品id和type
		if(pos>=cartItems.size()){//推荐列表
			int recommendIndex=pos-cartItems.size();
			if(!CollectionUtils.isEmpty(shopList.get(recommendIndex).product)){
				params.put("goods_id",shopList.get(recommendIndex).product.get(0).id);
				params.put("type","product");
			}else{
				params.put("goods_id",goodsEntity.goods_id);
				params.put("type","goods");
			}
		}else{
			if(!"0".equals(goodsEntity.product_id)){
				params.put("goods_id",goodsEntity.product_id);
				params.put("type","product");
			}else{
				params.put("goods_id",goodsEntity.goods_id);
				params.put("type","goods");
			}
		}
		return params;
	}
	
	/**
	 * After success, ticks the item and recomputes totals. After failure, reverses the local
	 * change: a failed add lowers the count if it is above 0, and a failed subtract raises it.
	 * Recommendation rows (pos ≥ cart size) are left unchanged.
	 */
	private void changeItem(int pos,boolean back,boolean isAdd) {
		hideLoading();
		if(CollectionUtils.isEmpty(cartItems)){
			return;
		}
		if(pos<cartItems.size()){
  		CartEntity goodsEntity = cartItems.get(pos);
  		if(back){
  			//选中该商品
  			adapter.checkStates.put(goodsEntity.goods_id, true);
  			onItemChecked(pos, true);
  		}else{
  			int count = StringUtil.toInt(goodsEntity.count);
				if (isAdd) {
					if(count>0){
						count=count-1;
						goodsEntity.count = count + "";
					}
				} else {
					count=count+1;
					goodsEntity.count=count+"";
				}
  		}
		}
	}

	//加入购物车
	@Override
	public void onAddToCart(int pos) {
		if(config.isLogin){
			String url = CartApi.getJoinCartUrl();
			Map<String, String> params = buildCountParams(pos, true);
			requestPost(url, params, 8);
		}else{
			if(getActivity()!=null){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
	}

	@Override
	protected void loadFirstPage() {
		if(config.isLogin){
			requestPost(CartApi.getCart(), buildBaseParams(), 2);
		}else{
			  getPullToRefreshView().onRefreshComplete();
			  if(getActivity()!=null){
			  	Toast.makeText(getActivity(), "未登录", Toast.LENGTH_SHORT).show();
			  }
			return;
		}
	}

	private HashMap<String, String> buildBaseParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		return params;
	}
	@Override
	protected void loadNextPage() {
		String page_index = "" + pager.getPage();
		String page_size = 10 + "";
		String tracefrom = "1";
		String wap = "";
		String sort_id = "";
		String sort_asc = "2";
		requestGet(ProductListApi.getProductListUrl(tracefrom, page_index, page_size, wap,
				sort_id, sort_asc, true), 1);
	}
	
	/**
	 * Wraps the checkout answer as a serializable "buyEntity" with "from" set to 1 and opens the
	 * order screen; a null parse opens nothing.
	 */
	private void openCommitOrder(String json) {
		if (getActivity() != null) {
			BuyOneEntity buyOneEntity=JSON.parseObject(json,BuyOneEntity.class);
			if(buyOneEntity!=null){
				Intent intent = new Intent(getActivity(), CommitOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("buyEntity",buyOneEntity);
				bundle.putInt("from",1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cart, container, false);
		if(getArguments()!=null){
			cartParam=getArguments().getString("cart");
		}
		initViews();
		bindListeners();
		initAdapters();
		return rootView;
	}

	/**
	 * Binds the inherited top bar on rootView first, then looks up the empty, normal and edit
	 * layouts and the favourite tab.
	 */
	private void initViews() {
		bindTopBarViews(rootView);
    showTitle("购物车");
    showEditMode();
    topSetLayout.setVisibility(View.GONE);
    ///购物车数据为空时候ui
    emptyCartView = rootView.findViewById(R.id.rl_no_cart);
  	noCartText = (TextView)rootView.findViewById(R.id.tv_no_cart);
  	///购物车过程中的ui
  	normalCartView = rootView.findViewById(R.id.rl_cart_complete);
  	pullListView =  (PullToRefreshListView)rootView.findViewById(R.id.cart_list);
  	allCheckBox =  (CheckBox)rootView.findViewById(R.id.allCheackCartID);
  	orderButton = (TextView)rootView.findViewById(R.id.tv_order);
  	totalPriceText = (TextView) rootView.findViewById(R.id.allPriceID);
  	bottomBar = rootView.findViewById(R.id.bottom);
  	bottomLine = rootView.findViewById(R.id.bottom_line);
  	toastMsgView = (TextView)rootView.findViewById(R.id.toast_msg);
  	
  	///购物车编辑过程中的ui
  	editCartView = rootView.findViewById(R.id.rl_cart_edit);
  	allEditCheckBox = (CheckBox)rootView.findViewById(R.id.allCheackCartID_edit);
  	deleteButton=(TextView)rootView.findViewById(R.id.tv_delete_edit);
  	editListView=(ListView)rootView.findViewById(R.id.cart_list_edit);
  	//收藏
    collectTab = rootView.findViewById(R.id.tab_collect); 
		collectText = (TextView)collectTab.findViewById(R.id.textview);
		collectImage = (ImageView)collectTab.findViewById(R.id.imageview);
    collectText.setText("加入收藏");
    collectImage.setImageResource(R.drawable.bg_cart_un_collect);
    
    // A non-empty "cart" argument shows the back button and keeps the settings area hidden.
    if(!StringUtil.isEmpty(cartParam)){//有传入参数时显示返回
    	goBackLayout.setVisibility(View.VISIBLE);
    	topSetLayout.setVisibility(View.GONE);
    }
	}

	/**
	 * The fragment itself is cast to the pull list's two-way refresh listener. The normal and edit
	 * select-all boxes get separate CheckChangeListener instances, one for each set of checkbox
	 * maps.
	 */
	private void bindListeners() {
		setClickListeners();
		noCartText.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		topMessageButton.setOnClickListener(this);
	  pullListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) this); //下拉刷新
  	pullListView.setScrollingWhileRefreshingEnabled(true); //设置边加载边滑动
  	allCheckBox.setOnCheckedChangeListener(new CheckChangeListener(false));
  	deleteButton.setOnClickListener(this);
  	allEditCheckBox.setOnCheckedChangeListener(new CheckChangeListener(true));
  	collectTab.setOnClickListener(this);
  	pullListView.setOnScrollListener(this);
	}
	
	/**
	 * Both adapters start with no items and are filled later by loadCart and refreshIfDone;
	 * nothing is created while the fragment is detached.
	 */
	private void initAdapters() {
		/******************购物车列表*******************/
		//初始化adapter
		if(getActivity()!=null){
			adapter = new CartAdapter(null, getActivity());
			pullListView.getRefreshableView().setAdapter(adapter);//设置adapter
			((CartAdapter)adapter).setChangeListener(this);
			((CartAdapter)adapter).setItemListener(this);
	
			editAdapter=new CartListAdapter(getActivity(), null);
  		editListView.setAdapter(editAdapter);
    	editAdapter.setListener(this);	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity()==null||!(getActivity() instanceof CartActivity)&&((MainActivity)getActivity()).currentTab!=2){
			return;
		}
		config=PreferenceStore.loadConfig(getActivity());
		if(config.isLogin){
			loadFirstPage();
		}
		if(CollectionUtils.isEmpty(recommendList)){
			getPullToRefreshView().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadNextPage();
				}
			}, 2000);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	/**
	 * The list counts as at the top only while row 0 is the first visible row; each scroll
	 * callback retries a pending add-to-cart banner.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			if(firstVisibleItem==0){
				isAtTop=true;
			}else{
				isAtTop=false;
			}
			showAddToast();
	}
}
