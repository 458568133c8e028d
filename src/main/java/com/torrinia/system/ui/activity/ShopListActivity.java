/*
 * Product list screen with three sort tabs (comprehensive, sales and price), each backed by a
 * ShopGridListFragment in the tabcontent container. onCreate reads the category id, keyword and
 * app key extras, builds the views and tab labels, then opens the sales tab. Every tab switch goes
 * through selectTab, which resets all tab styles, hides each existing list, replaces the chosen
 * tab's fragment with a new one carrying the filters and sort order, and commits everything in one
 * transaction. currentTab records the open tab so onClick can skip reselecting it, except for the
 * price tab.
 */
package com.torrinia.system.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.ui.fragment.ShopGridListFragment;

/**
 * 商品列表页
 */
public class ShopListActivity extends BaseActivity implements View.OnClickListener {

	private String gcId, keyword, appKey;// 不同筛选条件
	
	private View comprehensiveTab;// 综合
	private View salesTab;// 销量
	private View priceTab;// 价格
	
	private View upDownLayout;//升降选项布局
	private TextView comprehensiveText;//综合文字
	private TextView salesText;//销量文字
	private TextView priceText;//价格文字
	private ImageView comprehensiveIcon;//综合图标（升降状态）
	private ImageView priceUpIcon;//价格上图标
	private ImageView priceDownIcon;//价格下图标
	
	private FragmentManager fragmentManager;// Fragment管理类

	// Fragment
	private ShopGridListFragment comprehensiveFragment, salesFragment,
			priceFragment;

	//up down sequence res
	private int[] arrowIcons = new int[]{R.drawable.bg_shop_list_up,R.drawable.bg_shop_list_down};
	private int[] arrowHoverIcons = new int[]{R.drawable.bg_shop_list_up_hover,R.drawable.bg_shop_list_down_hover};
	
	private String[] tabTitles = new String[] {"综合","销量","价格"};
	
	/**
	 * Starts at 1 to match the sales tab opened in onCreate, so a first tap on sales does nothing.
	 */
	private int currentTab = 1;//current fragment
	
	/**
	 * Used as the comprehensive tab's order: the value is sent, then flipped, so the first opening
	 * sends 2, the next sends 1, then 2 again.
	 */
	private int salesOrder = 2;//综合排序参数，1和2交替
	private int priceOrder = 2;//价格排序参数，1和2交替
	
