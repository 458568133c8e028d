/*
 * Shows the line items of an order, one row per OrderDetailListEntity, with name, price, quantity,
 * an optional spec text and an image fetched through the shared ImageLoader. The list comes from
 * the constructor or from setData. setData only swaps the reference and makes no notify call of
 * its own.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.entity.OrderDetailListEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailAdapter extends CheckableListAdapter {

	private List<OrderDetailListEntity> orders;
    LayoutInflater inflater;
    private ImageLoader imageLoader;
    
    public OrderDetailListEntity getEntity(int index){
    	return orders.get(index);
    }
    
    public OrderDetailAdapter(List<OrderDetailListEntity> orders, Context context){
    	this.orders = orders;
    	inflater =  LayoutInflater.from(context); 
    	imageLoader = ImageLoader.getInstance();
    }
    
	@Override
	public void setData(List date) {
		this.orders = date;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int index) {
		return getEntity(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		if(convertView == null){
			// Views are looked up once per inflated row and kept in the holder, which is stored as
			// the tag.
			convertView = inflater.inflate(R.layout.item_shop_list, null);
			
			holder = new OrderViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_shop_price);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_shop_num);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_shop);
			holder.specView = (TextView) convertView.findViewById(R.id.order_spec);
			convertView.setTag(holder);
		}else{
			holder = (OrderViewHolder) convertView.getTag();
		}
		OrderDetailListEntity order = getEntity(position);
		holder.nameView.setText(order.name);
		// Price gets a currency-sign prefix and quantity an "X" prefix, so a quantity of 3 shows
		// as "X3".
		holder.priceView.setText("￥"+order.goods_price);
		holder.numView.setText("X"+order.goods_nums);
		// The spec line is hidden when product_id is "0" or empty. The literal-first equals
		// returns false instead of throwing when the id is null. Both branches set the visibility,
		// because a recycled row keeps whatever state it had before.
		if("0".equals(order.product_id) || StringUtil.isEmpty(order.product_id)){
			holder.specView.setVisibility(View.GONE);
		}else{
			holder.specView.setVisibility(View.VISIBLE);
			holder.specView.setText(order.value);
		}
		// The image path is appended to a fixed host prefix and loaded with options built from the
		// bg_no_img drawable.
		imageLoader.displayImage("http://www.mall.example/" + order.img, 
				holder.imageView, ImageOptions.getOptions(R.drawable.bg_no_img), null);
		return convertView;
	}
	
	private class OrderViewHolder{
		TextView nameView, priceView,numView,specView;
		ImageView imageView;
	}

}
