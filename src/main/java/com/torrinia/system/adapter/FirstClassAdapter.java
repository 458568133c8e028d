/*
 * Binds a list of category entities to rows. Each row shows the category name above a nested grid
 * of that category's children. For each row, getView builds a fresh ThirdClassAdapter over the
 * child list and installs it on the row's MyGridView. Tapping a grid cell opens ShopListActivity
 * with the tapped child's id under the "gc_id" extra. The constructor's context is kept and used
 * both to build the nested adapters and to start the activity.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.entity.FirstClassEntity;
import com.torrinia.system.ui.activity.ShopListActivity;
import com.torrinia.system.wibget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FirstClassAdapter extends BaseAdapter {

	private List<FirstClassEntity> classes;
    private ImageLoader imageLoader;
    private Context context;
    LayoutInflater inflater;
    private double columnWidth;
    
	/**
	 * The display width is read once here, and columnWidth becomes 0.675 of it: a 1080-pixel
	 * screen gives 729.0.
	 */
	public FirstClassAdapter(Context context, List<FirstClassEntity> classes){
		super();  
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		inflater =  LayoutInflater.from(context); 
		this.classes = classes;
		DisplayMetrics metric = context.getResources().getDisplayMetrics();  
    	columnWidth = (metric.widthPixels*2.7)/4;
	}
	
	/**
	 * The index goes straight to the list, so it must lie in 0..getCount()-1.
	 */
	public FirstClassEntity getEntity(int index){
    	return classes.get(index);
    }
	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing.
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
		ChildViewHolder holder;
		// A row is inflated only when the list has none to recycle. The holder stored as the
		// view's tag spares the findViewById lookups on later binds.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_class_second_list, null);
			holder = new ChildViewHolder();
			
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.class_grid_list);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		final FirstClassEntity fClass = getEntity(position);
		holder.titleView.setText(fClass.name);
		final List<FirstClassEntity> children = fClass.child;
		// This early return empties the grid, so a recycled row shows no children of the category
		// it showed before and its click listener has no cell to act on.
		if(CollectionUtils.isEmpty(children) || this.context == null){
			holder.gridView.setAdapter(null);
			return convertView;
		}
		
		// A new child adapter is made on every bind, so the grid always shows the children of the
		// entity at this position.
		ThirdClassAdapter thirdAdapter = new ThirdClassAdapter(this.context, children);
		holder.gridView.setAdapter(thirdAdapter);
		// The listener is replaced on each bind and captures this row's own children list, so a
		// recycled row sends clicks for its current category.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
            	// Before indexing, this re-checks the captured list, the tapped position against
            	// its size, and the context.
            	if(!CollectionUtils.isEmpty(children) && position < children.size() && FirstClassAdapter.this.context != null){
                	FirstClassEntity thirdClass = children.get(position);
                    Intent itemIntent = new Intent(FirstClassAdapter.this.context, ShopListActivity.class);
                    itemIntent.putExtra("gc_id", thirdClass.id); // 分类id
                    FirstClassAdapter.this.context.startActivity(itemIntent);
                } 
            }  
        }); 
		return convertView;
	}
	
	
	private class ChildViewHolder{
		TextView titleView;
		MyGridView gridView;
	}
}
