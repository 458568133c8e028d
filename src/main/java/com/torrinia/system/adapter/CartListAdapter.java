/*
 * Backs a list of cart entries, one per row, where each entry and each seller group can be
 * checked. Check state lives in the public checkedItems and checkedShops maps, which getView reads
 * to set the boxes. Changes are reported by position to a CheckListener, which must be set before
 * binding because binding itself can fire it.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.CartEntity;
import com.torrinia.system.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CartListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;
	private List<CartEntity> items;
	private CheckListener listener;

	// [key, value] => [goods_id, isChecked]
	public HashMap<String, Boolean> checkedItems = new HashMap<String, Boolean>();
	// [key, value] => [seller_id, isChecked]
	public HashMap<String, Boolean> checkedShops = new HashMap<String, Boolean>();

	public CartListAdapter(Context context, List<CartEntity> items) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public CartEntity getEntity(int position) {
		return items.get(position);
	}

	public void setListener(CheckListener listener) {
		this.listener = listener;
	}

	/**
	 * Only swaps the list reference; getCount reads the new size on its next call.
	 */
	public void setItems(List<CartEntity> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Holder views are looked up once per inflated view and kept in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cart, null);
			holder = new ItemHolder();
			holder.divider = convertView.findViewById(R.id.cart_line);
			holder.itemCheck = (CheckBox) convertView.findViewById(R.id.cartCheakBoxID);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_pic);
			holder.countRow = convertView.findViewById(R.id.rl_cartNum);
			holder.name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.count = (TextView) convertView.findViewById(R.id.cartNum);
			holder.storeHeader = convertView.findViewById(R.id.ll_cartShopCheakBoxID);
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.shopCheck = (CheckBox) convertView.findViewById(R.id.cartShopCheakBoxID);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The quantity row is hidden on every bind, recycled views included.
		holder.countRow.setVisibility(View.GONE);
		CartEntity entity = getEntity(position);
		// Listeners are set before the setChecked calls below. Binding can therefore fire
		// onEditItemChecked or onEditShopChecked for this position when a recycled checkbox's
		// state differs.
		holder.itemCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onEditItemChecked(position, isChecked);
			}
		});
		holder.shopCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onEditShopChecked(position, isChecked);
			}
		});

		// Only a seller's first entry shows the store header and its check box; other entries show
		// the divider instead.
		if (entity.isFirstStore) {
			holder.divider.setVisibility(View.GONE);
			// checkedShops must hold every such seller_id, because the Boolean from get is unboxed
			// for setChecked and a missing key throws NullPointerException.
			holder.shopCheck.setChecked(checkedShops.get(entity.seller_id));
			holder.storeHeader.setVisibility(View.VISIBLE);
			holder.storeName.setText(entity.seller_name);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.storeHeader.setVisibility(View.GONE);
		}
		holder.name.setText(entity.name);
		holder.price.setText("￥" + entity.sell_price);
		holder.count.setText(entity.count);
		// In the same way, checkedItems must hold an entry for each goods_id.
		holder.itemCheck.setChecked(checkedItems.get(entity.goods_id));

		// Loads the image from the fixed host prefix joined with entity.img.
		imageLoader.displayImage("http://www.shop.example/" + entity.img, holder.image,
				ImageOptions.getOptions(R.drawable.bg_no_img), null);

		return convertView;
	}

	/**
	 * Reports check changes by list position, both from user taps and from binding when a recycled
	 * box holds a different state.
	 */
	public interface CheckListener {

		void onEditItemChecked(int position, Boolean isChecked);

		void onEditShopChecked(int position, boolean isChecked);
	}

	/**
	 * Views of one cart row, built once per inflated view.
	 */
	private class ItemHolder {
		View divider;
		CheckBox itemCheck;
		CheckBox shopCheck;
		TextView name;
		TextView count;
		TextView price;
		ImageView image;
		View countRow;
		View storeHeader;
		TextView storeName;
	}
}
