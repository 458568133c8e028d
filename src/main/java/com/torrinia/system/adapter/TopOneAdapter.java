/*
 * Pages through a list of TopInfo pictures shown as ImageViews built in code, and can wrap around
 * without end. With loop on, getCount reports Integer.MAX_VALUE and getRealPosition maps each
 * pager position back into the list with a modulo. Tapping a picture passes its picUrl to the
 * OnPictureClickListener. setPictures resets loop to false, so setLoop(true) has to come after it.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrinia.system.R;
import com.torrinia.system.entity.TopInfo;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ImagePaths;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopOneAdapter extends RecyclingPagerAdapter {

	private List<TopInfo> pictures;
    private int pictureCount;
    private boolean loop;

    private Context context;
    private String label;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private OnPictureClickListener listener;

    public TopOneAdapter(Context context,String label) {
    	this.context = context;
    	this.label = label;
    }

    public interface OnPictureClickListener {
        public void onPictureClick(String url);
    }

    private int getRealPosition(int position) {
        // For example, with 3 pictures position 7 maps to 7 % 3 = 1. With loop on and a picture
        // count of 0, the modulo throws ArithmeticException.
        return loop ? position % pictureCount : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PictureViewHolder holder;
        if (null == convertView) {
            holder = new PictureViewHolder();
            // Each page is a bare ImageView stretched with FIT_XY to fill the page whatever the
            // image's aspect ratio.
            convertView =  new ImageView(context);
            holder.imageView = (ImageView) convertView;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        final TopInfo info = pictures.get(getRealPosition(position));
        // ImageOptions.options is a static object shared by every call; its URL is set before each
        // load and then passed as the last displayImage argument.
        ImageOptions.options.setUrl(ImagePaths.getInstance(context).advTopPath);
        imageLoader.displayImage("http://www.shop.example/" + info.pciture, holder.imageView, ImageOptions.getOptions(R.drawable.bg_no_img),ImageOptions.options);

        // The listener is replaced on every bind so a recycled page reports its current picture;
        // the click reads the listener field at tap time.
        holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onPictureClick(info.picUrl);
                }
        });

        return convertView;
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
    }

    public void setPictures(List<TopInfo> pictures) {
        this.pictures = pictures;
        // The count is cached here for getRealPosition's modulo and stays fixed until setPictures
        // is called again.
        pictureCount = CollectionUtils.size(pictures);
        loop =false;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return loop ? Integer.MAX_VALUE : CollectionUtils.size(pictures);
    }

    private static class PictureViewHolder {
        ImageView imageView;
    }
}
