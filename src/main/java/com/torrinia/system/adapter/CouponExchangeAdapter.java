/*
 * Lists CouponExchangeEntity records in item_coupon_get rows with name, value, seller id, validity
 * period and point cost, plus a get button that passes the row position to an OnCouponGetListener.
 * The caller supplies the rows with setCoupons and the listener with setOnCouponGetListener, and
 * getView reads both. Rows are recycled through a holder kept in each view tag, while the holder
 * field only tracks the row bound last.
 */
package com.torrinia.system.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.CouponExchangeEntity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.StringUtil;

import java.util.List;

/**
 * 优惠券适配器
 */
public class CouponExchangeAdapter extends BaseAdapter {

    /**
     * This field is overwritten on each getView call; the tag of each row view holds that row's
     * real holder.
     */
    private CouponExchangeViewHolder holder;
    private OnCouponGetListener listener;

    private Context context;
    private LayoutInflater inflater;
    private List<CouponExchangeEntity> coupons;

    public CouponExchangeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public CouponExchangeEntity getCoupon(int position) {
        // A null or empty list gives null instead of throwing.
        return CollectionUtils.isEmpty(coupons) ? null : coupons.get(position);
    }

    public void setOnCouponGetListener(OnCouponGetListener listener) {
        this.listener = listener;
    }

    public interface OnCouponGetListener {
        public void onGetCoupon(int position);
    }

    public void setCoupons(List<CouponExchangeEntity> coupons) {
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so getView reaches getCoupon only when the
        // list has entries.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon_get, null);
            holder = new CouponExchangeViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.limitView = (TextView) convertView.findViewById(R.id.tv_coupon_limit);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_coupon_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_coupon_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            holder.pointView = (TextView) convertView.findViewById(R.id.tv_point);
            holder.haveGetImage = (ImageView) convertView.findViewById(R.id.img_have_get);
            holder.pointImage = (ImageView) convertView.findViewById(R.id.img_point);
            holder.getButton = (RelativeLayout) convertView.findViewById(R.id.bt_get_coupon);
            convertView.setTag(holder);
        } else {
            holder = (CouponExchangeViewHolder) convertView.getTag();
        }
        CouponExchangeEntity couponEntity = getCoupon(position);
        holder.nameView.setText(couponEntity.name);
        // Cuts the value at its last dot, e.g. "20.00" shows "20". A value with no dot shows as it
        // is.
        holder.limitView.setText(StringUtil.cutAtLastDot(couponEntity.value));
        // The seller id follows a fixed label. A null id prints as "null" through string
        // concatenation.
        holder.contentView.setText("卖家ID:" + couponEntity.seller_id);
        String start;
        String end;
        // Only values longer than 10 characters are trimmed to their date part, with dashes turned
        // into dots. Shorter, empty or null values show "*".
        if (!StringUtil.isEmpty(couponEntity.start_time) && couponEntity.start_time.length() > 10) {
            start = couponEntity.start_time.substring(0, 10).replace("-", ".");

        } else {
            start = "*";
        }
        // The end time follows the same rule, so an unknown end shows e.g. "yyyy.MM.dd - *".
        if (!StringUtil.isEmpty(couponEntity.end_time) && couponEntity.end_time.length() > 10) {
            end = couponEntity.end_time.substring(0, 10).replace("-", ".");

        } else {
            end = "*";
        }
        holder.timeView.setText(start + " - " + end);
        // The point cost is followed by a fixed suffix, e.g. point "100" shows "100积分".
        holder.pointView.setText(couponEntity.point + "积分");

        // The already-got marker is hidden on every bind, whatever the coupon holds.
        holder.haveGetImage.setVisibility(View.GONE);


        // The listener is replaced on every bind so a recycled row reports its current position.
        holder.getButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls whatever listener is set at click time.
                listener.onGetCoupon(position);
            }
        });
        return convertView;
    }

    private class CouponExchangeViewHolder {
        LinearLayout layout;
        TextView limitView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView pointView;
        ImageView haveGetImage;
        ImageView pointImage;
        RelativeLayout getButton;
    }
}
