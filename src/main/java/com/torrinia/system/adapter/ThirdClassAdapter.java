/*
 * Fills the nested category grid that FirstClassAdapter builds for each row: each cell shows a
 * child category's name and image. Image heights are set when a cell is inflated, using a width
 * figure computed once in the constructor. No click handling lives here; taps go to the listener
 * the parent row sets on the grid.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ScreenUtil;
import com.torrinia.system.entity.FirstClassEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThirdClassAdapter extends BaseAdapter {

	private List<FirstClassEntity> classes;
    private ImageLoader imageLoader;
    private Context context;
    LayoutInflater inflater;
    private double columnWidth;
    
	public ThirdClassAdapter(Context context, List<FirstClassEntity> classes){
		super();  
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		inflater =  LayoutInflater.from(context); 
		this.classes = classes;
    	// columnWidth is 0.725 of the screen width: a 1080-pixel screen gives 783.0.
    	columnWidth = (context.getResources().getDisplayMetrics().widthPixels*2.9)/4;
	}
	
	public FirstClassEntity getEntity(int index){
    	return classes.get(index);
    }
	@Override
	public int getCount() {
		// A null list yields zero cells.
		return classes == null ? 0 : classes.size();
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
		ThirdClassViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_class_third_list, null);
			holder = new ThirdClassViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_class);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The cast applies to the difference, and integer division by 3 follows. If 28 dp is
			// 84 px, (783.0-84) becomes 699, and 699/3 gives 233 px.
			l.height = (int) (columnWidth-ScreenUtil.dp2px(context, 28))/3;
			// The rule centres the image horizontally within its RelativeLayout parent.
			l.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.imageView.setLayoutParams(l);
			convertView.setTag(holder);
		}else{
			holder = (ThirdClassViewHolder) convertView.getTag();
		}
		FirstClassEntity firstClass = getEntity(position);
		holder.nameView.setText(firstClass.name);
		// The image path is appended to a fixed host prefix and loaded with options built from the
		// bg_no_img drawable.
		imageLoader.displayImage("http://www.mall.example/" + firstClass.img, holder.imageView,
				ImageOptions.getOptions(R.drawable.bg_no_img), null);
		return convertView;
	}
	
	private class ThirdClassViewHolder{
		ImageView imageView;
		TextView nameView;
	}
}
