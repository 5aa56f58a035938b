/*
 * A title bar that inflates a header layout holding a title, a left back icon, and a clickable
 * right area with its own text. The title comes from the header_title XML attribute or from
 * setTitle. setStyle chooses the left icon's image and click action. Listener setters replace
 * earlier listeners, so whichever of setStyle and setBackClickListener runs last decides what the
 * left click does.
 */
package com.tordevik.youmiyou.seller.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.MainActivity;

/**
 * 标题栏的title和右侧的内容
 */
@SuppressLint("NewApi")
public class HeaderView extends RelativeLayout {

	private Context mContext;
	// 标题文字
	private TextView mTvTitle;
	// 返回按钮
	private ImageView mIvBack;
	// 右侧按钮
	private RelativeLayout mRlRight;
	private TextView mTvRightTitle;
	public enum Style {
        BACK, SLIDING
    }
	
	public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView(attrs);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(attrs);
	}

	public HeaderView(Context context) {
		super(context);
		this.mContext = context;
		initView(null);
	}

	/**
	 * With null attrs, as passed by the one-argument constructor, the styled attributes fall back
	 * to defaults. getString then returns null for an unset header_title, and that null is passed
	 * on to setTitle.
	 */
	@SuppressLint({ "InflateParams", "Recycle" })
	private void initView(AttributeSet attrs) {
		removeAllViews();
		// 渲染View布局
		View child = LayoutInflater.from(mContext).inflate(
				R.layout.view_header, null);
		addView(child, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		//标题
		mTvTitle = (TextView) findViewById(R.id.tv_header_title);
		//左侧返回按钮
		mIvBack = (ImageView) findViewById(R.id.iv_header_back);
		/**
		 * 右侧按鈕
		 */
		mRlRight = (RelativeLayout) findViewById(R.id.tv_header_right);
		mTvRightTitle=(TextView)findViewById(R.id.tv_header_rltitle);
		mRlRight = (RelativeLayout) findViewById(R.id.tv_header_right);
		//标题的文字
		TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.HeaderViewStyle);
		String textValue = a.getString(R.styleable.HeaderViewStyle_header_title);
		setTitle(textValue);
	}

	/**
	 * @param backCallback
	 *            返回按钮点击之后的回调
	 */
	public void setBackClickListener(OnClickListener backCallback) {
		mIvBack.setOnClickListener(backCallback);
	}

	/**
	 * @param rightCallback
	 *            右边按钮点击之后的回调
	 */
	public void setRightClickListener(OnClickListener rightCallback) {
		// Attaching a right listener also makes the right area visible; hideRightView sets it to
		// GONE again.
		mRlRight.setVisibility(View.VISIBLE);
		mRlRight.setOnClickListener(rightCallback);
	}

	/**
	 * 
	 *@方法描述:设置右边title文字描述
	 *
	 */
	public void setRightText(int resId){
		mTvRightTitle.setText(mContext.getResources().getString(resId));
	}
	/**
	 * 
	 * @方法描述:让右边按钮不可见
	 * 
	 */
	public void hideRightView() {
		mRlRight.setVisibility(View.GONE);
	}
	/**
	 * 隐藏左边view
	 * @方法描述:
	 *
	 */
	public void hideLeftView() {
		mIvBack.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @方法描述：设置样式,根据样式自行给予回调
	 * @param style 风格
	 */
	public void setStyle(Style style) {
		// The context must be an Activity, or this cast throws ClassCastException. That activity
		// is the one the back action finishes.
		final Activity host = (Activity) getContext();

		if (style == Style.BACK) {
			mIvBack.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_left_white));
			mIvBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					host.finish();
				}
			});
		} else {
			// The main activity is fetched when setStyle runs, not when the icon is clicked. If
			// the host is that activity, a click toggles it; from any other activity, a click
			// finishes the host.
			final MainActivity mainActivity = YoumiyouApplication.getMainActivity();
			mIvBack.setImageDrawable(getResources().getDrawable(
					R.drawable.three_line));
			mIvBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (host != mainActivity) {
						host.finish();
					} else {
						mainActivity.toggle();
					}
				}
			});
		}
	}

	/**
	 * 
	 * @方法描述：通过传入id进行设置
	 * @param resId
	 *            string.xml文件中的id
	 */
	public void setTitle(int resId) {
		// Resolves the string resource and shows the result; an unknown id throws
		// Resources.NotFoundException.
		mTvTitle.setText(mContext.getResources().getString(resId));
	}
	/**
	 * 
	 * @方法描述：通过传入字符串
	 * @param str
	 *            字符串
	 */
	public void setTitle(String str) {
		mTvTitle.setText(str);
	}
}
