/*
 * Drives a goods form that either creates a new item or edits an existing one, chosen by the
 * good_id argument. In edit mode it fetches the item first and fills the form only when the reply
 * arrives. Taking a photo starts the camera, then compresses and uploads the picture; the returned
 * photo id is stored on the shared GoodsInfoModel. Each network task runs on ThreadPool and
 * reports back through mHandler, which shows a progress dialog, reads the JSON reply and swaps in
 * a success fragment. The sold-out, hot and shelf buttons only toggle flags on mGoodInfo; those
 * flags are sent with the next submit.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.GoodsDetailActivity;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.runnable.AddGoodsRunnable;
import com.tordevik.youmiyou.seller.runnable.GetGoodDetailByIdRunnable;
import com.tordevik.youmiyou.seller.runnable.GoodsToSaleRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.UpdateGoodsRunnable;
import com.tordevik.youmiyou.seller.runnable.UploadPhotoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.FileUtil;
import com.tordevik.youmiyou.seller.util.ImageUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上架商品
 */
@SuppressLint("NewApi")
public class SaleGoodsFragment extends Fragment implements OnClickListener {
	/**
	 * Request code for the camera intent started by takePhoto; onActivityResult acts only on
	 * results carrying this code.
	 */
	public static final int ADD_GOODS_RESULT = 8888;
	private Context mContext;
	private ImageView mGoodsImage;
	private Button submit;
	private EditText mEdtPrice;
	private EditText mEdtName;
	private EditText mEdtModel;
	private EditText mEdtBarcode;
	private GoodsInfoModel mGoodInfo;
	private String mPhotoPath;
	/**
	 * Id of the item being edited; used only in edit mode, where it is always greater than zero.
	 */
	private int goodId;
	private ProgressDialog mProgressDialog;
	/**
	 * True when the fragment was opened without a positive good_id, so submit creates a new item
	 * instead of updating one.
	 */
	private boolean isAdd = false;
	/**
	 * Set once an upload task is queued and cleared when its reply is handled, so submit can tell
	 * "still uploading" apart from "no photo yet".
	 */
	private boolean mIsUplodingPhoto = false;

	private LinearLayout llSoldout;
	private LinearLayout llHot;
	private LinearLayout llShelf;
	private LinearLayout actionSoldout;
	private LinearLayout actionHot;
	private LinearLayout actionShelf;

	private TextView tvSoldout;
	private TextView tvHot;
	private TextView tvShelf;

	private LinearLayout llPrice;
	private LinearLayout llModel;
	private LinearLayout llGoodsname;
	private LinearLayout llBarcode;

	/**
	 * On-shop state as loaded from the server; initData copies it before it may force mGoodInfo's
	 * flag to true, so it keeps the loaded value.
	 */
	private boolean inShop;

