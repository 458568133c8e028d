/*
 * Renders OrderListEntity records in item_my_order rows. Each row shows the store name, the
 * status, the first goods entry with its image, the total item count, and an amount built from
 * payable amount, promotions and freight. The order_status and pay_type strings decide which
 * action buttons show and what the pay button says. At click time that label decides whether onPay
 * or onConfirmReceipt runs, while the cancel button always calls onCancel.
 */
package com.torrinia.system.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.OrderListEntity;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.PreciseMath;
import com.torrinia.system.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的订单适配器
 */
public class MyOrderAdapter extends CheckableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This field only holds the holder of the row bound last; each row keeps its own holder in its
     * view tag.
     */
    private OrderViewHolder holder;

    private List<OrderListEntity> orders;
    private OnOrderActionListener listener;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MyOrderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public OrderListEntity getOrder(int position) {
        // There is no null or range check here; getCount returns 0 for a null list, so getView
        // only asks for existing positions.
        return orders.get(position);
    }

    public void setOnOrderActionListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    public interface OnOrderActionListener {
        public void onCancel(int position);

        public void onPay(int position);

        public void onConfirmReceipt(int position);
    }

    @Override
    public void setData(List orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_order, null);
            holder=new OrderViewHolder();
            holder.storeNameView = (TextView) convertView.findViewById(R.id.store_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.goodsNameView = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.goods_price);
            holder.numView = (TextView) convertView.findViewById(R.id.goods_num);
            holder.totalView = (TextView) convertView.findViewById(R.id.price_all);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.bt_deselect);
            holder.payButton = (TextView) convertView.findViewById(R.id.bt_pay);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.img_goods_pic);
            holder.payTypeLayout = (RelativeLayout) convertView.findViewById(R.id.bt_pay_type);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        OrderListEntity orderEntity = getOrder(position);
        // Float.valueOf throws NumberFormatException for an empty or non-numeric amount string.
        Float orderAmount =  Float.valueOf(orderEntity.payable_amount);
        // Promotions are negated here and then added in the total. The total is payable_amount -
        // promotions + real_freight, rounded to cents, e.g. 100 - 10 + 8 shows "98.0".
        Float subAmount = -Float.valueOf(orderEntity.promotions);
        // Freight is added as the last term of the total.
        Float subShip =  Float.valueOf(orderEntity.real_freight);
        // An empty seller name shows the fixed platform label instead.
        if(StringUtil.isEmpty(orderEntity.seller_name)){
            holder.storeNameView.setText("平台自营");
        }else{
            holder.storeNameView.setText(orderEntity.seller_name);
        }
        holder.statusView.setText(orderEntity.status_name);
        // Name, price and count come from the first goods entry only, so getView needs goods_list
        // to hold at least one entry.
        holder.goodsNameView.setText(orderEntity.goods_list.get(0).name);
        holder.priceView.setText("￥" + orderEntity.goods_list.get(0).goods_price);
        holder.numView.setText("x" + orderEntity.goods_list.get(0).goods_nums);
        // nums adds goods_nums over every entry, each parsed with Integer.valueOf, e.g. entries of
        // 2 and 3 give 5 items.
        int nums = 0;
        for(int i = 0; i < orderEntity.goods_list.size(); i++){
            nums = nums+ Integer.valueOf(orderEntity.goods_list.get(i).goods_nums);
        }

        // add2 is applied twice: first to the amount and the negated promotions, then to that
        // result and the freight.
        holder.totalView.setText("共" + nums + "件商品 合计：￥" + PreciseMath.add2(PreciseMath.add2(orderAmount, subAmount), subShip));
        // Status "2" shows both buttons, with pay labelled 去支付 and cancel enabled.
        if ("2".equals(orderEntity.order_status)) {
            holder.payTypeLayout.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.payButton.setText("去支付");
            holder.cancelButton.setText("取消订单");
            holder.cancelButton.setEnabled(true);
        } else if ("4".equals(orderEntity.order_status)||"1".equals(orderEntity.order_status)) {
            if("0".equals(orderEntity.pay_type)){
                holder.payButton.setVisibility(View.GONE);
                holder.payTypeLayout.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setText("取消订单");
                holder.cancelButton.setEnabled(true);
            }else{
                holder.payTypeLayout.setVisibility(View.GONE);
            }
        } else if ("3".equals(orderEntity.order_status)||"11".equals(orderEntity.order_status)) {
            holder.payTypeLayout.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.payButton.setText("确认收货");
        } else {
            holder.payTypeLayout.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind so a recycled row reports its current position.
        holder.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(position);
            }
        });
        // The button's current text picks the callback, so changing either label above changes
        // which callback runs. Any other text calls nothing.
        holder.payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonText = ((TextView) v).getText().toString();
                if ("确认收货".equals(buttonText)) {
                    listener.onConfirmReceipt(position);
                } else if ("去支付".equals(buttonText)) {
                    listener.onPay(position);
                }
            }
        });
        // The image of the first goods entry is loaded from a path appended to a fixed site root.
        imageLoader.displayImage("http://www.shop.example/" + orderEntity.goods_list.get(0).img,
                holder.goodsImage, ImageOptions.getOptions(R.drawable.bg_no_img), null);
        return convertView;
    }

    private class OrderViewHolder {
        TextView storeNameView;
        TextView statusView;
        TextView goodsNameView;
        TextView priceView;
        TextView numView;
        TextView totalView;
        TextView cancelButton;
        TextView payButton;
        ImageView goodsImage;
        RelativeLayout payTypeLayout;
    }

}
