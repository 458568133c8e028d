/*
 * Lists CouponEntity records in item_coupon rows, showing name, value, state name and a validity
 * period. The row background is chosen by one adapter-wide state value. setCoupons and setState
 * only store their values and trigger no refresh. getView reassigns the shared holder field on
 * every call, either from the recycled view's tag or by building a new holder.
 */
package com.torrinia.system.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.CouponEntity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.StringUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * This field holds only the holder of the row bound last; each row's own holder stays in its
     * view tag.
     */
    private CouponViewHolder holder;

    private Context context;
    private LayoutInflater inflater;
    private List<CouponEntity> coupons;
    /**
     * One value covers the whole list. getView compares it with 2 to pick the background of every
     * row.
     */
    private int state;

    public CouponAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public CouponEntity getCoupon(int position) {
        // A null or empty list gives null, and getCount reports 0 rows for it.
        return CollectionUtils.isEmpty(coupons) ? null : coupons.get(position);
    }

    public void setCoupons(List<CouponEntity> coupons) {
        this.coupons = coupons;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(coupons) ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, null);
            holder = new CouponViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.limitView = (TextView) convertView.findViewById(R.id.tv_coupon_limit);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_coupon_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_coupon_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        CouponEntity couponEntity = getCoupon(position);
        holder.nameView.setText(couponEntity.name);
        // Cuts the value at its last dot, e.g. "50.00" shows "50". A value with no dot shows as it
        // is.
        holder.limitView.setText(StringUtil.cutAtLastDot(couponEntity.value));
        holder.contentView.setText(couponEntity.state_name);
        String start ;
        String end;
        // The date part is the first 10 characters with dashes turned into dots, e.g. "yyyy-MM-dd
        // HH:mm:ss" becomes "yyyy.MM.dd". A null, empty or too-short value shows "*".
        if (!StringUtil.isEmpty(couponEntity.start_time)&&couponEntity.start_time.length()>10) {
            start = couponEntity.start_time.substring(0, 10).replace("-",".");

        } else {
            // A value of exactly 10 characters also lands here, because the check needs more than
            // 10.
            start = "*";
        }
        if (!StringUtil.isEmpty(couponEntity.end_time)&&couponEntity.end_time.length()>10) {
            end = couponEntity.end_time.substring(0, 10).replace("-",".");

        } else {
            end = "*";
        }
        // If only the start is known, this shows e.g. "yyyy.MM.dd - *".
        holder.timeView.setText(start + " - " + end);
        // State 2 gives bg_coupon_unused. Any other value, including the default 0 when setState
        // was never called, gives bg_coupon_used. The background is set on every bind so a reused
        // row drops its old background.
        if (state == 2) {
            holder.layout.setBackgroundResource(R.drawable.bg_coupon_unused);
        } else {
            holder.layout.setBackgroundResource(R.drawable.bg_coupon_used);
        }
        return convertView;
    }

    private class CouponViewHolder {
        LinearLayout layout;
        TextView limitView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
    }
}