	private ImageView mSoldoutView;
	private ImageView mHotView;
	private ImageView mShelfView;
	/**
	 * Host activity cast in onCreateView, so this fragment must be hosted by GoodsDetailActivity.
	 */
	private GoodsDetailActivity activity;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The progress dialog is created once and reused; it is skipped while mContext is
			// still null, before onCreateView has run.
			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext,
						"您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_GET_GOOD_DETAIL_SUCCESS:
				dismissProgressDialog();
				if (msg.obj != null) {

					JSONObject jsonObject = (JSONObject) msg.obj;
					if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
						try {
							// The detail's data object becomes the whole model, replacing any
							// earlier mGoodInfo, and only then are the form fields filled.
							mGoodInfo = GoodsInfoModel.format(
									jsonObject.getJSONObject("data"), "");
							initData();
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}
				break;
			// A reply that is null, not a JSONObject or missing errmsg throws inside the try; it
			// is printed and nothing else changes.
			case HandlerMessage.MSG_ADD_GOOD_SUCCESS:
				dismissProgressDialog();

				try {
					JSONObject json = (JSONObject) msg.obj;
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						switch (errno) {
						case 0: // 成功
							showAddGoodsSuccess();
							break;
						default:
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						Toast.makeText(getActivity(),
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HandlerMessage.MSG_UPDATE_GOODS_SUCCESS:
				dismissProgressDialog();

				try {
					JSONObject json = (JSONObject) msg.obj;
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						switch (errno) {
						case 0: // 成功
							showUpdateOkFragment();
							break;
						default:
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						Toast.makeText(getActivity(),
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HandlerMessage.MSG_UPLOAD_PHOTO_SUCCESS:
				dismissProgressDialog();

				try {
					JSONObject json = (JSONObject) msg.obj;
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						switch (errno) {
						case 0: // 成功
							JSONObject data = json.getJSONObject("data");
							// A non-zero image id is what the add-mode submit check tests for, so
							// the submit is blocked until this line runs.
							mGoodInfo.setImgId(data.getInt("photo_id"));
							File photo = new File(mPhotoPath);
							Log.d("photo", mPhotoPath);
							if (photo.exists()) {
								// The local camera file is removed once the server has the photo,
								// so only the uploaded copy remains.
								photo.delete();
							}
							Toast.makeText(getActivity(), "照片已上传成功！",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						Toast.makeText(getActivity(),
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared after the try, whether the upload succeeded, failed or threw, so the
				// submit's wait message does not persist once a reply has been handled.
				mIsUplodingPhoto = false;
				break;
			case HandlerMessage.MSG_GOODS_TO_SALE_SUCCESS:
				dismissProgressDialog();
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						switch (errno) {
						case 0: // 成功
							// Unlike the plain update path, this success screen gets isupdate set
							// to true in its arguments.
							UpdateSuccessFragment fragment = new UpdateSuccessFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("isupdate", true);
							fragment.setArguments(bundle);
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.ll_pro_detail_fragment,
											fragment).commit();
							break;
						default:
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						Toast.makeText(getActivity(),
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Message codes not handled above go to the shared RequestHandler after the dialog is
			// closed.
			default:
				dismissProgressDialog();
				RequestHandler.handleMessage(getActivity(), msg);
				break;
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_sale, null);
		mContext = getActivity();
		mSoldoutView = (ImageView) view.findViewById(R.id.iv_soldout);
		mHotView = (ImageView) view.findViewById(R.id.iv_no_std_action_sell_hot);
		mShelfView = (ImageView) view
				.findViewById(R.id.iv_no_std_action_off_shelf);
		llSoldout = (LinearLayout) view.findViewById(R.id.ll_soldout);
		llHot = (LinearLayout) view.findViewById(R.id.ll_hot);
		llShelf = (LinearLayout) view.findViewById(R.id.ll_shelf);
		actionSoldout = (LinearLayout) view.findViewById(R.id.action_soldout);
		actionHot = (LinearLayout) view.findViewById(R.id.action_sell_hot);
		actionShelf = (LinearLayout) view.findViewById(R.id.action_shelf);

		tvSoldout = (TextView) view.findViewById(R.id.tv_soldout);
		tvHot = (TextView) view.findViewById(R.id.tv_no_std_action_sell_hot);
		tvShelf = (TextView) view.findViewById(R.id.tv_no_std_action_off_shelf);
		llPrice = (LinearLayout) view.findViewById(R.id.ll_price);
		llModel = (LinearLayout) view.findViewById(R.id.ll_model);
		llGoodsname = (LinearLayout) view.findViewById(R.id.ll_goodsname);
		llBarcode = (LinearLayout) view.findViewById(R.id.ll_barcode);

		mEdtName = (EditText) view.findViewById(R.id.tv_sale_goods_name);
		mEdtModel = (EditText) view.findViewById(R.id.tv_sale_goods_model);
		mEdtBarcode = (EditText) view.findViewById(R.id.ev_add_goods_barcode);

		actionHot.setOnClickListener(this);
		actionShelf.setOnClickListener(this);
		actionSoldout.setOnClickListener(this);

		mEdtPrice = (EditText) view.findViewById(R.id.ev_sale_goods_price);
		mGoodsImage = (ImageView) view.findViewById(R.id.iv_sale_goods_image);
		submit = (Button) view.findViewById(R.id.bt_sale_goods_update);

		mGoodsImage.setOnClickListener(this);
		submit.setOnClickListener(this);
		mSoldoutView.setOnClickListener(this);
		activity = (GoodsDetailActivity) getActivity();
		// Missing arguments, or a good_id of zero or less, select add mode with an empty model and
		// editable name, model and barcode.
		if (getArguments() == null || getArguments().getInt("good_id") <= 0) {
			mGoodInfo = new GoodsInfoModel();
			submit.setText("添加商品");

			isAdd = true;

			llGoodsname.setBackgroundResource(R.drawable.rect_stroke_bg);
			llModel.setBackgroundResource(R.drawable.rect_stroke_bg);
			mEdtName.setEnabled(true);
			mEdtModel.setEnabled(true);
			llBarcode.setVisibility(View.VISIBLE);

		} else {
			// Edit mode starts the detail request right away; name and model stay read-only and
			// the barcode row is hidden.
			goodId = getArguments().getInt("good_id");
			isAdd = false;
			getGoodDetail();
			llBarcode.setVisibility(View.GONE);
			mEdtName.setEnabled(false);
			mEdtModel.setEnabled(false);
			llModel.setBackground(null);
			llGoodsname.setBackground(null);
		}

		return view;
	}

	/**
	 * Runs only after the detail reply; it pushes the model to the host and sets each text field
	 * and toggle from it.
	 */
	private void initData() {
		if (activity != null) {
			activity.setRightCorrect(mGoodInfo);
		}
		// Read before the else branch below may force the model's flag to true, so inShop keeps
		// the server's value.
		inShop = mGoodInfo.isInShop();
		mEdtModel.setText(mGoodInfo.getModel());
		mEdtName.setText(mGoodInfo.getName());
		mEdtPrice.setText(String.valueOf(mGoodInfo.getPrice()));

		updateSoldout(mGoodInfo.isSoldout());
		updateIsHot(mGoodInfo.isHot());
		// The image URL is YoumuyouUrl.IMG_HOST followed by the stored image name.
		ImageLoader.getInstance().displayImage(
				YoumuyouUrl.IMG_HOST + mGoodInfo.getImg(), mGoodsImage,
				YoumiyouApplication.options);
		// An item already in the shop is updated; otherwise the form becomes a put-on-sale form
		// with price 1.0 and the shelf flag set, which updateIsInShop then shows.
		if (mGoodInfo.isInShop()) {
			submit.setText("更新商品信息");
		} else {
			submit.setText("添加商品");
			mEdtPrice.setText("1.0");
			mGoodInfo.setInShop(true);
		}
		updateIsInShop(mGoodInfo.isInShop());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * goodId is sent as a string; the reply reaches mHandler like every other task.
	 */
	private void getGoodDetail() {
		GetGoodDetailByIdRunnable getGoodDetailByIdRunnable = new GetGoodDetailByIdRunnable(
				goodId + "");
		getGoodDetailByIdRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(getGoodDetailByIdRunnable);
	}

	/**
	 * A true value shows the pressed look offering "cancel stockout"; false shows the plain look
	 * offering "set stockout". The model flag is written only if it differs.
	 */
	private void updateSoldout(boolean soldout) {
		if (soldout) {
			mSoldoutView.setImageResource(R.drawable.icon_stockout_cancel);
			tvSoldout.setText(getResources().getString(R.string.cancel_stockout));
			tvSoldout.setTextColor(getResources().getColor(R.color.white));
			actionSoldout.setBackgroundResource(R.drawable.bt_good_action_bg_p);
		} else {
			mSoldoutView.setImageResource(R.drawable.icon_stockout);
			tvSoldout.setText(getResources().getString(R.string.set_stockout));
			tvSoldout.setTextColor(getResources().getColor(
					R.color.text_color_dark_gray));
			actionSoldout.setBackgroundResource(R.drawable.bt_good_action_bg);
		}
		if (soldout != mGoodInfo.isSoldout()) {
			mGoodInfo.setSoldout(soldout);
		}
	}

	/**
	 * The button shows the action on offer: an item in the shop gets the plain "set off shelf"
	 * look, one not in the shop gets the pressed "re on shelf" look.
	 */
	private void updateIsInShop(boolean isShop) {
		if (isShop) {
			mShelfView.setImageResource(R.drawable.icon_off_shelf);
			tvShelf.setText(getResources()
					.getString(R.string.set_off_shelf));
			tvShelf.setTextColor(getResources().getColor(
					R.color.text_color_dark_gray));
			actionShelf.setBackgroundResource(R.drawable.bt_good_action_bg);
		} else {
			mShelfView.setImageResource(R.drawable.icon_on_shelf);
			tvShelf.setText(getResources().getString(R.string.re_on_shelf));
			tvShelf.setTextColor(getResources().getColor(R.color.white));
			actionShelf.setBackgroundResource(R.drawable.bt_good_action_bg_p);
		}
		if (isShop != mGoodInfo.isInShop()) {
			mGoodInfo.setInShop(isShop);
		}
	}

	/**
	 * Same pattern as updateSoldout, for the hot-sell flag.
	 */
	private void updateIsHot(boolean hot){
		if (hot) {
			mHotView.setImageResource(R.drawable.icon_hot_sell_cancel);
			tvHot.setText(getResources().getString(R.string.cancel_hot_sell));
			tvHot.setTextColor(getResources().getColor(R.color.white));
			actionHot.setBackgroundResource(R.drawable.bt_good_action_bg_p);
		} else {
			mHotView.setImageResource(R.drawable.icon_hot_sell);
			tvHot.setText(getResources().getString(R.string.set_hot_sell));
			tvHot.setTextColor(getResources().getColor(
					R.color.text_color_dark_gray));
			actionHot.setBackgroundResource(R.drawable.bt_good_action_bg);
		}
		if (hot != mGoodInfo.isHot()) {
			mGoodInfo.setHot(hot);
		}
	}

	/**
	 * Does nothing if the camera did not write the file at mPhotoPath.
	 */
	public void uploadPhoto() {
		File photo = new File(mPhotoPath);
		if (photo.exists()) {
			Bitmap bitmap = ImageUtil.getBitmap(mPhotoPath);
			// The preview is a 180 by 180 thumbnail taken from the full bitmap before it is
			// compressed.
			mGoodsImage.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap,
					180, 180));
			// The file is compressed at its own path before upload, so the runnable receives the
			// compressed file.
			ImageUtil.compressImage(mPhotoPath);
			UploadPhotoRunnable photoRunnable = new UploadPhotoRunnable(
					mPhotoPath);
			photoRunnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(photoRunnable);
			// Set after the task is queued; submit checks this flag to choose its message while
			// the image id is still 0.
			mIsUplodingPhoto = true;
		}
	}

	@Override
	public void onClick(View v) {
		// In edit mode mGoodInfo stays null until the detail arrives, and after a failed detail
		// request; nothing on the form can be changed or sent before that.
		if (mGoodInfo == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.bt_sale_goods_update: {
			if (isAdd) {
				String priceStr = mEdtPrice.getText().toString();
				String name = mEdtName.getText().toString();
				String model = mEdtModel.getText().toString();
				// An image id of 0 means no upload has succeeded yet; the checks then run in order
				// image, price, name, model, and the first failure stops the submit.
				if (mGoodInfo.getImgId() == 0) {
					if (mIsUplodingPhoto) {
						Toast.makeText(getActivity(), "请等待商品图片上传完成！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "请先上传商品图片",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (priceStr.length() == 0) {
					Toast.makeText(getActivity(), "请填写商品价格",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (name.length() == 0) {
					Toast.makeText(getActivity(), "请填写商品名称",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (model.length() == 0) {
					Toast.makeText(getActivity(), "请填写商品规格",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Text such as "abc" fails Double.valueOf and shows the same prompt as an empty
				// price.
				try {
					mGoodInfo.setPrice(Double.valueOf(priceStr));
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "请填写商品价格",
							Toast.LENGTH_SHORT).show();
					return;
				}
				mGoodInfo.setName(name);
				mGoodInfo.setModel(model);
				// The barcode is not checked, so an empty barcode is sent as an empty string.
				mGoodInfo.setBarcode(mEdtBarcode.getText().toString());

				AddGoodsRunnable runable = new AddGoodsRunnable(mGoodInfo);
				runable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(runable);
			} else {
				// Edit mode checks only the price, because name and model are read-only here.
				String priceStr = mEdtPrice.getText().toString();
				if (!CheckUtil.checkNotNull(priceStr)) {
					UtlsTools.showLongToast(mContext, "请填写商品价格");
					return;
				}
				try {
					mGoodInfo.setPrice(Double.valueOf(priceStr));
				} catch (NumberFormatException e) {
					UtlsTools.showLongToast(mContext, "请填写商品价格");
					return;
				}
				// This is true exactly when inShop is true, so items that were on sale when loaded
				// are updated, and all others are put on sale, whatever the shelf toggle shows.
				if (mGoodInfo.isInShop() && inShop || inShop) {
					UpdateGoodsRunnable runnable = new UpdateGoodsRunnable(
							mGoodInfo);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
					// update price
				} else {
					GoodsToSaleRunnable runnable = new GoodsToSaleRunnable(
							mGoodInfo);
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				}

			}
		}
			break;
		case R.id.iv_sale_goods_image: {
			try {
				takePhoto();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.action_soldout: {
			updateSoldout(!mGoodInfo.isSoldout());
		}
			break;
		case R.id.action_sell_hot: {
			updateIsHot(!mGoodInfo.isHot());
		}
			break;
		case R.id.action_shelf: {
			// The shelf state is captured as final so the dialog callback below sees the value
			// from the moment of the click.
			final boolean shelf = mGoodInfo.isInShop();
			if (shelf) { // already on shelf
				// Taking an item off the shelf goes through a two-button dialog: the first button
				// only closes it, the second clears the flag and then closes it.
				final YmyNoticeDialog dialog = new YmyNoticeDialog(mContext);
				dialog.setContent(StringUtil.format(getResources().getString(
						R.string.sure_to_set_off_shelf), mGoodInfo.getName()));
				dialog.setDialogSingleBt(false, getResources().getString(
						R.string.cancel), getResources()
						.getString(R.string.submit));
				dialog.setOnFirstClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnSecondClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Here shelf is true, so this always passes false.
						updateIsInShop(shelf ? false : true);
						dialog.dismiss();
					}
				});
			} else {
				// Here shelf is false, so putting an item on the shelf takes effect at once, with
				// no confirmation.
				updateIsInShop(shelf ? false : true);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Works only when external storage is mounted; otherwise a toast is shown and no camera is
	 * started.
	 */
	private void takePhoto() throws IOException {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File folder = FileUtil.getSdcardFolder();
			// The value kept is the one set from photoFile two lines below; that absolute path is
			// what uploadPhoto later reads.
			mPhotoPath = folder.toString() + "/" + getPhotoFileName();
			File photoFile = new File(folder, (getPhotoFileName()));
			mPhotoPath = photoFile.getAbsolutePath();
			if (!photoFile.exists()) {
				// The empty file is created before the camera starts and the camera is told to
				// write into it through EXTRA_OUTPUT.
				photoFile.createNewFile();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, ADD_GOODS_RESULT);
		} else {
			Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED starts the upload; uploadPhoto still checks that
		// the file exists.
		if (requestCode == ADD_GOODS_RESULT && resultCode != Activity.RESULT_CANCELED) {
			uploadPhoto();
		}
	}

	/**
	 * Names are a timestamp to the second in the form IMG_yyyyMMdd_HHmmss.jpg, so two photos in
	 * the same second share one name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Shown after an update succeeds; it replaces the detail container with no arguments, unlike
	 * the put-on-sale case.
	 */
	private void showUpdateOkFragment() {
		UpdateSuccessFragment fragment = new UpdateSuccessFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment).commit();
	}

	/**
	 * Shown after a new item is added; it replaces the same detail container as the update
	 * screens.
	 */
	private void showAddGoodsSuccess() {
		UploadSuccessFragment fragment = new UploadSuccessFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment).commit();
	}

	/**
	 * Safe to call before any request has run, since the dialog is created only by MSG_PREPARE.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
