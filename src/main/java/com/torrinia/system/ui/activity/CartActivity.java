/*
 * Shows the cart by adding a CartFragment, with the argument "cart" = "cart", into the tabcontent
 * container on a fresh start.
 */
package com.torrinia.system.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torrinia.system.R;
import com.torrinia.system.ui.fragment.CartFragment;

public class CartActivity extends BaseActivity {

	private CartFragment cartFragment;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		
		fragmentManager = getSupportFragmentManager();
		// 重建时FragmentManager已恢复原来的CartFragment，不再添加
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// cartFragment is assigned only on a fresh start, so after recreation this field stays
		// null.
		cartFragment = new CartFragment();
		Bundle bundle = new Bundle();
		bundle.putString("cart", "cart");
		cartFragment.setArguments(bundle);
		transaction.add(R.id.tabcontent, cartFragment);
		transaction.commit();

	}

}
