/*
 * Shows the details of one promotion: an image gallery with a dot indicator, the name, a
 * struck-through base price beside the current price, a column of content sections built at run
 * time, and an apply button. The model comes from the MODEL argument when it carries a positive
 * id; otherwise a background request for the "id" argument is queued, and its result reaches
 * mHandler, which parses it and calls loadView. Pressing apply queues a second request, and its
 * success message swaps the bottom bar for the hint section. The view fields are bound in
 * onCreateView, and both loadView and the handler rely on that.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.adapter.PromotionContentGalAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.PreActivitiesModel;
import com.tordevik.youmiyou.seller.runnable.GetPromotionContentRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.JoinPreUserRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.AutoGallery;
import com.tordevik.youmiyou.seller.view.DragableCircle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广活动详情
 */
@SuppressLint("InflateParams")
public class PromotionContentFragment extends Fragment implements OnClickListener {

	/**
	 * Bundle key for a serialized PreActivitiesModel; when it holds a model with a positive id, no
	 * network request is made.
	 */
	public static final String MODEL = "model";	//标志数据model
	
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private View view;
	private AutoGallery gal;
	private PromotionContentGalAdapter mAdapter;
	/**
	 * Backing list for the gallery adapter, which is constructed with this reference, so loadView
	 * refills it in place and never reassigns it.
	 */
	private List<String> imgs = new ArrayList<String>();
	private DragableCircle dragableCircle;
	private TextView name,oldPrice,newPrice;
	private TextView applyFor,hintText;
	private LinearLayout bottom,hint;
	private LinearLayout content;
	/**
	 * Read from the "id" argument and sent by both the detail request and the apply request.
	 */
	private String id;
	private PreActivitiesModel model;
	
	/**
	 * Pixel sizes and a colour read once in onCreateView and reused for every view loadView
	 * builds.
	 */
	private int smallFont,middleFont,gray;
	private int smallPadding,middlePadding,highPadding;
	/**
	 * Target width for content images: screen width less middlePadding on each side.
	 */
	private float width;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;

			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;

			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;

			case HandlerMessage.MSG_PREPARE:
				// mContext stays null until onCreateView runs, so a prepare message arriving
				// earlier shows nothing.
				if (null != mContext) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			
			
