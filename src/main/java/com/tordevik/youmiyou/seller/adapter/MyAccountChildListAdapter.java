/*
 * Renders account detail rows from a list of RechargeDetailModel in one of two layouts, chosen by
 * the type passed to the constructor. Type 1 rows show a date, a description picked from the type
 * code, a signed amount and a title coloured by status. Type 2 rows show a time, a signed amount
 * coloured by its sign and the item's note. A null entry becomes the empty-list placeholder, and
 * any other adapter type fills in only the title. The four colours are resolved once in the
 * constructor and reused for every row.
 */
package com.tordevik.youmiyou.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.RechargeDetailModel;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;

import java.util.List;

/**
 * 我的账户子列表适配器
 *
 */
public class MyAccountChildListAdapter extends BaseAdapter{
	/**
	 * Selects the branch taken in getView and stays fixed for the adapter's lifetime.
	 */
	private int type;
	private List<RechargeDetailModel> list;
	private Context mContext;
	private LayoutInflater inflater;
	
	private int red;
    private int green;
    private int orange;
    private int gray;
	
	public MyAccountChildListAdapter(int type,List<RechargeDetailModel> list,Context mContext) {
		this.type = type;
		this.list = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		red = mContext.getResources().getColor(R.color.red);
		green = mContext.getResources().getColor(R.color.green);
		orange = mContext.getResources().getColor(R.color.orange);
		gray = mContext.getResources().getColor(R.color.gray);
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(list.get(position)==null){
    		return inflater.inflate(R.layout.view_list_empty, null);
    	}

    	ViewHolder holder;
        // a recycled empty-list view carries no holder tag
        if(convertView == null || convertView.getTag() == null) {
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.item_recharge_value, null);
        	
    		holder.date = (TextView) convertView.findViewById(R.id.date);
    		holder.desc = (TextView) convertView.findViewById(R.id.desc);
    		holder.title = (TextView) convertView.findViewById(R.id.title);
    		holder.money = (TextView) convertView.findViewById(R.id.money);
    		            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeDetailModel item = list.get(position);
		if(item != null){
		    holder.title.setText(item.getStatusTxt());
		    double money = item.getAmount();
	        switch (type) {
	            case 1:
                    // The add time is preferred, and the end time is shown only when
                    // CheckUtil.checkNotNull rejects the add time.
                    if (CheckUtil.checkNotNull(item.getAddTime())) {
                        holder.date.setText(item.getAddTime());
                    } else {
                        holder.date.setText(item.getEndTime());
                    }
                    // Type codes other than 101 and 102 leave the description text and the amount
                    // colour as a recycled row last set them.
                    if ("101".equals(item.getType())) {
                        holder.desc.setText("充值");
                        holder.money.setTextColor(red);
                    } else if ("102".equals(item.getType())) {
                        holder.desc.setText("提现");
                        holder.money.setTextColor(green);
                    }
                    // Only positive amounts get a plus sign in front of the formatted value and
                    // unit. Zero and negative amounts are shown exactly as formatted.
                    if (money > 0) {
                        holder.money.setText("+" + StringUtil.formatDoubleToSimpleString(money) + "元");
                    } else {
                        holder.money.setText(StringUtil.formatDoubleToSimpleString(money) + "元");
                    }
                    // Integer.parseInt throws NumberFormatException if the status is not a whole
                    // number. Status codes other than 10, 20 and 30 keep the title's previous
                    // colour.
                    int status = Integer.parseInt(item.getStatus());
                    switch (status) {
                        case 10:
                            holder.title.setTextColor(orange);
                            break;
                        case 20:
                            holder.title.setTextColor(red);
                            break;
                        case 30:
                            holder.title.setTextColor(green);
                            break;
                        default:
                            break;
                    }
                    break;                               
                case 2:
                    holder.date.setText(item.getTime());
                    if ("201".equals(item.getType())) {
                        holder.money.setTextColor(green);
                    } else if ("202".equals(item.getType())) {
                        holder.money.setTextColor(green);
                    }
                    // This sign check runs after the type check, so the final amount colour in
                    // type 2 rows depends only on the sign: red for positive, green otherwise.
                    if (money > 0) {
                        holder.money.setText("+" + StringUtil.formatDoubleToSimpleString(money) + "元");
                        holder.money.setTextColor(red);
                    } else {
                        holder.money.setText(StringUtil.formatDoubleToSimpleString(money) + "元");
                        holder.money.setTextColor(green);
                    }
                    holder.desc.setText(item.getNote());
                    break;
            }
        }
        
        return convertView;
    }
    
    /**
     * Caches the four text views of a row and is stored as the row's tag, so recycled rows skip
     * the lookups.
     */
    private class ViewHolder {
    	TextView date;
    	TextView desc;
    	TextView title;
    	TextView money;
    }

}
