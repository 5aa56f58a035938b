/*
 * Shows message rows from a list of MsgItemModel, where a null entry stands for the empty-list
 * placeholder. Each row shows a title, note and date, highlights unread messages, and uses the
 * type, timeout and attend values to choose a tag icon and a status icon. Row clicks are forwarded
 * by position to the OnItemClickListener given to setOnItemClickListener, which must be set before
 * any row is clicked.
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

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.model.MsgItemModel;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private Context mContext;
	private List<MsgItemModel> mList;
	private OnItemClickListener mItemClickListener;

	public MsgAdapter(Context mContext, List<MsgItemModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null entry is the empty-list placeholder row.
		if (mList.get(position) == null) {
			return LayoutInflater.from(mContext).inflate(R.layout.view_list_empty, null);
		}
		// The placeholder view has no tag, so it cannot be reused as a message row and a fresh row
		// is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
			new MsgHolder(convertView);
		}
		MsgHolder msgHolder = (MsgHolder) convertView.getTag();
		MsgItemModel itemModel = mList.get(position);
		msgHolder.mTvName.setText(itemModel.getTitle());
		msgHolder.mTvDescribe.setText(itemModel.getNote());
		msgHolder.mTvTime.setText(itemModel.getDate());
		// A new listener is attached on every bind, so a recycled row reports the position it
		// shows now, not the one it was created for.
		msgHolder.mLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemClickListener.click(position);
			}
		});
		// Both branches set colours because a recycled row may still carry the colours of its
		// previous message.
		if (!itemModel.isRead()) {
			msgHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.yellow));
			msgHolder.mTvTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
		} else {
			msgHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.text_color_dark_gray));
			msgHolder.mTvTime.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_light));
		}
		// Type 0 hides both icons, and types 1 and 2 differ only in the tag icon. Other types set
		// neither icon, so a recycled row keeps its earlier ones.
		switch (itemModel.getType()) {
		case 0:
			msgHolder.status.setVisibility(View.GONE);
			msgHolder.tag.setVisibility(View.GONE);
			break;

		case 1:
			msgHolder.tag.setImageResource(R.drawable.icon_promote);
			msgHolder.status.setVisibility(View.VISIBLE);
			msgHolder.tag.setVisibility(View.VISIBLE);
			// A timed-out message shows the overdue icon and skips the attend state entirely.
			if(itemModel.isTimeout()){
				msgHolder.status.setImageResource(R.drawable.icon_overdue);
				break;
			}
			// Attend values 0 to 3 each map to their own status icon, and any other value leaves
			// the status image as it was.
			switch (itemModel.getAttend()) {
			case 0:

				msgHolder.status.setImageResource(R.drawable.icon_nopart);
				break;
			case 1:

				msgHolder.status.setImageResource(R.drawable.icon_auditing);
				break;
			case 2:

				msgHolder.status.setImageResource(R.drawable.icon_part);
				break;
			case 3:

				msgHolder.status.setImageResource(R.drawable.icon_failure_audit);
				break;
			}
			break;

		case 2:
			msgHolder.tag.setVisibility(View.VISIBLE);
			msgHolder.tag.setImageResource(R.drawable.icon_pre);
			msgHolder.status.setVisibility(View.VISIBLE);
			if(itemModel.isTimeout()){
				msgHolder.status.setImageResource(R.drawable.icon_overdue);
				break;
			}
			switch (itemModel.getAttend()) {
			case 0:

				msgHolder.status.setImageResource(R.drawable.icon_nopart);
				break;
			case 1:

				msgHolder.status.setImageResource(R.drawable.icon_auditing);
				break;
			case 2:

				msgHolder.status.setImageResource(R.drawable.icon_part);
				break;
			case 3:

				msgHolder.status.setImageResource(R.drawable.icon_failure_audit);
				break;
			}
			break;
		}
		return convertView;
	}

	private class MsgHolder {

		ImageView tag;
		ImageView status;
		TextView mTvName;
		TextView mTvTime;
		TextView mTvDescribe;
		LinearLayout mLayout;

		public MsgHolder(View view) {
			mTvName = (TextView) view.findViewById(R.id.tv_msg_item_name);
			mTvTime = (TextView) view.findViewById(R.id.tv_msg_item_time);
			mTvDescribe = (TextView) view.findViewById(R.id.tv_msg_describe);
			mLayout = (LinearLayout) view.findViewById(R.id.ll_msg_item);
			tag=(ImageView) view.findViewById(R.id.tag);
			status=(ImageView) view.findViewById(R.id.status);
			view.setTag(this);
		}

	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	/**
	 * Receives the list position of the clicked row.
	 */
	public interface OnItemClickListener {
		void click(int position);
	}
}
