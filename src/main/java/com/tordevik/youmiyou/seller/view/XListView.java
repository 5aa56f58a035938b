/*
 * Wraps a ListView with a text header row and a text footer row that call an IXListViewListener. A
 * release after dragging down more than PULL_DISTANCE pixels with the first row in view starts a
 * refresh. Dragging up that far with the last row in view, or tapping the footer, starts a load.
 * mPullRefreshing and mPullLoading block a second request until the owner calls stopRefresh or
 * stopLoadMore. Loads also need setPullLoadEnable(true), and setFooterNoMoreData turns them off
 * again.
 */
package com.tordevik.youmiyou.seller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row (so the rows' positions start at 1) and a
 * "load more" footer: pulling down at the top refreshes, pulling up at the end or tapping the
 * footer loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Distance in raw screen pixels between press and release; it is not scaled for screen
	 * density.
	 */
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener mListener;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private boolean mPullLoading;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	/**
	 * -1 marks that no press has been recorded since the last release, so a stray release does
	 * nothing.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = makeRow(context, "下拉刷新");
		mFooterView = makeRow(context, "查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Both rows are added as not selectable. Both are counted by getCount: the header at
		// position 0 and the footer at the last position.
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
		// Stays hidden until setPullLoadEnable(true) or setFooterNoMoreData shows it.
		mFooterView.setVisibility(View.GONE);
	}

	private TextView makeRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 20, 0, 20);
		row.setText(text);
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public View getFooterView() {
		return mFooterView;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mPullLoading = false;
		// Once setFooterNoMoreData has cleared mEnablePullLoad, the footer keeps its no-more-data
		// text instead of being reset.
		if (mEnablePullLoad) {
			mFooterView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setText("下拉刷新  " + time);
	}

	public void setFooterNoMoreData() {
		// With the flag cleared, startLoadMore refuses both pull-ups and footer taps until
		// setPullLoadEnable(true) is called.
		mEnablePullLoad = false;
		mPullLoading = false;
		mFooterView.setText("没有更多了");
		mFooterView.setVisibility(View.VISIBLE);
	}

	private void startRefresh() {
		// Ignored while a refresh runs or when no listener is set; the flag stays set until
		// stopRefresh clears it.
		if (!mPullRefreshing && mListener != null) {
			mPullRefreshing = true;
			mHeaderView.setText("正在刷新...");
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: a press at rawY 300 and a release at 380 give deltaY 80 > 60, which
			// refreshes if row 0 is in view. A release at 220 gives -80, which loads if the last
			// row (the footer) is in view.
			if (mDownY >= 0) {
				float deltaY = ev.getRawY() - mDownY;
				if (deltaY > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
					startRefresh();
				} else if (deltaY < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
			}
			mDownY = -1;
			break;
		}
		// The event always goes on to ListView, so scrolling and item clicks work as usual.
		return super.onTouchEvent(ev);
	}
}