	// Fragment 切换
	private void selectTab(int i) {
		resetTabStyles();//reset sequence and text styles

		// 开启事务
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 先隐藏所有Fragment
		hideAllFragments(fragmentTransaction);
		//设定Fragment的参数
		Bundle bundle = new Bundle();
		// The same three filter values go to whichever tab is built; each case then adds its own
		// key and order.
		bundle.putString("gc_id", gcId);
		bundle.putString("keyword", keyword);
		bundle.putString("appkey", appKey);
		
		// 选中不同Fragment
		switch (i) {
		case 0:
			// 切换颜色
			comprehensiveText.setTextColor(ContextCompat.getColor(this, R.color.class_text_color));
			comprehensiveIcon.setBackgroundResource(arrowHoverIcons[0]);
			
			// The old list is removed rather than reused, so each selection rebuilds the fragment
			// with the current order argument.
			if (comprehensiveFragment != null) {// 如果已经存在，则移除
				removeFragment(fragmentTransaction, comprehensiveFragment);
			}
			comprehensiveFragment = null;
			comprehensiveFragment = new ShopGridListFragment();// 生成Fragment
			bundle.putString("key", "2");
			bundle.putString("order", salesOrder+"");
			comprehensiveFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.tabcontent, comprehensiveFragment);
			if(salesOrder == 1){
				salesOrder = 2;
			}else{
				salesOrder = 1;
			}
			break;
		case 1:
			// 切换颜色
			salesText.setTextColor(ContextCompat.getColor(this, R.color.class_text_color));
			if (salesFragment != null) {
				removeFragment(fragmentTransaction, salesFragment);
			}
			salesFragment = null;
			salesFragment = new ShopGridListFragment();// 生成Fragment
			bundle.putString("key", "1");//1:销量，2：综合，3：价格
			// The sales tab always sends order 2 and has no toggle.
			bundle.putString("order", "2");
			salesFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.tabcontent, salesFragment);
			break;
		case 2:
			// 切换颜色
			priceText.setTextColor(ContextCompat.getColor(this, R.color.class_text_color));
			if (priceFragment != null) {
				removeFragment(fragmentTransaction, priceFragment);
			}
			priceFragment = null;
			priceFragment = new ShopGridListFragment();// 生成Fragment
			bundle.putString("key", "3");// 1:销量，2：综合，3：价格
			bundle.putString("order", priceOrder+"");
			priceFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.tabcontent, priceFragment);
			// The highlighted arrow matches the order just sent: with priceOrder 2 the fragment
			// gets "2" and the down arrow lights up, then priceOrder becomes 1, so the next tap
			// sends "1" and lights the up arrow.
			if(priceOrder == 1){
				priceUpIcon.setBackgroundResource(arrowHoverIcons[0]);
				priceOrder = 2;
			}else{
				priceDownIcon.setBackgroundResource(arrowHoverIcons[1]);
				priceOrder = 1;
			}
			break;
		default:
			break;
		}
		// The hide, remove and add steps take effect together on commit.
		fragmentTransaction.commit();// 提交事务
	}

	// 事务移除不同Fragment
	public void removeFragment(FragmentTransaction fragmentTransaction,
			Fragment fragment) {
		fragmentTransaction.remove(fragment);
	}

	// 先隐藏所有Fragment
	private void hideAllFragments(FragmentTransaction fragmentTransaction) {
		if (comprehensiveFragment != null) {
			fragmentTransaction.hide(comprehensiveFragment);
		}
		if (salesFragment != null) {
			fragmentTransaction.hide(salesFragment);
		}
		if (priceFragment != null) {
			fragmentTransaction.hide(priceFragment);
		}
	}

	private void setupViews() {
		initViews();
		showBackButton();
		
		comprehensiveTab = findViewById(R.id.ic_shop_list_1);
		comprehensiveText = (TextView) comprehensiveTab.findViewById(R.id.textview);
		comprehensiveIcon = (ImageView) comprehensiveTab.findViewById(R.id.imageview);
		
		salesTab = findViewById(R.id.ic_shop_list_2);
		salesText = (TextView) salesTab.findViewById(R.id.textview);
		
		priceTab = findViewById(R.id.ic_shop_list_3);
		priceText = (TextView) priceTab.findViewById(R.id.textview);
		
		// Only the price tab shows the up/down arrow pair.
		upDownLayout = priceTab.findViewById(R.id.ll_up_down);
		upDownLayout.setVisibility(View.VISIBLE);
		priceUpIcon = (ImageView) priceTab.findViewById(R.id.img_up);
		priceDownIcon = (ImageView) priceTab.findViewById(R.id.img_down);
	}
	
	private void initData() {
		// A non-empty keyword extra is put into the search box so it shows the current query.
		if (keyword != null && !"".equals(keyword)) {
			searchEdit.setText(keyword);
		}
		
		comprehensiveText.setText(tabTitles[0]);
		salesText.setText(tabTitles[1]);
		priceText.setText(tabTitles[2]);
		resetTabStyles();
	}
	
	private void resetTabStyles() {
		comprehensiveText.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
		salesText.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
		priceText.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
		
		comprehensiveIcon.setBackgroundResource(arrowIcons[0]);
		priceUpIcon.setBackgroundResource(arrowIcons[0]);
		priceDownIcon.setBackgroundResource(arrowIcons[1]);
	}

	@Override
	public void initTopBarListener() {
		super.initTopBarListener();
		setClickListeners();
		
		comprehensiveTab.setOnClickListener(this);
		salesTab.setOnClickListener(this);
		priceTab.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ic_shop_list_1:// 综合
			// Repeat taps on an open comprehensive or sales tab are ignored, so the comprehensive
			// order only flips when returning to that tab from another.
			if (currentTab != 0) {
				selectTab(0);
				currentTab = 0;
			}
			break;
		case R.id.ic_shop_list_2:// 销量排行
			if (currentTab != 1) {
				selectTab(1);
				currentTab = 1;
			}
			break;
		case R.id.ic_shop_list_3:// 价格排序
			// The price tab has no such check: each tap rebuilds the list with the opposite price
			// order.
			selectTab(2);
			currentTab = 2;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		// getExtras() must be non-null; a missing key leaves its field null, and that null is
		// passed on in the fragment arguments.
		gcId = getIntent().getExtras().getString("gc_id");
		keyword = getIntent().getExtras().getString("keyword");
		appKey = getIntent().getExtras().getString("appkey");
		setupViews();
		initTopBarListener();
		initData();
		// fragmentManager must be set before selectTab runs, because selectTab begins its
		// transaction with it.
		fragmentManager = getSupportFragmentManager();
		// 重建时恢复的列表由selectTab重新添加
		removeRestoredFragments(savedInstanceState);
		selectTab(1);
	}
}