			case HandlerMessage.MSG_GET_PROMOTION_CONTENT_SUCCESS:	//获取活动详情成功
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The "data" object is parsed only after JsonUtil accepts the response; a
					// JSONException here is printed and leaves the screen unchanged.
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						try {
							model = PreActivitiesModel.format(jsonObject.getJSONObject("data"));
							if(model != null){
								loadView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
				
			case HandlerMessage.MSG_JOIN_PREUSER_SUCCESS:	//活动提交申请成功
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						// The dialog needs the screen; after the user has left it, none is shown.
						if (isAdded()) {
							showKnowDialog();
						}
						// Same visibility as attend state 1 in loadView, which hides the apply
						// button so it cannot be pressed again.
						hint.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.GONE);
					}
				}
				break;
				
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, which is why InflateParams is suppressed; layout attributes on
		// the XML root are not applied.
		view = inflater.inflate(R.layout.fragment_promotion_content, null);
		mContext = getActivity();
		gal = (AutoGallery) view.findViewById(R.id.gal);
		dragableCircle = (DragableCircle)  view.findViewById(R.id.dragable);
		name = (TextView)  view.findViewById(R.id.name);
		oldPrice = (TextView)  view.findViewById(R.id.old_price);
		newPrice = (TextView)  view.findViewById(R.id.new_price);
		applyFor = (TextView)  view.findViewById(R.id.apply_for);
		hintText = (TextView)  view.findViewById(R.id.hint_text);
		bottom = (LinearLayout)  view.findViewById(R.id.bottom);
		hint = (LinearLayout)  view.findViewById(R.id.hint);
		content = (LinearLayout)  view.findViewById(R.id.content);
		
		// Draws a line through the base price so it reads as the old price.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间加横线
		
		// getDimensionPixelSize rounds while getDimensionPixelOffset truncates: a 13.6px dimension
		// gives 14 here and 13 on the next line.
		middleFont = getResources().getDimensionPixelSize(R.dimen.font_size_middle);
		smallFont = getResources().getDimensionPixelOffset(R.dimen.font_size_small);
		
		// Casting getDimension to int truncates, the same as getDimensionPixelOffset.
		middlePadding = (int) getResources().getDimension(R.dimen.middle_padding);
		smallPadding = (int) getResources().getDimension(R.dimen.small_padding);
		highPadding = (int) getResources().getDimension(R.dimen.high_padding);
		
		gray = getResources().getColor(R.color.text_color_gray_light);
		
		mAdapter = new PromotionContentGalAdapter(mContext, imgs);
		gal.setAdapter(mAdapter);
		gal.setOnItemSelectedListener(new OnItemSelectedListener() {
			/**
			 * item被选中时，更新指示器的位置
			 * @param position 选中的position
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions map one-to-one to indicator dots; invalidate forces the
				// indicator to redraw at once.
				dragableCircle.setCurrentScreen(position);
				dragableCircle.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Arguments must exist here and supply "id" even when MODEL is given, because the apply
		// request sends only this id.
		id = getArguments().getString("id");
		
		applyFor.setOnClickListener(this);
		
		// Example: a 1080px screen with middlePadding 20 gives width 1040.
		width = UtlsTools.getwidth(mContext) - middlePadding*2;
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_for:
			//提交申请
			JoinPreUserRunnable runnable = new JoinPreUserRunnable(id);
			runnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(runnable);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// A model whose id is zero or negative counts as incomplete and falls back to the network.
		if (bundle != null && bundle.containsKey(MODEL)) {
			model = (PreActivitiesModel) bundle.getSerializable(MODEL);
			if (model != null && model.getId() > 0) {
				//数据非空
				loadView();
			} else {
				//向网络请求数据
				loadData();
			}
		} else {
			//向网络请求数据
			loadData();
		}
	}
	
	//向网络请求数据
	private void loadData() {
		// The response comes back as MSG_GET_PROMOTION_CONTENT_SUCCESS or as one of the error
		// codes.
		GetPromotionContentRunnable runnable = new GetPromotionContentRunnable(id);
		runnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(runnable);
	}
	
	private void dismissProgressDialog() {
		// The field stays null until the first MSG_PREPARE, so before any request this does
		// nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	//显示提交申请成功的对话框
	@SuppressWarnings("deprecation")
	private void showKnowDialog() {
		// Touching outside the dialog does not close it; its single button labelled dialog_know
		// dismisses it.
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
        noticeDialog.setDialogTouchBgDismiss(false);

        noticeDialog.setTitle("");
        noticeDialog.setContent("老板，您的申请已提交，审核通过后活动即将开始，请您耐心等待");
        noticeDialog.setDialogSingleBt(true, getResources().getString(R.string.dialog_know),
                "");

        noticeDialog.setOnFirstClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
	}
	
	/**
	 * 加载数据
	 * 
	 */
	private void loadView(){
		// Expects model to be set and its detail, image list and content list to be present.
		PreActivitiesModel.GoodsDetail goodsDetail = model.getmDetail();
		name.setText(goodsDetail.getName());
		oldPrice.setText(goodsDetail.getBasePrice() + "元");
		newPrice.setText(goodsDetail.getPrice() + "元");
		
		imgs.clear();
		imgs.addAll(goodsDetail.getImgs());
		
		// The indicator dot count is set to the new image count before the gallery is notified, so
		// dots and pages match.
		dragableCircle.SetCircleCount(imgs.size());
		mAdapter.notifyDataSetChanged();
		
		// attend 0 shows the apply bar, 1 shows the hint, 2 and 3 hide both; any other value
		// leaves both views as they were.
		switch (model.getAttend()) {
		case 0:
			bottom.setVisibility(View.VISIBLE);
			hint.setVisibility(View.GONE);
			break;
		
		case 1:
			hint.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			break;
			
		case 2:
			hint.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			break;
			
		case 3:
			hint.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
		List<PreActivitiesModel.Content> contents = model.getContent();
		// An empty content list leaves views from an earlier load in place; otherwise the column
		// is cleared and rebuilt, each entry adding a white title chip, then an optional gray
		// description, then an optional image.
		if(contents.size() > 0){
			content.removeAllViews();
			for(int i=0;i<contents.size();i++){
				TextView tip = new TextView(mContext);
				tip.setText(contents.get(i).getName());
				tip.setTextColor(Color.WHITE);
				tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleFont);
				tip.setPadding(middlePadding, smallPadding, middlePadding, smallPadding);
				tip.setBackgroundResource(R.drawable.bg_tip);
				
				LinearLayout.LayoutParams tipLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only left and top margins are set, which indents each chip and spaces it from
				// the item above.
				tipLP.setMargins(middlePadding, highPadding, 0, 0);
				content.addView(tip, tipLP);
				
				String value = contents.get(i).getValue();
				// The description view is added only when CheckUtil.checkNotNull accepts the
				// value.
				if(CheckUtil.checkNotNull(value)){
					TextView desc  = new TextView(mContext);
					desc.setText(value);
					desc.setTextColor(gray);
					// Adds 1px between lines on top of a 1.0 spacing multiplier.
					desc.setLineSpacing(1, 1);
					desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleFont);
					desc.setPadding(middlePadding, highPadding, middlePadding, highPadding);
					content.addView(desc, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				final String url = contents.get(i).getImg();
				if(CheckUtil.checkNotNull(url)){
					// The view is added straight away at default size with FIT_CENTER; its final
					// size is set only when loading completes.
					final ImageView img = new ImageView(mContext);
					img.setScaleType(ScaleType.FIT_CENTER);
					// The stored path is relative and is prefixed with the image host.
					ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + url, img, YoumiyouApplication.options, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String url, View view, Bitmap bitmap) {
							
							// The height scales to keep the aspect ratio at the fixed width: width
							// 1040 and a 520x300 bitmap give rate 2.0 and height 600, and FIT_XY
							// then fills that box exactly.
							float bitmapWidth = bitmap.getWidth();
							float rate = width/bitmapWidth;
							int bitmapHeight = (int) (bitmap.getHeight() * rate);
							
							LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams((int)width,bitmapHeight);
							imgLP.setMargins(0,highPadding,0,0);
							img.setScaleType(ScaleType.FIT_XY);
							img.setLayoutParams(imgLP);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
					// Views are added in loop order, so each image follows its own title and
					// description.
					content.addView(img);
				}
			}
		}
	}
}
