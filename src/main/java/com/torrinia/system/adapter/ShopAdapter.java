/*
 * Backs a two-column product grid in which each row shows two consecutive shops and the first row
 * also shows a header view. getCount turns the shop count into rows by rounding up to pairs, and
 * getView maps a row position back to the left and right list indexes. A null list still yields
 * one row, which shows the header with both cells hidden. Taps on a cell or its cart button report
 * the shop index to a ShopClickListener, which must be set before the user taps.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.ShopEntity;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopAdapter extends CheckableListAdapter{
	LayoutInflater inflater;
	private ShopClickListener listener;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<ShopEntity> shops;
	/**
	 * Screen width in pixels, read once to set the cell image heights.
	 */
	int screenWidth;

	public ShopAdapter(List<ShopEntity> shops, Context context) {
		super();
		this.context = context;
		this.shops = shops;
		this.inflater = LayoutInflater.from(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public ShopEntity getShop(int index) {
		return shops.get(index);
	}

	public void setListener(ShopClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only swaps the list reference; the row count follows on the next getCount call.
	 */
	@Override
	public void setData(List items) {
		this.shops = items;
	}

	@Override
	public int getCount() {
		// Rows are the shops rounded up to pairs: 5 shops give 5 / 2 + 1 = 3 rows, 4 give 2, and
		// an empty list gives 0. A null list gives 1 so the header row still appears.
		if (null == shops) {
			return 1;
		} else {
			int count = shops.size();
			if (count % 2 == 0) {
				return count / 2;
			} else {
				return count / 2 + 1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return getShop(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopGridHolder rowHolder;
		View curView;
		// A new view gets its holder built once and kept in the tag, and curView holds whichever
		// view is bound.
		if (convertView == null) {
			curView = inflater.inflate(R.layout.item_home_shop, null);
			rowHolder = new ShopGridHolder();
			rowHolder.likeView = curView.findViewById(R.id.ll_cart_like);
			rowHolder.tabLeft = curView.findViewById(R.id.tab_left);
			rowHolder.nameLeft = (TextView) rowHolder.tabLeft.findViewById(R.id.tv_shop_name);
			rowHolder.priceLeft = (TextView) rowHolder.tabLeft.findViewById(R.id.tv_shop_price);
			rowHolder.imageLeft = (ImageView) rowHolder.tabLeft.findViewById(R.id.img_shop);
			rowHolder.cartLeft = (Button) rowHolder.tabLeft.findViewById(R.id.btn_shop_cart);
			LayoutParams params = (LayoutParams) rowHolder.imageLeft.getLayoutParams();
			// Cell images are (screenWidth - 14 dp) / 2 tall; on a 1080 px screen where 14 dp
			// comes to 42 px, that is 519 px.
			params.height = (screenWidth - ScreenUtil.dp2px(context, 14.0F)) / 2;
			rowHolder.imageLeft.setLayoutParams(params);
			rowHolder.tabRight = curView.findViewById(R.id.tab_right);
			rowHolder.nameRight = (TextView) rowHolder.tabRight.findViewById(R.id.tv_shop_name);
			rowHolder.priceRight = (TextView) rowHolder.tabRight.findViewById(R.id.tv_shop_price);
			rowHolder.imageRight = (ImageView) rowHolder.tabRight.findViewById(R.id.img_shop);
			rowHolder.cartRight = (Button) rowHolder.tabRight.findViewById(R.id.btn_shop_cart);
			LayoutParams params1 = (LayoutParams) rowHolder.imageRight.getLayoutParams();
			params1.height = (screenWidth - ScreenUtil.dp2px(context, 14.0F)) / 2;
			rowHolder.imageRight.setLayoutParams(params1);

			curView.setTag(rowHolder);
		} else {
			rowHolder = (ShopGridHolder) convertView.getTag();
			curView = convertView;
		}

		// Only the first row shows the header view.
		if (position == 0) {
			rowHolder.likeView.setVisibility(View.VISIBLE);
		} else {
			rowHolder.likeView.setVisibility(View.GONE);
		}
		// With no list both cells are GONE. A recycled view may still carry that state, so the
		// next bind with data makes both visible again.
		if (null == shops) {
			rowHolder.tabLeft.setVisibility(View.GONE);
			rowHolder.tabRight.setVisibility(View.GONE);
		} else {
			if (rowHolder.tabLeft.getVisibility() == View.GONE) {
				rowHolder.tabLeft.setVisibility(View.VISIBLE);
				rowHolder.tabRight.setVisibility(View.VISIBLE);
			}
			// Row p shows shops 2p and 2p + 1. Listeners are replaced on each bind so taps report
			// the indexes now shown.
			final int leftIndex = position * 2;
			ShopEntity entity = getShop(leftIndex);
			rowHolder.nameLeft.setText(entity.name);
			rowHolder.priceLeft.setText("￥" + entity.sell_price);
			imageLoader.displayImage("http://www.shop.example/" + entity.img, rowHolder.imageLeft,
					ImageOptions.getOptions(R.drawable.bg_no_img), null);
			rowHolder.cartLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onShopAddToCart(leftIndex);
				}
			});
			rowHolder.tabLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onShopOpen(leftIndex);
				}
			});
			final int rightIndex = leftIndex + 1;
			// On an odd count the last row has no right shop, and INVISIBLE keeps the cell's space
			// so the left cell stays half width. Example: with 5 shops, row 2 shows index 4, and
			// index 5 is past size 5.
			if (rightIndex < shops.size()) {
				rowHolder.tabRight.setVisibility(View.VISIBLE);
				entity = getShop(rightIndex);
				rowHolder.nameRight.setText(entity.name);
				rowHolder.priceRight.setText("￥" + entity.sell_price);
				imageLoader.displayImage("http://www.shop.example/" + entity.img, rowHolder.imageRight,
						ImageOptions.getOptions(R.drawable.bg_no_img), null);
				rowHolder.cartRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onShopAddToCart(rightIndex);
					}
				});
				rowHolder.tabRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onShopOpen(rightIndex);
					}
				});
			} else {
				rowHolder.tabRight.setVisibility(View.INVISIBLE);
			}
		}

		return curView;
	}

	/**
	 * Receives taps by shop index, from the cart button and from the cell itself.
	 */
	public interface ShopClickListener {
		void onShopAddToCart(int position);
		void onShopOpen(int position);
	}

	/**
	 * Views for one grid row: two product cells and the first-row header.
	 */
	private class ShopGridHolder {
		View tabLeft;
		TextView nameLeft;
		TextView priceLeft;
		ImageView imageLeft;
		Button cartLeft;

		View tabRight;
		TextView nameRight;
		TextView priceRight;
		ImageView imageRight;
		Button cartRight;

		View likeView;
	}
}
