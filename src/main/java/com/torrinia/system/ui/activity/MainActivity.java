/*
 * Hosts four bottom tabs and places one fragment per tab into R.id.tabcontent. onCreate
 * initialises appManager when it is not ready, calls removeRestoredFragments, looks up the tab
 * views, sets titles and listeners, and opens tab 0. onClick calls selectTab only when the tapped
 * tab differs from currentTab. selectTab resets every tab style, hides each existing fragment,
 * highlights the chosen tab and shows or adds its fragment, all in one transaction. A back key
 * press goes through a two-press exit driven by a delayed handler message.
 */
package com.torrinia.system.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinia.system.R;
import com.torrinia.system.ui.fragment.CartFragment;
import com.torrinia.system.ui.fragment.ClassFragment;
import com.torrinia.system.ui.fragment.HomeFragment;
import com.torrinia.system.ui.fragment.MineFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	// 四个Fragment
	private HomeFragment homeFragment;
	private ClassFragment classFragment;
	private CartFragment cartFragment;
	private MineFragment mineFragment;


	// 用于四个模块切换时替换Fragment内容
	private FragmentManager fragmentManager;

	// 首页
	private View homeTab;
	private TextView homeText;
	private ImageView homeIcon;

	//分类
	private View classTab;
	private TextView classText;
	private ImageView classIcon;

	//购物车
	private View cartTab;
	private TextView cartText;
	private ImageView cartIconView;

	//我的
	private ImageView mineIcon;
	private View mineTab;
	private TextView mineText;

	/**
	 * Three parallel arrays indexed by tab position 0 to 3 (home, class, cart, mine);
	 * setTabTitles, resetTabStyles and selectTab all rely on this order.
	 */
	private String[] tabTitles = {"首页","分类","购物车","我的"};
	private int[] tabIconsNormal = {R.drawable.home_p,R.drawable.class_p,R.drawable.cart_p,R.drawable.my_p};
	private int[] tabIconsSelected = {R.drawable.home_hover,R.drawable.class_hover,R.drawable.cart_hover,R.drawable.my_hover};

	// 当前标签页的下标位置
	public int currentTab = 0;

	//再按一次退出
	private static boolean exitPrompted = false;

	// 隐藏Fragment
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip tabs that have never been opened; hide only queues the change in
		// the caller's transaction, which selectTab commits.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}

		if (classFragment != null) {
			transaction.hide(classFragment);
		}

		if (cartFragment != null) {
			transaction.hide(cartFragment);
		}

		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * 绑定视图组件
	 */
	private void initTabs(){
		//首页
		homeTab = findViewById(R.id.tab_home);
		// Each tab layout reuses the child ids textview and imageview, so the lookups are made
		// inside the tab view, not on the whole activity.
		homeText = (TextView) homeTab.findViewById(R.id.textview);
		homeIcon = (ImageView) homeTab.findViewById(R.id.imageview);

		//分类
		classTab = findViewById(R.id.tab_class);
		classText = (TextView) classTab.findViewById(R.id.textview);
		classIcon = (ImageView) classTab.findViewById(R.id.imageview);

		//购物车
		cartTab = findViewById(R.id.tab_cart);
		cartText = (TextView) cartTab.findViewById(R.id.textview);
		cartIconView = (ImageView) cartTab.findViewById(R.id.imageview);

		//我的
		mineTab = findViewById(R.id.tab_mine);
		mineText = (TextView) mineTab.findViewById(R.id.textview);
		mineIcon = (ImageView) mineTab.findViewById(R.id.imageview);
	}

	/**
	 * 设置Tab选项标题
	 */
	private void setTabTitles(){
		//设置标题
		homeText.setText(tabTitles[0]);
		classText.setText(tabTitles[1]);
		cartText.setText(tabTitles[2]);
		mineText.setText(tabTitles[3]);
		// Leaves every tab unselected; onCreate then calls selectTab(0) to highlight home.
		resetTabStyles();
	}

	/**
	 * 重置TAB选项样式
	 */
	private void resetTabStyles(){
		// 恢复没有选中的样式
		homeText.setTextColor(ContextCompat.getColor(this,R.color.main_text_color));
		classText.setTextColor(ContextCompat.getColor(this,R.color.main_text_color));
		cartText.setTextColor(ContextCompat.getColor(this,R.color.main_text_color));
		mineText.setTextColor(ContextCompat.getColor(this,R.color.main_text_color));
		//设置图标
		homeIcon.setBackgroundResource(tabIconsNormal[0]);
		classIcon.setBackgroundResource(tabIconsNormal[1]);
		cartIconView.setBackgroundResource(tabIconsNormal[2]);
		mineIcon.setBackgroundResource(tabIconsNormal[3]);
	}


	/**
	 * 再按一次退出
	 */
	private void handleBackPress(){
		// The first press sets the static flag and posts message 0 for 2000 ms later, and
		// onMessage clears it; a second press before then finishes and calls System.exit, while a
		// later press prompts again.
		if (!exitPrompted) {
			// 提示
			exitPrompted = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 延迟2秒
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void initTopBarListener() {
		// 设置每一个Tab按钮的监听
		homeTab.setOnClickListener(this);
		classTab.setOnClickListener(this);
		cartTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);
	}


	/**
	 * 具体模块的切换
	 *
	 * @param position
	 */
	public void selectTab(int position) {
		// Styles are reset before one is highlighted, so exactly one tab ends up marked.
		resetTabStyles();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (position) {
            // 点击首页
            case 0:
                homeText.setTextColor(ContextCompat.getColor(this,R.color.bg_main_color));
                homeIcon.setBackgroundResource(tabIconsSelected[0]);
                // Home is added once and afterwards only shown again, so its fragment instance
                // survives tab switches.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.tabcontent, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            // 点击分类
            case 1:
                classText.setTextColor(ContextCompat.getColor(this,R.color.bg_main_color));
                classIcon.setBackgroundResource(tabIconsSelected[1]);
                // Class, cart and mine are handled differently: each time one is selected, its old
                // fragment is removed and a new instance is added in the same transaction.
                if (classFragment != null) {
                    removeFragment(transaction, classFragment);
                }
                classFragment = null;
                classFragment = new ClassFragment();
                transaction.add(R.id.tabcontent, classFragment);
                break;
            // 点击购物车
            case 2:
                cartText.setTextColor(ContextCompat.getColor(this,R.color.bg_main_color));
                cartIconView.setBackgroundResource(tabIconsSelected[2]);
                if (cartFragment != null) {
                    removeFragment(transaction, cartFragment);
                }
                cartFragment = null;
                cartFragment = new CartFragment();
                transaction.add(R.id.tabcontent, cartFragment);

                break;
            case 3:
                mineText.setTextColor(ContextCompat.getColor(this,R.color.bg_main_color));
                mineIcon.setBackgroundResource(tabIconsSelected[3]);
                if (mineFragment != null) {
                    removeFragment(transaction, mineFragment);
                }
                mineFragment = null;
                mineFragment = new MineFragment();
                transaction.add(R.id.tabcontent, mineFragment);
                break;

		}
		// The hides, the removal and the add are applied together when this transaction runs.
		transaction.commit();
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 0:
				// Message 0 is the delayed reset posted by handleBackPress; it reopens the
				// first-press prompt.
				exitPrompted = false;
				break;
		}
	}


	/**
	 * 从事务中移除Fragment
	 *
	 * @param transaction
	 * @param fragment
	 */
	public void removeFragment(FragmentTransaction transaction,
			Fragment fragment) {

		transaction.remove(fragment);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// 首页
			case R.id.tab_home:
				// currentTab blocks taps on the tab already shown, which for tabs 1 to 3 would
				// otherwise recreate their fragment.
				if (currentTab != 0) {
					currentTab = 0;
					selectTab(0);
				}
				break;
			case R.id.tab_class:
				if (currentTab != 1) {
					currentTab = 1;
					selectTab(1);
				}
				break;
			case R.id.tab_cart:
				if (currentTab != 2) {
					currentTab = 2;
					selectTab(2);
				}
				break;
			case R.id.tab_mine:
				if (currentTab != 3) {
					currentTab = 3;
					selectTab(3);
				}
				break;

		}
	}





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Initialises appManager when it is not ready; LoginActivity checks the same flag to
		// decide whether to start this screen.
		if (!appManager.isReady()) {
			appManager.init(this);
		}
		// 获取FragmentManager
		fragmentManager = getSupportFragmentManager();
		// 重建时恢复的Fragment由selectTab重新添加
		removeRestoredFragments(savedInstanceState);
		initTabs();
		setTabTitles();
		initTopBarListener();//设置监听

		// Opens home to match currentTab's starting value of 0.
		selectTab(0);
	}

	/**
	 * 监听按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, super.onKeyDown is skipped, so handleBackPress alone decides whether
		// the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
