/*
 * Builds order rows from a list of OrderModel, with null entries shown as the empty-list
 * placeholder. A real row shows the picture, total price, address, title, formatted order number
 * and add time. It also shows icons for payment mode, user type, category and order status, plus a
 * marker for news. View lookups are cached in an OrderItemHolder that its constructor stores as
 * the row's tag. An OrderAdapterItemClickListener can be stored through its setter.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.util.DateTimeUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private List<OrderModel> mList = new ArrayList<OrderModel>();
    private LayoutInflater mInflater;
    private OrderAdapterItemClickListener mItemClickListener;

    public OrderItemAdapter(Context context, List<OrderModel> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A placeholder row is always a fresh inflation, and the convert view is ignored for it.
    	if(mList.get(position)==null){
    		return mInflater.inflate(R.layout.view_list_empty, null);
    	}
        // A row is inflated when there is nothing to recycle or when the recycled view is an
        // untagged placeholder. Either way, the holder's constructor sets the tag that is read
        // just below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_order, null);
            new OrderItemHolder(convertView);
        } else {
            if (convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.item_my_order, null);
                new OrderItemHolder(convertView);
            }
        }
        OrderItemHolder orderItemHolder = (OrderItemHolder) convertView.getTag();
        final OrderModel orderModel = mList.get(position);
        double priceTotal = orderModel.getTotal();
        // The total is formatted by StringUtil and followed by the currency unit.
        orderItemHolder.mTvPrice.setText(StringUtil.formatDoubleToSimpleString(priceTotal) + "元");
        orderItemHolder.mTvRecipients.setText(orderModel.getAddress());
        orderItemHolder.mTvTitle.setText(orderModel.getTitle());
        // StringUtil.format fills the %s placeholder with the order number before the text is set
        // further down.
        String orderIdTxt = "订单号:%s";
        orderIdTxt = StringUtil.format(orderIdTxt, orderModel.getNumber());
        
        // Both branches set the image, so a recycled row never keeps the previous order's payment
        // icon.
        if(orderModel.isPayOnline()){
        	orderItemHolder.mTvPayWay.setImageResource(R.drawable.cash_online);
        }else{
        	orderItemHolder.mTvPayWay.setImageResource(R.drawable.cash_on_delivery);
        }
        
        // Only user type 1 shows the badge, and every other value hides it.
        switch (orderModel.getUserType()) {
        case 1:
        	orderItemHolder.mIvUserType.setVisibility(View.VISIBLE);
        	break;
        	default:
        		orderItemHolder.mIvUserType.setVisibility(View.GONE);
        	break;
        }
        
        
        
        // Only category 2 shows the icon, while -1, 0 and 1 hide it. Any other value leaves the
        // visibility that a recycled row last had.
        switch (orderModel.getCategory()) {
            case -1:
                orderItemHolder.mIvHigh.setVisibility(View.GONE);
                break;
            case 0:
                orderItemHolder.mIvHigh.setVisibility(View.GONE);
                break;
            case 1:
                orderItemHolder.mIvHigh.setVisibility(View.GONE);
                break;
            case 2:
                orderItemHolder.mIvHigh.setVisibility(View.VISIBLE);
                break;
        }
        orderItemHolder.mTvOrderId.setText(orderIdTxt);
        // The add time is taken as seconds and formatted by DateTimeUtil in the given
        // year.month.day hour:minute pattern.
        String timeStr = DateTimeUtil.formatUtcTimeFromSeconds(orderModel.getAdd_time(),
                "yyyy.MM.dd HH:mm");
        orderItemHolder.mTvTime.setText(timeStr);
        ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST+orderModel.getImg(),
                orderItemHolder.mIvPic, YoumiyouApplication.options);
        // Codes that setViewByStatus does not handle leave the status image from the row's
        // previous binding.
        orderItemHolder.setViewByStatus(orderModel.getStatus());
        // The red marker follows the news flag and is reset in both directions for recycled rows.
        if (orderModel.getIs_news()) {
            orderItemHolder.mTvRed.setVisibility(View.VISIBLE);
        } else {
            orderItemHolder.mTvRed.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the twelve views of an order row, so the lookups happen once per inflated view.
     */
    private class OrderItemHolder {
        ImageView mIvPic;
        TextView mTvPrice;
        TextView mTvRecipients;
        ImageView mTvPayWay;
        TextView mTvOrderId;
        TextView mTvTime;
        TextView mTvTitle;
        LinearLayout mLayout;
        ImageView mIvStatusPic;
        ImageView mIvUserType;
        TextView mTvRed;
        ImageView mIvHigh;

        /**
         * 10 and 20 show the cancel and refused icons. 40, 60 and 80 share the new-order icon. 100
         * shows deliveries, 110 and 120 finished. Other codes leave the image as it is.
         */
        public void setViewByStatus(int status) {
            switch (status) {
            case OrderModel.Status.CANCLE:
                mIvStatusPic.setImageResource(R.drawable.icon_order_cancel);
                break;
            case OrderModel.Status.DEALER_REFUSE:
                mIvStatusPic.setImageResource(R.drawable.icon_order_refused);
                break;
            case OrderModel.Status.NEW:
                mIvStatusPic.setImageResource(R.drawable.icon_order_new);
                break;
            case OrderModel.Status.PAYING:
                mIvStatusPic.setImageResource(R.drawable.icon_order_new);
                break;
            case OrderModel.Status.PAYFINSH:
                mIvStatusPic.setImageResource(R.drawable.icon_order_new);
                break;
            case OrderModel.Status.DELIVERIES:
                mIvStatusPic.setImageResource(R.drawable.icon_order_deliveries);
                break;
            case OrderModel.Status.DELIVERY:
            case OrderModel.Status.FINSH:
                mIvStatusPic.setImageResource(R.drawable.icon_order_finsh);
                break;
            default:
                break;
            }
        }

        /**
         * Finds each view by id and registers the holder as the view's tag. getView casts that tag
         * back, so every order row must be built through this constructor.
         */
        public OrderItemHolder(View view) {
            mIvPic = (ImageView) view.findViewById(R.id.iv_order_item_pic);
            mTvPrice = (TextView) view.findViewById(R.id.tv_order_item_price);
            mTvRecipients = (TextView) view.findViewById(R.id.tv_order_item_recipients);
            mTvPayWay = (ImageView) view.findViewById(R.id.tv_order_item_pay_way);
            mTvOrderId = (TextView) view.findViewById(R.id.tv_order_item_order_id);
            mTvTime = (TextView) view.findViewById(R.id.tv_order_item_time);
            mTvTitle = (TextView) view.findViewById(R.id.tv_order_item_title);
            mLayout = (LinearLayout) view.findViewById(R.id.ll_order_item);
            mIvStatusPic = (ImageView) view.findViewById(R.id.tv_order_item_status_pic);
            mTvRed = (TextView) view.findViewById(R.id.tv_order_item_red);
            mIvUserType=(ImageView) view.findViewById(R.id.user_type);
            mIvHigh=(ImageView) view.findViewById(R.id.high);
            view.setTag(this);
        }

    }

    /**
     * Stores the listener in mItemClickListener, and a later call replaces the earlier one.
     */
    public void setOrderAdapterItemClickListener(
            OrderAdapterItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Receives the OrderModel of a chosen row rather than its position.
     */
    public interface OrderAdapterItemClickListener {
        void click(OrderModel order);
    }
}
