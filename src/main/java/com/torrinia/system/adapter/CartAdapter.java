/*
 * Backs a list that shows cart entries as single rows, followed by a two-column grid of other
 * products. getCount and getView share typeOneCount. getCount counts the cart_type 1 entries,
 * which take one row each, and packs the cart_type 0 entries two per row; getView uses that count
 * to turn a grid row position back into list indexes. Cart rows report checkbox and quantity
 * actions to a CartChangeListener, and open and add-to-cart taps from either kind of row go to a
 * CartItemListener. Both listeners must be set before the user taps. Images load through the
 * shared ImageLoader.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.CartEntity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ScreenUtil;
import com.torrinia.system.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CartAdapter extends CheckableListAdapter {
	LayoutInflater inflater;
	private CartChangeListener changeListener;
	private CartItemListener itemListener;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<CartEntity> items;
	/**
	 * Number of cart_type 1 entries. Each getCount call recomputes it while items is non-null, and
	 * getView reads it to map grid rows to entity indexes.
	 */
	private int typeOneCount;
	/**
	 * Screen width in pixels, read once at construction and used to set the image height in grid
	 * rows.
	 */
	int screenWidth;

	public CartAdapter(List<CartEntity> items, Context context) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	/**
	 * Indexes items directly, so callers pass a list index, not necessarily a row position; an
	 * out-of-range index throws IndexOutOfBoundsException.
	 */
	public CartEntity getEntity(int index) {
		return items.get(index);
	}

	public void setChangeListener(CartChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setItemListener(CartItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Only replaces the list reference; typeOneCount and the row count are recomputed on the next
	 * getCount call.
	 */
	@Override
	public void setData(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Rows are typeOneCount single rows plus the type-0 entries rounded up to pairs, and
		// entries with any other cart_type are not counted. Example: 3 type-1 and 5 type-0 entries
		// give 3 + 5 / 2 + 1 = 6 rows. The pairing in getView expects every type-1 entry to come
		// before every type-0 entry in items.
		int count = 0;
		int type0Count = 0;
		if (null != items) {
			typeOneCount = 0;
			for (int i = 0; i < items.size(); i++) {
				CartEntity item = items.get(i);
				if (1 == item.cart_type) {
					typeOneCount++;
				} else if (item.cart_type == 0) {
					type0Count++;
				}
			}
			count = 0 + typeOneCount;
			// An odd type-0 count needs one extra row whose right cell stays empty.
			if (type0Count % 2 == 0) {
				count += type0Count / 2;
			} else {
				count += type0Count / 2 + 1;
			}
		}
		return count;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Reads the entity at the row position itself. With type-1 entries first, a position at or
		// past typeOneCount lands on a type-0 entry, because the row count never exceeds the list
		// size. Returned values must stay at 0 or 1 to match getViewTypeCount.
		CartEntity item = getEntity(position);
		return item.cart_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		CartRowHolder rowHolder = null;
		CartItemHolder itemHolder = null;
		// A new view gets its holder built once and stored as the view tag.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.item_cart_shop, null);
				rowHolder = new CartRowHolder();
				rowHolder.likeView = convertView.findViewById(R.id.ll_cart_like);
				rowHolder.tabLeft = convertView.findViewById(R.id.tab_left);
				rowHolder.nameLeft = (TextView) rowHolder.tabLeft.findViewById(R.id.tv_shop_name);
				rowHolder.priceLeft = (TextView) rowHolder.tabLeft.findViewById(R.id.tv_shop_price);
				rowHolder.imageLeft = (ImageView) rowHolder.tabLeft.findViewById(R.id.img_shop);
				rowHolder.cartLeft = (Button) rowHolder.tabLeft.findViewById(R.id.btn_shop_cart);
				LayoutParams params = (LayoutParams) rowHolder.imageLeft.getLayoutParams();
				// Image height is half of the screen width less 14 dp; on a 1080 px screen where
				// 14 dp comes to 42 px, that is (1080 - 42) / 2 = 519 px.
				params.height = (screenWidth - ScreenUtil.dp2px(context, 14.0F)) / 2;
				rowHolder.imageLeft.setLayoutParams(params);
				rowHolder.tabRight = convertView.findViewById(R.id.tab_right);
				rowHolder.nameRight = (TextView) rowHolder.tabRight.findViewById(R.id.tv_shop_name);
				rowHolder.priceRight = (TextView) rowHolder.tabRight.findViewById(R.id.tv_shop_price);
				rowHolder.imageRight = (ImageView) rowHolder.tabRight.findViewById(R.id.img_shop);
				rowHolder.cartRight = (Button) rowHolder.tabRight.findViewById(R.id.btn_shop_cart);
				LayoutParams params2 = (LayoutParams) rowHolder.imageRight.getLayoutParams();
				params2.height = (screenWidth - ScreenUtil.dp2px(context, 14.0F)) / 2;
				rowHolder.imageRight.setLayoutParams(params2);

				convertView.setTag(rowHolder);
				break;

			case 1:
				convertView = inflater.inflate(R.layout.item_cart, null);
				itemHolder = new CartItemHolder();
				itemHolder.divider = convertView.findViewById(R.id.cart_line);
				itemHolder.itemCheck = (CheckBox) convertView.findViewById(R.id.cartCheakBoxID);
				itemHolder.image = (ImageView) convertView.findViewById(R.id.goods_pic);
				itemHolder.minusButton = (ImageView) convertView.findViewById(R.id.cartMinus);
				itemHolder.specView = (TextView) convertView.findViewById(R.id.cart_spec);
				itemHolder.plusButton = (ImageView) convertView.findViewById(R.id.cartPlus);
				itemHolder.nameView = (TextView) convertView.findViewById(R.id.goods_name);
				itemHolder.priceView = (TextView) convertView.findViewById(R.id.goods_price);
				itemHolder.countView = (TextView) convertView.findViewById(R.id.cartNum);
				itemHolder.storeHeader = convertView.findViewById(R.id.ll_cartShopCheakBoxID);
				itemHolder.storeName = (TextView) convertView.findViewById(R.id.store_name);
				itemHolder.shopCheck = (CheckBox) convertView.findViewById(R.id.cartShopCheakBoxID);
				convertView.setTag(itemHolder);
				break;
			default:
				break;
			}

		} else {
			// ListView only hands back a recycled view for a position of the same view type, so
			// the tag is the holder built for that type.
			switch (type) {
			case 0:
				rowHolder = (CartRowHolder) convertView.getTag();
				break;

			case 1:
				itemHolder = (CartItemHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// 数据展示
		switch (type) {
		case 0:
			// Grid rows start after the typeOneCount single rows, and only the first of them, at
			// position == typeOneCount, shows the header view.
			if (position >= typeOneCount) {
				if (position - typeOneCount == 0) {
					rowHolder.likeView.setVisibility(View.VISIBLE);
				} else {
					rowHolder.likeView.setVisibility(View.GONE);
				}
				// The left entity index is typeOneCount + 2 * (position - typeOneCount). Example:
				// with typeOneCount 3, row 3 shows entities 3 and 4, and row 4 shows 5 and 6.
				final int leftIndex = position * 2 - typeOneCount;
				CartEntity entity = getEntity(leftIndex);
				rowHolder.nameLeft.setText(entity.name);
				rowHolder.priceLeft.setText("￥" + entity.sell_price);
				imageLoader.displayImage("http://www.shop.example/" + entity.img, rowHolder.imageLeft,
						ImageOptions.getOptions(R.drawable.bg_no_img), null);
				// Click listeners are replaced on every bind, so a recycled row reports the
				// indexes of the entities it now shows.
				rowHolder.cartLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						itemListener.onAddToCart(leftIndex);
					}
				});
				rowHolder.tabLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						itemListener.onItemOpen(leftIndex);
					}
				});
				final int rightIndex = leftIndex + 1;
				// On an odd type-0 count the last row has no right entity, and INVISIBLE keeps its
				// space so the left cell stays half width. Example: 3 type-1 and 5 type-0 entries
				// make row 5 use index 7, and index 8 is past size 8.
				if (rightIndex < items.size()) {
					rowHolder.tabRight.setVisibility(View.VISIBLE);
					entity = getEntity(rightIndex);
					rowHolder.nameRight.setText(entity.name);
					rowHolder.priceRight.setText("￥" + entity.sell_price);
					imageLoader.displayImage("http://www.shop.example/" + entity.img, rowHolder.imageRight,
							ImageOptions.getOptions(R.drawable.bg_no_img), null);
					rowHolder.cartRight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							itemListener.onAddToCart(rightIndex);
						}
					});
					rowHolder.tabRight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							itemListener.onItemOpen(rightIndex);
						}
					});
				} else {
					rowHolder.tabRight.setVisibility(View.INVISIBLE);
				}
			}
			break;

		case 1:
			// The check listeners are cleared here and attached again only after setChecked below,
			// so binding a recycled row whose checkbox state differs calls neither onItemChecked
			// nor onShopChecked.
			itemHolder.itemCheck.setOnCheckedChangeListener(null);
			itemHolder.shopCheck.setOnCheckedChangeListener(null);
			// These listeners capture this bind's position, which for cart rows is also the entity
			// index.
			itemHolder.minusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CartEntity entity = getEntity(position);
					// count is parsed as a decimal integer on each tap, so a quantity of 1 never
					// reports a decrease.
					if (Integer.parseInt(entity.count) > 1) {
						changeListener.onQuantityChange(position, false);
					}
				}
			});
			itemHolder.plusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeListener.onQuantityChange(position, true);
				}
			});
			itemHolder.nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemListener.onItemOpen(position);
				}
			});
			itemHolder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemListener.onItemOpen(position);
				}
			});

			CartEntity entity = getEntity(position);
			// isFirstStore marks the first entry of a seller group. That entry shows the store
			// header with the seller's check state and hides the divider, while later entries show
			// only the divider.
			if (entity.isFirstStore) {
				itemHolder.divider.setVisibility(View.GONE);
				itemHolder.storeHeader.setVisibility(View.VISIBLE);
				// Boolean.TRUE.equals treats a seller_id missing from the inherited selectStates
				// map as unchecked.
				itemHolder.shopCheck.setChecked(Boolean.TRUE.equals(selectStates.get(entity.seller_id)));
				if (!StringUtil.isEmpty(entity.seller_name)) {
					itemHolder.storeName.setText(entity.seller_name);
				} else {
					itemHolder.storeName.setText("商城自营");
				}
			} else {
				itemHolder.storeHeader.setVisibility(View.GONE);
				itemHolder.divider.setVisibility(View.VISIBLE);
			}
			itemHolder.nameView.setText(entity.name);
			// 规格
			if (!CollectionUtils.isEmpty(entity.spec_array)) {
				StringBuffer specBuffer = new StringBuffer();
				for (int i = 0; i < entity.spec_array.size(); i++) {
					if ("1".equals(entity.spec_array.get(i).type)) {
						specBuffer.append(entity.spec_array.get(i).name).append(":")
								.append(entity.spec_array.get(i).value).append("   ");
					}
				}
				itemHolder.specView.setVisibility(View.VISIBLE);
				itemHolder.specView.setText(specBuffer.toString());
			} else {
				itemHolder.specView.setVisibility(View.GONE);
			}
			itemHolder.priceView.setText("￥" + entity.sell_price);
			itemHolder.countView.setText(entity.count);
			// Reads the inherited checkStates map by goods_id, and an absent key shows as
			// unchecked.
			itemHolder.itemCheck.setChecked(Boolean.TRUE.equals(checkStates.get(entity.goods_id)));
			itemHolder.itemCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeListener.onItemChecked(position, isChecked);
				}
			});
			itemHolder.shopCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeListener.onShopChecked(position, isChecked);
				}
			});
			// The image URL is the fixed host prefix joined with entity.img.
			imageLoader.displayImage("http://www.shop.example/" + entity.img, itemHolder.image,
					ImageOptions.getOptions(R.drawable.bg_no_img), null);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Receives cart row actions keyed by entity index: item and store check changes, and plus or
	 * minus taps, with isPlus true for plus.
	 */
	public interface CartChangeListener {

		void onItemChecked(int position, Boolean isChecked);

		void onShopChecked(int position, boolean isChecked);

		void onQuantityChange(int position, boolean isPlus);
	}

	/**
	 * Receives taps from both row kinds by entity index, for opening an entity and for adding a
	 * grid product to the cart.
	 */
	public interface CartItemListener {

		void onItemOpen(int position);

		void onAddToCart(int position);
	}

	/**
	 * Views for a grid row: two product cells, plus a header view shown only on the first grid
	 * row.
	 */
	private class CartRowHolder {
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

	/**
	 * Views for one cart entry, including the store header shown only on a seller's first entry.
	 */
	private class CartItemHolder {
		View divider;
		CheckBox itemCheck;
		CheckBox shopCheck;
		TextView nameView;
		TextView specView;
		TextView countView;
		TextView priceView;
		TextView storeName;
		ImageView image;
		ImageView minusButton;
		ImageView plusButton;
		View storeHeader;
	}

}
