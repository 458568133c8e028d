/*
 * Lays out flash-sale goods two per row: row n shows entity 2n on the left and entity 2n+1 on the
 * right. Clicks on either half or its cart button go to an OnItemActionListener as the entity
 * index, not the row position. setListener must therefore be called before any row is tapped.
 * Image heights are set once per inflated row from the screen width stored at construction, and
 * recycled rows keep them.
 */
package com.torrinia.system.adapter;

import android.content.Context;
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
import com.torrinia.system.entity.PanicEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PanicGoodsAdapter extends CheckableListAdapter {

	private List<PanicEntity> panics;
    private ImageLoader imageLoader;
    private Context context;
    LayoutInflater inflater;
    int columnWidth;
    
    /**
     * Receives entity indexes (position*2 or position*2+1), never list row positions.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);
        void onCartClick(int position);  
    }
    
    private OnItemActionListener listener;
    
    public PanicEntity getEntity(int index){
    	return panics.get(index);
    }
    
    public PanicGoodsAdapter(List<PanicEntity> panicOrders, Context context){
    	imageLoader = ImageLoader.getInstance();  
    	this.context = context; 
    	panics = panicOrders;
    	inflater =  LayoutInflater.from(context);
        // The width in pixels is kept to size each half's image height when rows are inflated.
        columnWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
    
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }
    
    @Override  
    public void setData(List datas) {  
       this.panics = datas;  
    }  
	@Override
	public int getCount() {
		// Rows are the item count halved and rounded up: 5 goods give 2+1 = 3 rows and 4 give 2. A
		// null list still yields one row, which getView draws with both halves hidden. An empty
		// list yields zero rows.
		int items = 0;
		if(panics == null){
			items = 1;
		}else{
			int count = panics.size();
			items = count % 2 == 0 ? count / 2 : count / 2 + 1;
		}
		return items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PanicViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_home_shop, null);
			holder = new PanicViewHolder();
			holder.cartLayout = convertView.findViewById(R.id.ll_cart_like);
			
			holder.leftLayout = convertView.findViewById(R.id.tab_left);
			holder.leftNameView = (TextView) holder.leftLayout.findViewById(R.id.tv_shop_name);
			holder.leftPriceView = (TextView) holder.leftLayout.findViewById(R.id.tv_shop_price);
			holder.leftImage = (ImageView) holder.leftLayout.findViewById(R.id.img_shop);
			holder.leftCartButton = (Button) holder.leftLayout.findViewById(R.id.btn_shop_cart);
			
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.leftImage.getLayoutParams();
			// Height is half the screen width less 14 dp, with integer division. If 14 dp is 42
			// px, a 1080 px width gives (1080-42)/2 = 519 px.
			l.height = (columnWidth-ScreenUtil.dp2px(context, 14)) / 2;
			holder.leftImage.setLayoutParams(l);
			
			holder.rightLayout = convertView.findViewById(R.id.tab_right);
			holder.rightNameView = (TextView) holder.rightLayout.findViewById(R.id.tv_shop_name);
			holder.rightPriceView = (TextView) holder.rightLayout.findViewById(R.id.tv_shop_price);
			holder.rightImage = (ImageView) holder.rightLayout.findViewById(R.id.img_shop);
			holder.rightCartButton = (Button) holder.rightLayout.findViewById(R.id.btn_shop_cart);
			
			RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) holder.rightImage.getLayoutParams();
			l2.height = (columnWidth-ScreenUtil.dp2px(context, 14)) / 2;
			holder.rightImage.setLayoutParams(l2);
			
			convertView.setTag(holder);
		}else{
			holder = (PanicViewHolder) convertView.getTag();
		}
		// The cart area is hidden on every bind, whatever state a recycled row had.
		holder.cartLayout.setVisibility(View.GONE);
		if(panics == null){
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.GONE);
		}else{
			// Restores both halves after a row was last bound with a null list. The right half's
			// visibility is set again further down.
			if(holder.leftLayout.getVisibility() == View.GONE){
				holder.leftLayout.setVisibility(View.VISIBLE);	
				holder.rightLayout.setVisibility(View.VISIBLE);
			}
			// Row 2, for example, maps to entities 4 and 5.
			final int leftIndex = position * 2;
			PanicEntity leftEntity = getEntity(leftIndex);
			holder.leftNameView.setText(leftEntity.name);
			holder.leftPriceView.setText("秒杀价："+leftEntity.award_value+"元");
			
			imageLoader.displayImage("http://www.mall.example/" + leftEntity.img, 
					holder.leftImage, ImageOptions.getOptions(R.drawable.bg_no_img), null);
			
			// The cart button is hidden yet still receives a listener, which reports leftIndex
			// through onCartClick.
			holder.leftCartButton.setVisibility(View.GONE);
			holder.leftCartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCartClick(leftIndex);  
				}
			});
 
			// Listeners capture the final indexes and are replaced on every bind, so a recycled
			// row reports its current entities.
			holder.leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(leftIndex);
				}
			});
			
			final int rightIndex = leftIndex + 1;
			// Only an odd-sized list leaves the last row without a right entity.
			if(rightIndex < panics.size()){
				// Set to VISIBLE explicitly, since a recycled row may have been the invisible last
				// row.
				holder.rightLayout.setVisibility(View.VISIBLE);
				PanicEntity rightEntity = getEntity(rightIndex);
				holder.rightNameView.setText(rightEntity.name);
				holder.rightPriceView.setText("秒杀价："+rightEntity.award_value+"元");
				imageLoader.displayImage("http://www.mall.example/" + rightEntity.img, 
						holder.rightImage, ImageOptions.getOptions(R.drawable.bg_no_img), null);
				
				holder.rightCartButton.setVisibility(View.GONE);
				holder.rightCartButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onCartClick(rightIndex);
					}
				});

				holder.rightLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					 listener.onItemClick(rightIndex); 
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the right half's space in the layout.
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class PanicViewHolder{
		View cartLayout, leftLayout, rightLayout;
		TextView leftNameView, leftPriceView, rightNameView, rightPriceView;
        ImageView leftImage, rightImage;
        Button leftCartButton, rightCartButton;
	}
}
