/*
 * Builds the seller's add-or-edit form for a non-standard goods item. It reads the weight and
 * model unit lists and an optional existing NoCodeGoodModel from the fragment arguments. With no
 * model it runs in add mode: the user takes a photo, which is uploaded first, and the returned
 * photo id is required before the goods can be submitted. With a model it runs in edit mode,
 * pre-filling the fields and locking the name. Background runnables report back through mHandler,
 * which shows or hides the progress dialog, shows the server's errmsg on failure, and on success
 * swaps in a result fragment.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.NonStdGoodsDetailActivity;
import com.tordevik.youmiyou.seller.adapter.NonStdSpinnerAdapter;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.SpinnerDialogBottom;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.NoCodeGoodModel;
import com.tordevik.youmiyou.seller.model.UnitModel;
import com.tordevik.youmiyou.seller.runnable.AddStdGoodsRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.UpdateStdGoodsRunnable;
import com.tordevik.youmiyou.seller.runnable.UploadPhotoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.FileUtil;
import com.tordevik.youmiyou.seller.util.ImageUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 非标商店详情页面,编辑或者新增商品信息Fragment(和无码商品一样，都是非标商品)
 */
public class NonStdGoodsAddFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set from getActivity() in onCreateView; the handler checks it for null before building the
	 * progress dialog.
	 */
	private Context mContext;

	/**
	 * 提交(添加或更新商品)button
	 */
	private Button submit;

	/**
	 * 产品名称,产品价格,规格型号,重量的EditText
	 */
	private EditText edtName, edtPrice, edtModelValue, edtWeightValue;

	/**
	 * Each unit label shows the chosen unit's name, and its tag holds that unit's id; on submit
	 * the tag, not the text, is what gets sent.
	 */
	private TextView mModelUnit, mWeightUnit;

	/**
	 * 商品缩略图,缺货、热销、上下架的图标
	 */
	private ImageView img, mSoldoutView, mHotView, mShelfView;

	/**
	 * 获取商铺的所有产品的规格列表用于spinnel的显示
	 */
	private ArrayList<UnitModel> modelList = new ArrayList<UnitModel>();
	private ArrayList<UnitModel> weightList = new ArrayList<UnitModel>();

	/**
	 * The model's in-shop flag as it was on arrival, captured before onCreateView forces it to
	 * true; on submit in edit mode it chooses between the update and add requests.
	 */
	private boolean inShop;

	private TextView tvSoldout, tvHot, tvShelf;
	private LinearLayout llName, llHot, llSoldout, llShelf, actionSoldout, actionHot, actionShelf;
	/**
	 * Horizontal padding re-applied to each action button after its background changes, because
	 * setting a background resource can replace the view's padding with the drawable's.
	 */
	int callPadding;

	/**
	 * Shared by both unit pickers and replaced each time one is opened; itemSelectListener
	 * dismisses whichever dialog is current.
	 */
	public SpinnerDialogBottom mDialogBottom;

	// 提交时从输入框读取的商品信息
	private String name, price, modelUnit, modelValue, weightValue, weightUnit;
	// 商品缩略图宽度
	private int width;

	// 1 代表底部weightSpinner的点击响应
	// 2 代表底部modelSpinner的点击响应
	private int type = 0;

	/**
	 * Built during instance construction with the no-argument Handler constructor, so it is bound
	 * to the looper of the thread that creates the fragment; handleMessage runs there and can
	 * touch views.
	 */
	private Handler mHandler = initHandler();

	/**
	 * Created lazily on the first MSG_PREPARE and reused afterwards.
	 */
	private ProgressDialog mProgressDialog;

	// 是否是添加产品
	private boolean isAdd;

	// 商品图片是否正在上传
	private boolean isUploadingPhoto;

	// 修改或添加的商品实体类
	private NoCodeGoodModel mGoodInfo;

	// 商品的图片路径
	private String mPhotoPath;

	/**
	 * Rebuilt every time a unit picker opens, so each dialog gets a fresh adapter over the full
	 * list.
	 */
	private NonStdSpinnerAdapter mWeightUnitAdapter, mModelUnitAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments holding "weightunit", "modelunit" and optionally "model";
		// getArguments() is used without a null check.
		View view = inflater.inflate(R.layout.fragment_nonstd_goods_add, null);
		mContext = getActivity();
		callPadding = (int) getResources().getDimension(R.dimen.call_padding);

		mSoldoutView = (ImageView) view.findViewById(R.id.iv_soldout);
		mHotView = (ImageView) view.findViewById(R.id.iv_no_std_action_sell_hot);
		mShelfView = (ImageView) view.findViewById(R.id.iv_no_std_action_off_shelf);
		llSoldout = (LinearLayout) view.findViewById(R.id.ll_soldout);
		llHot = (LinearLayout) view.findViewById(R.id.ll_hot);
		llShelf = (LinearLayout) view.findViewById(R.id.ll_shelf);
		actionSoldout = (LinearLayout) view.findViewById(R.id.action_soldout);
		actionHot = (LinearLayout) view.findViewById(R.id.action_sell_hot);
		actionShelf = (LinearLayout) view.findViewById(R.id.action_shelf);
		tvSoldout = (TextView) view.findViewById(R.id.tv_soldout);
		tvHot = (TextView) view.findViewById(R.id.tv_no_std_action_sell_hot);
		tvShelf = (TextView) view.findViewById(R.id.tv_no_std_action_off_shelf);
		llName = (LinearLayout) view.findViewById(R.id.ll_name);
		actionHot.setOnClickListener(this);
		actionShelf.setOnClickListener(this);
		actionSoldout.setOnClickListener(this);
		Bundle bundle = getArguments();
		weightList = (ArrayList<UnitModel>) bundle.getSerializable("weightunit");
		modelList = (ArrayList<UnitModel>) bundle.getSerializable("modelunit");

		mGoodInfo = (NoCodeGoodModel) bundle.getSerializable("model");
		mWeightUnit = (TextView) view.findViewById(R.id.tv_weight_unit);
		mModelUnit = (TextView) view.findViewById(R.id.tv_model_unit);
		submit = (Button) view.findViewById(R.id.submit);
		img = (ImageView) view.findViewById(R.id.img);
		edtName = (EditText) view.findViewById(R.id.name);
		edtPrice = (EditText) view.findViewById(R.id.price);
		edtModelValue = (EditText) view.findViewById(R.id.model);
		edtWeightValue = (EditText) view.findViewById(R.id.weight);

		// Both unit lists must be non-empty: the first entry is the default label and tag, and
		// get(0) throws on an empty list.
		mWeightUnit.setTag(weightList.get(0).getId());
		mWeightUnit.setText(weightList.get(0).getName());
		mModelUnit.setText(modelList.get(0).getName());
		mModelUnit.setTag(modelList.get(0).getId());

		// Edit mode; the image click listener is not set here, so a new photo can only be taken
		// when adding.
		if (mGoodInfo != null) {
			edtName.setText(mGoodInfo.getName());
			edtPrice.setText(mGoodInfo.getPrice() + "");
			edtModelValue.setText(mGoodInfo.getModelValue() + "");
			edtWeightValue.setText(mGoodInfo.getWeightValue() + "");
			ImageLoader.getInstance().displayImage(
					YoumuyouUrl.IMG_HOST + mGoodInfo.getImg(), img,
					YoumiyouApplication.options);
			// Read before the else branch below sets the model to in shop, so this field keeps the
			// original value.
			inShop = mGoodInfo.isInShop();
			if (mGoodInfo.isInShop()) {
				submit.setText("\u66f4\u65b0\u5546\u54c1\u4fe1\u606f");
			} else {
				submit.setText("\u6dfb\u52a0\u5546\u54c1");
				// A good not yet in the shop is forced on shelf, so the shelf toggle starts in the
				// on state and the submit later sends an add request for it.
				mGoodInfo.setInShop(true);
			}

			// 按商品的单位名称选中对应的单位
			for (int i = 0; i < weightList.size(); i++) {
				if (weightList.get(i).getName().equals(mGoodInfo.getWeightUnit())) {
					mWeightUnit.setText(weightList.get(i).getName());
					mWeightUnit.setTag(weightList.get(i).getId());
					break;
				}
			}

			for (int i = 0; i < modelList.size(); i++) {
				if (modelList.get(i).getName().equals(mGoodInfo.getModelUnit())) {
					mModelUnit.setText(modelList.get(i).getName());
					mModelUnit.setTag(modelList.get(i).getId());
					break;
				}
			}

			// Called with the model's own values, so these only restyle the buttons; the guarded
			// setters inside write nothing back.
			updateSoldout(mGoodInfo.isSoldout());
			updateIsHot(mGoodInfo.isHot());
			updateIsInShop(mGoodInfo.isInShop());

			// edtName的样式
			llName.setBackground(null);
			// Locks the name in edit mode; the update submit path never reads edtName.
			edtName.setEnabled(false);
			isAdd = false;

		} else {
			// Add mode starts from an empty model, whose image id must become non-zero through a
			// photo upload before submit is accepted.
			mGoodInfo = new NoCodeGoodModel();
			img.setOnClickListener(this);
			submit.setText("\u6dfb\u52a0\u5546\u54c1");
			isAdd = true;
		}
		mSoldoutView.setOnClickListener(this);

		width = (int) getResources().getDimension(R.dimen.list_img_width);

		// type records which list the shared itemSelectListener should index; it is set before the
		// listener is attached.
		mWeightUnit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mWeightUnitAdapter = new NonStdSpinnerAdapter(getActivity());
				mWeightUnitAdapter.refreshData(weightList, 0);
				mDialogBottom = new SpinnerDialogBottom(getActivity(), R.layout.spiner_window_layout,
						R.style.dialog);
				mDialogBottom.setAdapter(mWeightUnitAdapter);
				type = 1;
				mDialogBottom.setOnItemClickListener(itemSelectListener);
				mDialogBottom.setCancelButton("\u53d6\u6d88", new View.OnClickListener() {

					public void onClick(View v) {
						mDialogBottom.dismiss();
					}
				});
				mDialogBottom.show();
			}
		});

		submit.setOnClickListener(this);

		mModelUnit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mModelUnitAdapter = new NonStdSpinnerAdapter(getActivity());
				mModelUnitAdapter.refreshData(modelList, 0);
				mDialogBottom = new SpinnerDialogBottom(getActivity(), R.layout.spiner_window_layout,
						R.style.dialog);
				mDialogBottom.setAdapter(mModelUnitAdapter);
				type = 2;
				mDialogBottom.setOnItemClickListener(itemSelectListener);
				mDialogBottom.setCancelButton("\u53d6\u6d88", new View.OnClickListener() {

					public void onClick(View v) {
						mDialogBottom.dismiss();
					}
				});
				mDialogBottom.show();
			}
		});
		return view;
	}

	/**
	 * Restyles the sold-out button for the given state and writes the flag to mGoodInfo only when
	 * it differs; the other two update methods follow the same pattern.
	 */
	private void updateSoldout(boolean soldout) {
		if (soldout) {
			mSoldoutView.setImageResource(R.drawable.icon_stockout_cancel);
			tvSoldout.setText(getResources().getString(R.string.cancel_stockout));
			tvSoldout.setTextColor(getResources().getColor(R.color.white));
			actionSoldout.setBackgroundResource(R.drawable.bt_good_action_bg_p);
			actionSoldout.setPadding(callPadding, 0, callPadding, 0);
		} else {
			mSoldoutView.setImageResource(R.drawable.icon_stockout);
			tvSoldout.setText(getResources().getString(R.string.set_stockout));
			tvSoldout.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
			actionSoldout.setBackgroundResource(R.drawable.bt_good_action_bg);
			actionSoldout.setPadding(callPadding, 0, callPadding, 0);
		}
		// Changing the flag here is the only way the toggle reaches the model that is later
		// submitted.
		if (soldout != mGoodInfo.isSoldout()) {
			mGoodInfo.setSoldout(soldout);
		}
	}

	private void updateIsInShop(boolean isShop) {

		if (isShop) {
			mShelfView.setImageResource(R.drawable.icon_off_shelf);
			tvShelf.setText(getResources().getString(R.string.set_off_shelf));
			tvShelf.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
			actionShelf.setBackgroundResource(R.drawable.bt_good_action_bg);
			actionShelf.setPadding(callPadding, 0, callPadding, 0);
		} else {
			mShelfView.setImageResource(R.drawable.icon_on_shelf);
			tvShelf.setText(getResources().getString(R.string.re_on_shelf));
			tvShelf.setTextColor(getResources().getColor(R.color.white));
			actionShelf.setBackgroundResource(R.drawable.bt_good_action_bg_p);
			actionShelf.setPadding(callPadding, 0, callPadding, 0);
		}
		if (isShop != mGoodInfo.isInShop()) {
			mGoodInfo.setInShop(isShop);
		}
	}

	private void updateIsHot(boolean hot) {
		if (hot) {
			mHotView.setImageResource(R.drawable.icon_hot_sell_cancel);
			tvHot.setText(getResources().getString(R.string.cancel_hot_sell));
			tvHot.setTextColor(getResources().getColor(R.color.white));
			actionHot.setBackgroundResource(R.drawable.bt_good_action_bg_p);
			actionHot.setPadding(callPadding, 0, callPadding, 0);
		} else {
			mHotView.setImageResource(R.drawable.icon_hot_sell);
			tvHot.setText(getResources().getString(R.string.set_hot_sell));
			tvHot.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
			actionHot.setBackgroundResource(R.drawable.bt_good_action_bg);
			actionHot.setPadding(callPadding, 0, callPadding, 0);
		}

		if (hot != mGoodInfo.isHot()) {
			mGoodInfo.setHot(hot);
		}
	}

	/**
	 * Launches the camera with EXTRA_OUTPUT pointing at a new file in the app's sdcard folder, so
	 * the full-size image is written there and onActivityResult can read it back from mPhotoPath.
	 */
	private void takePhoto() throws IOException {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File folder = FileUtil.getSdcardFolder();
			mPhotoPath = folder.toString() + "/" + getPhotoFileName();
			File photoFile = new File(folder, getPhotoFileName());
			// Replaces the string built above with the path of the File actually passed to the
			// camera; getPhotoFileName is called twice and could return a different
			// second-granularity name between calls.
			mPhotoPath = photoFile.getAbsolutePath();
			// Two captures within the same second produce the same name, so the existing file is
			// reused instead of created.
			if (!photoFile.exists()) {
				photoFile.createNewFile();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			// Request code 1 is the only code onActivityResult handles.
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), "\u5185\u5b58\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted literal plus the pattern yields names shaped like IMG_yyyyMMdd_HHmmss.jpg,
		// unique only to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 拍照后，显示缩略图，压缩图片并上传服务器获取图片id
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so the branch depends on the file at mPhotoPath existing and
		// decoding to a non-null bitmap.
		if (requestCode == 1 && CheckUtil.checkNotNull(mPhotoPath)) {
			File photo = new File(mPhotoPath);
			if (photo.exists()) {
				Bitmap bitmap = ImageUtil.getBitmap(mPhotoPath);
				if (bitmap != null) {
					// extractThumbnail scales and centre-crops to a 180 by 180 preview before the
					// file is compressed and uploaded.
					img.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 180, 180));
					ImageUtil.compressImage(mPhotoPath);
					// The runnable gets the same path, so it uploads whatever the compress step
					// leaves there.
					UploadPhotoRunnable photoRunnable = new UploadPhotoRunnable(mPhotoPath);
					photoRunnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(photoRunnable);
					// Submit in add mode reads this flag to choose between "wait for upload" and
					// "upload a photo first" messages; the upload result case resets it.
					isUploadingPhoto = true;
				}
			}
		}
	}


	/**
	 * Replaces this fragment in the detail container; the "isupdate" argument is attached only
	 * when isUpdate is true, so a false call sends no arguments at all.
	 */
	private void showUpdateOkFragment(boolean isUpdate) {
		// 修改结果
		UpdateSuccessFragment fragment = new UpdateSuccessFragment();
		if (isUpdate) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isupdate", isUpdate);
			fragment.setArguments(bundle);
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_nonstd_goods_detail_fragment, fragment).commit();
	}
	
	private void showAddGoodsSuccess() {
		UploadSuccessFragment fragment = new UploadSuccessFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_nonstd_goods_detail_fragment, fragment).commit();
	}

	/**
	 * 通知Activity商品信息已更新
	 */
	private void isExecuteResult(boolean isExecuteResult) {
		// The cast requires the host to be NonStdGoodsDetailActivity; any other host throws
		// ClassCastException.
		NonStdGoodsDetailActivity activity = (NonStdGoodsDetailActivity) getActivity();
		if (activity != null) {
			activity.setIsExecuteResult(isExecuteResult);
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private Handler initHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Every result case dismisses the progress dialog first, and each JSON case treats
				// errnum 0 as success, a non-zero errnum as failure with errmsg, and a missing
				// errnum by showing errmsg directly.
				switch (msg.what) {
				// 开始请求，显示进度框
				case HandlerMessage.MSG_PREPARE:
					if (mContext != null) {
						if (mProgressDialog == null) {
							mProgressDialog = new ProgressDialog(mContext);
						}
						mProgressDialog.show();
					}
					break;
				// 图片上传结果
				case HandlerMessage.MSG_UPLOAD_PHOTO_SUCCESS:
					dismissProgressDialog();
					try {
						// Any JSON error, including a missing errmsg or data, lands in the catch
						// block and is only printed.
						JSONObject json = (JSONObject) msg.obj;
						if (!json.isNull("errnum")) {
							int errno = json.getInt("errnum");
							if (errno == 0) {
								JSONObject data = json.getJSONObject("data");
								// This stored id is what makes mGoodInfo.getImgId() non-zero,
								// which unlocks the add submit.
								mGoodInfo.setImgId(data.getInt("photo_id"));
								File photo = new File(mPhotoPath);
								Log.d("photo", mPhotoPath);
								if (photo.exists()) {
									// The local capture is removed only after the server has
									// returned an id for it.
									photo.delete();
								}
								Toast.makeText(getActivity(), "\u7167\u7247\u5df2\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
							} else {
								String errmsg = json.getString("errmsg");
								Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), json.getString("errmsg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reset after both success and server error so the add submit stops reporting
					// an upload in progress.
					isUploadingPhoto = false;
					break;

				// 添加商品结果
				case HandlerMessage.MSG_ADD_GOOD_SUCCESS:
					dismissProgressDialog();
					try {
						JSONObject json = (JSONObject) msg.obj;
						if (!json.isNull("errnum")) {
							int errno = json.getInt("errnum");
							if (errno == 0) {
								isExecuteResult(true);
								// The add request is also sent by the edit path for goods not yet
								// in the shop, so isAdd chooses between the plain upload-success
								// screen and the update screen with "isupdate" true.
								if (isAdd) {
									showAddGoodsSuccess();
								}else {
									showUpdateOkFragment(true);
								}
							} else {
								String errmsg = json.getString("errmsg");
								Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), json.getString("errmsg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 网络异常或超时
				case HandlerMessage.MSG_TIMEOUT:
				// Timeout and no-network fall through to the same toast.
				case HandlerMessage.MSG_NO_NETWORK:
					dismissProgressDialog();
					UtlsTools.showShortToast(mContext, "\u60a8\u7684\u7f51\u7edc\u4f3c\u4e4e\u4e0d\u592a\u901a\u7545,\n\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5.");
					break;
				// 请求失败
				case HandlerMessage.MSG_FAILURE:
					dismissProgressDialog();
					UtlsTools.showShortToast(mContext, "\u8bf7\u6c42\u5931\u8d25.");
					break;

				// 更新商品结果
				case HandlerMessage.MSG_UPDATE_GOODS_SUCCESS:
					dismissProgressDialog();
					try {
						JSONObject json = (JSONObject) msg.obj;
						if (!json.isNull("errnum")) {
							int errno = json.getInt("errnum");
							if (errno == 0) {
								isExecuteResult(true);
								// A true update sends no arguments to the result fragment, unlike
								// the add-from-edit case above.
								showUpdateOkFragment(false);
							} else {
								String errmsg = json.getString("errmsg");
								Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), json.getString("errmsg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only add mode registers the image as clickable, so this case is reached only in add
		// mode.
		case R.id.img:
			try {
				takePhoto();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.submit:
			if (isAdd) {
				// 添加商品
				if (mGoodInfo != null && mGoodInfo.getImgId() != 0) {
					name = UtlsTools.editTrim(edtName);
					price = UtlsTools.editTrim(edtPrice);
					// An empty price is rejected before anything else is read; for example "12.50"
					// later parses to 12.5, while "abc" fails the parse below and shows the same
					// prompt.
					if (!CheckUtil.checkNotNull(price)) {
						UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u4ef7\u683c");
						return;
					}
					weightValue = UtlsTools.editTrim(edtWeightValue);
					modelValue = UtlsTools.editTrim(edtModelValue);
					// The tags hold unit ids, so the model receives the id turned into a string; a
					// label whose id is 2 sends "2".
					weightUnit = mWeightUnit.getTag() + "";
					modelUnit = mModelUnit.getTag() + "";
					try {
						// Returns on a bad price after nothing has been copied yet, but later
						// failures leave the fields already set on mGoodInfo in place for the next
						// attempt.
						mGoodInfo.setPrice(Double.parseDouble(price));
					} catch (NumberFormatException e) {
						UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u4ef7\u683c");
						return;
					}
					mGoodInfo.setName(name);
					mGoodInfo.setWeightUnit(weightUnit);
					mGoodInfo.setModelUnit(modelUnit);
					if (CheckUtil.checkNotNull(modelValue)) {
						// Model value is parsed as an int and weight as a double. An empty field
						// keeps the model's previous value. Text that does not parse asks for the
						// field again and sends nothing.
						try {
							// "3" parses to 3, but "3.5" fails Integer.parseInt and shows the
							// model prompt.
							mGoodInfo.setModelValue(Integer.parseInt(modelValue));
						} catch (NumberFormatException e) {
							UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u89c4\u683c");
							return;
						}
					}
					if (CheckUtil.checkNotNull(weightValue)) {
						try {
							mGoodInfo.setWeightValue(Double.parseDouble(weightValue));
						} catch (NumberFormatException e) {
							UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u91cd\u91cf");
							return;
						}
					}
					AddStdGoodsRunnable runnable = new AddStdGoodsRunnable(mGoodInfo);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				} else {
					if (isUploadingPhoto) {
						Toast.makeText(getActivity(), "\u8bf7\u7b49\u5f85\u5546\u54c1\u56fe\u7247\u4e0a\u4f20\u5b8c\u6210\uff01", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "\u8bf7\u5148\u4e0a\u4f20\u5546\u54c1\u56fe\u7247", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// 更新按钮
				price = UtlsTools.editTrim(edtPrice);
				if (!CheckUtil.checkNotNull(price)) {
					UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u4ef7\u683c");
					return;
				}
				weightValue = UtlsTools.editTrim(edtWeightValue);
				modelValue = UtlsTools.editTrim(edtModelValue);
				weightUnit = mWeightUnit.getTag() + "";
				modelUnit = mModelUnit.getTag() + "";
				try {
					mGoodInfo.setPrice(Double.parseDouble(price));
				} catch (NumberFormatException e) {
					UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u4ef7\u683c");
					return;
				}
				mGoodInfo.setWeightUnit(weightUnit);
				mGoodInfo.setModelUnit(modelUnit);
				if (CheckUtil.checkNotNull(modelValue)) {
					try {
						mGoodInfo.setModelValue(Integer.parseInt(modelValue));
					} catch (NumberFormatException e) {
						UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u89c4\u683c");
						return;
					}
				}
				if (CheckUtil.checkNotNull(weightValue)) {
					try {
						mGoodInfo.setWeightValue(Double.parseDouble(weightValue));
					} catch (NumberFormatException e) {
						UtlsTools.showShortToast(mContext, "\u8bf7\u586b\u5199\u5546\u54c1\u91cd\u91cf");
						return;
					}
				}
				// 根据是否是添加商品到货架的
				if (mGoodInfo.isInShop() && inShop || inShop) {
					UpdateStdGoodsRunnable runnable = new UpdateStdGoodsRunnable(mGoodInfo);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				} else {
					AddStdGoodsRunnable runnable = new AddStdGoodsRunnable(mGoodInfo);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				}
			}
			break;
		case R.id.action_soldout:
			// Flips the model's current flag; updateSoldout restyles the button and writes the new
			// value back.
			updateSoldout(!mGoodInfo.isSoldout());
			break;
		case R.id.action_sell_hot:
			updateIsHot(!mGoodInfo.isHot());
			break;
		case R.id.action_shelf:
			// Taking a good off the shelf goes through a confirmation dialog whose second button
			// flips the flag, while putting it back on flips it at once.
			final boolean shelf = mGoodInfo.isInShop();
			if (shelf) {
				final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(getActivity());
				noticeDialog.setContent(StringUtil.format(
						getResources().getString(R.string.sure_to_set_off_shelf), mGoodInfo.getName()));
				noticeDialog.setDialogSingleBt(false, getResources().getString(R.string.cancel),
						getResources().getString(R.string.submit));
				noticeDialog.setOnFirstClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noticeDialog.dismiss();

					}
				});
				noticeDialog.setOnSecondClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateIsInShop(!shelf);
						noticeDialog.dismiss();
					}
				});
			} else {
				updateIsInShop(!shelf);
			}
			break;
		}

	}

	/**
	 * Reads the shared type field to decide which list position indexes; the adapters are filled
	 * from the same lists starting at 0, so position maps straight to the list entry.
	 */
	AdapterView.OnItemClickListener itemSelectListener = new AdapterView.OnItemClickListener() {
		// 点击Item 监听
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (type == 1) {
				mWeightUnit.setText(weightList.get(position).getName());
				mWeightUnit.setTag(weightList.get(position).getId());

			} else if (type == 2) {
				mModelUnit.setText(modelList.get(position).getName());
				mModelUnit.setTag(modelList.get(position).getId());

			}
			// Dismisses whichever picker opened last, since both share mDialogBottom.
			mDialogBottom.dismiss();
		}
	};
}
