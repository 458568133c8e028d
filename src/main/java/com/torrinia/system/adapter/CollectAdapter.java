/*
 * Fills a grid-style list with CollectEntity items, each showing the name, price and image of its
 * nested CollectShopEntity, plus a cart button that passes the row position to an
 * OnCartClickListener. The constructor reads the screen width once, and getView uses it to size
 * each newly inflated image so that two images plus margins fit across the screen. Images load
 * through the shared ImageLoader singleton, and rows are recycled through a CollectViewHolder kept
 * in each view tag.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.CollectEntity;
import com.torrinia.system.entity.CollectShopEntity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的收藏适配器
 */
public class CollectAdapter extends CheckableListAdapter {

    private Context context;
    LayoutInflater inflater;
    int screenWidth;

    private List<CollectEntity> entities;
    private OnCartClickListener listener;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CollectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // This is the pixel width at construction time and is not read again later.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public CollectEntity getEntity(int position) {
        // A null or empty list gives null instead of an exception; getCount returns 0 in both
        // cases, so getView is not asked for such positions.
        return CollectionUtils.isEmpty(entities) ? null : entities.get(position);
    }

    public void setOnCartClickListener(OnCartClickListener listener) {
        this.listener = listener;
    }

    public interface OnCartClickListener {
        public void onCartClick(int position);
    }

    @Override
    public void setData(List entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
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

        CollectViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_grid_list, null);
            holder = new CollectViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_shop_price);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_shop);
            holder.cartButton = (Button) convertView.findViewById(R.id.btn_shop_cart);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Image height is half of the screen width minus 60dp. For example, on a 1080px screen
            // where dp2px turns 60dp into 180px, the height is (1080 - 180) / 2 = 450px. It is set
            // only at inflation, because recycled rows keep their layout params.
            layoutParams.height = (screenWidth - ScreenUtil.dp2px(context, 60.0F)) / 2;
            holder.imageView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (CollectViewHolder) convertView.getTag();
        }
        // All displayed product fields come from the entity's nested data object.
        CollectShopEntity data = getEntity(position).data;
        holder.nameView.setText(data.name);
        // The price string is shown as sent, after a yen sign.
        holder.priceView.setText("￥" + data.sell_price);
        // The image path is appended to a fixed site root and loaded with options built from the
        // bg_no_img drawable.
        imageLoader.displayImage("http://www.shop.example/" + data.img, holder.imageView, ImageOptions.getOptions(R.drawable.bg_no_img), null);
        // The listener is replaced on every bind so a recycled row reports its current position.
        holder.cartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCartClick(position);
            }
        });
        return convertView;
    }

    private class CollectViewHolder {
        TextView nameView;
        TextView priceView;
        ImageView imageView;
        Button cartButton;
    }

}
