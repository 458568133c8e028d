/*
 * Binds products to grid cells that show a name, a price, an image and a cart button. Only the
 * cart button reports taps, through ShopClickListener with the cell position, so setListener must
 * be called before one is tapped. The product list comes from the constructor or from setData, and
 * setData swaps the reference only.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ScreenUtil;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.entity.ShopEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopGridAdapter extends CheckableListAdapter {

	private List<ShopEntity> shops;
    private ImageLoader imageLoader;
    private Context context;
    LayoutInflater inflater;
    private ShopClickListener listener;
    int columnWidth;
    
    /**
     * Receives the adapter position of the cell whose cart button was tapped.
     */
    public interface ShopClickListener {  
        public void onShopClick(int position);  
    }
    
    public ShopEntity getEntity(int index){
    	return shops.get(index);
    }
    
    public ShopGridAdapter(List<ShopEntity> shops, Context context){
    	imageLoader = ImageLoader.getInstance();
    	this.context = context;
    	this.shops = shops;
    	inflater =  LayoutInflater.from(context); 
    	
    	DisplayMetrics metric = context.getResources().getDisplayMetrics();  
        // Full screen width in pixels, used only to size the image in each newly inflated cell.
        columnWidth = metric.widthPixels; // 屏幕宽度  
    }
    
    public void setListener(ShopClickListener listener) {  
        this.listener = listener;  
    }
    
    @Override  
    public void setData(List datas) {  
       this.shops = datas;  
    }  
    
	@Override
	public int getCount() {
		// A null list yields zero cells.
		return shops == null ? 0 : shops.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_shop_grid_list, null);
			holder = new ShopViewHolder();
			
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_shop_price);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_shop);
			holder.cartButton = (Button) convertView.findViewById(R.id.btn_shop_cart);
			
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			// Height is the width less 60 dp, halved with integer division. If 60 dp is 180 px, a
			// 1080 px screen gives (1080-180)/2 = 450 px. Recycled cells keep the height they got
			// when inflated.
			l.height = (columnWidth-ScreenUtil.dp2px(context, 60)) / 2;
			holder.imageView.setLayoutParams(l);
			convertView.setTag(holder);
		}else{
			holder = (ShopViewHolder) convertView.getTag();
		}
		ShopEntity shop = getEntity(position);
		// The name passes through StringUtil.toHalfWidth, while the price gets a currency-sign
		// prefix.
		holder.nameView.setText(StringUtil.toHalfWidth(shop.name));
		holder.priceView.setText("￥"+shop.sell_price);
		
		imageLoader.displayImage("http://www.mall.example/" + shop.img, 
				holder.imageView, ImageOptions.getOptions(R.drawable.bg_no_img), null);
		
		// The listener is replaced on each bind and captures the final position, so a recycled
		// cell reports the position it now shows.
		holder.cartButton.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                listener.onShopClick(position);  
            }  
		 }); 
		
		return convertView;
	}
	
	private class ShopViewHolder{
		TextView nameView, priceView;
        ImageView imageView;
        Button cartButton;
	}

}
