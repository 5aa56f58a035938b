/*
 * Collects price, name and model for one goods item, attaches a photo taken with the camera, and
 * submits the item to the server on a worker thread. A photo is captured to a file, shown as a
 * thumbnail, compressed and uploaded first. The server's photo_id goes into the shared
 * GoodsInfoModel, and the add button refuses to submit until that id is non-zero. Both background
 * tasks report back through mHandler, which shows or hides the progress dialog and reads the JSON
 * replies. A successful add replaces this screen with UploadSuccessFragment.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.runnable.AddGoodsRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.UploadPhotoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.FileUtil;
import com.tordevik.youmiyou.seller.util.ImageUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddGoodsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument key for the GoodsInfoModel this screen fills in; onCreateView reads it from
	 * getArguments().
	 */
	public static final String MODEL = "model";

	private EditText mPriceView;

	private EditText mNameView;

	private EditText mModelView;

	private EditText mBarcodeView;

	private ImageView mImageView;

	private Button mAddGoodsBtn;

	/**
	 * Model shared by both requests: the photo upload result sets its image id, and submit sets
	 * price, name and model before the whole object is handed to AddGoodsRunnable.
	 */
	private GoodsInfoModel mGoodInfo;

	/**
	 * Absolute path of the last capture target, set by takePhoto and read by uploadPhoto and by
	 * the upload result branch that deletes the file.
	 */
	private String mPhotoPath;

	private Context mContext;

	private ProgressDialog mProgressDialog;

	/**
	 * True from the moment an upload task is queued until an upload result message arrives; it
	 * only picks which hint the add button shows while no image id is set.
	 */
	private boolean mIsUplodingPhoto = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_add, null);
		mContext = getActivity();
		mPriceView = (EditText) view.findViewById(R.id.ev_add_goods_price);
		mNameView = (EditText) view.findViewById(R.id.ev_add_goods_name);
		mModelView = (EditText) view.findViewById(R.id.ev_add_goods_model);
		mBarcodeView = (EditText) view.findViewById(R.id.ev_add_goods_barcode);
		mImageView = (ImageView) view.findViewById(R.id.iv_add_goods_image);
		mAddGoodsBtn = (Button) view.findViewById(R.id.bt_sale_goods_add);
		mAddGoodsBtn.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		// Arguments must be present and should carry the model, because onClick dereferences
		// mGoodInfo with no null check.
		mGoodInfo = (GoodsInfoModel) getArguments().getSerializable(MODEL);

		// Only the barcode is pre-filled, and only when the model holds a non-empty one; the other
		// fields start blank.
		if (mGoodInfo != null && CheckUtil.checkNotNull(mGoodInfo.getBarcode())) {
			mBarcodeView.setText(mGoodInfo.getBarcode());
		}
		return view;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_sale_goods_add:
			String priceStr = mPriceView.getText().toString();
			String name = mNameView.getText().toString();
			String model = mModelView.getText().toString();
			// An image id of 0 means no photo id has come back from the server yet. This is
			// checked before any text field, so an empty form without a photo asks for the photo
			// first.
			if (mGoodInfo.getImgId() == 0) {
				if (mIsUplodingPhoto) {
					Toast.makeText(getActivity(), "请等待商品图片上传完成！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请先上传商品图片",
							Toast.LENGTH_SHORT).show();
				}
			} else if (0 == priceStr.length()) {
				Toast.makeText(getActivity(), "请填写商品价格", Toast.LENGTH_SHORT)
						.show();
			} else if (0 == name.length()) {
				Toast.makeText(getActivity(), "请填写商品名称", Toast.LENGTH_SHORT)
						.show();
			} else if (0 == model.length()) {
				Toast.makeText(getActivity(), "请填写商品规格", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only emptiness is checked above; price text that does not parse as a double, such
				// as a lone ".", asks for the price again. "12.5" becomes 12.5.
				try {
					mGoodInfo.setPrice(Double.valueOf(priceStr));
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "请填写商品价格", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				mGoodInfo.setName(name);
				mGoodInfo.setModel(model);
				AddGoodsRunnable runable = new AddGoodsRunnable(mGoodInfo);
				runable.setHandler(mHandler);
				// The runnable reports progress and its JSON reply to mHandler, so the outcome is
				// handled in the handler's add-result branch.
				ThreadPool.getInstance().runTask(runable);
			}
			break;
		case R.id.iv_add_goods_image:
			try {
				// An IOException from creating the capture file is only printed; the user sees no
				// message.
				takePhoto();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// add goods result
			case HandlerMessage.MSG_ADD_GOOD_SUCCESS:
				dismissProgressDialog();
				try {
					JSONObject json = (JSONObject) msg.obj;
					// A reply with errnum 0 counts as success. A non-zero or missing errnum shows
					// the server's errmsg. If errmsg is also absent, getString throws, and the
					// catch below only prints the exception.
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						if (errno == 0) {
							showAddGoodsSuccess();
						} else {
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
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

			// photo upload result
			case HandlerMessage.MSG_UPLOAD_PHOTO_SUCCESS:
				dismissProgressDialog();
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						if (errno == 0) {
							JSONObject data = json.getJSONObject("data");
							// Storing photo_id is what unlocks the add button, whose first check
							// is for a non-zero image id.
							mGoodInfo.setImgId(data.getInt("photo_id"));
							File photo = new File(mPhotoPath);
							Log.d("photo", mPhotoPath);
							if (photo.exists()) {
								// The local capture is removed once the server holds the photo, so
								// only the uploaded copy remains.
								photo.delete();
							}
							Toast.makeText(getActivity(), "照片已上传成功！",
									Toast.LENGTH_SHORT).show();
						} else {
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(),
								json.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is cleared after every upload reply, success or not. Failure, timeout
				// and no-network messages leave it set.
				mIsUplodingPhoto = false;
				break;

			// The dialog is created on the first prepare message and reused afterwards; it is
			// skipped if no context was captured in onCreateView.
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
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;

			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;

			// Any other message code is passed to RequestHandler after the dialog is closed.
			default:
				dismissProgressDialog();
				RequestHandler.handleMessage(getActivity(), msg);
				break;
			}
		};
	};

	/**
	 * Builds a name from IMG_, eight date digits, an underscore, six time digits and .jpg, so
	 * captures taken in different seconds get different files.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void takePhoto() throws IOException {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// 检查是否有存储卡
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File folder = FileUtil.getSdcardFolder();
			mPhotoPath = folder.toString() + "/" + getPhotoFileName();

			File photoFile = new File(folder, getPhotoFileName());
			// The path stored here, not the one built just above, is the file the camera writes to
			// and that uploadPhoto reads.
			mPhotoPath = photoFile.getAbsolutePath();
			if (!photoFile.exists()) {
				// The empty file is created up front so the camera app gets an existing target
				// through EXTRA_OUTPUT.
				photoFile.createNewFile();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			// The request is started on the hosting activity with code 8888, so its result reaches
			// the activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 8888);
		} else {
			Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing unless the capture file exists, so a cancelled capture that left no file starts
	 * no upload. Otherwise it shows a 180×180 thumbnail built from the full image and compresses
	 * the file through ImageUtil. It then queues the upload of that same path.
	 */
	public void uploadPhoto() {
		File photo = new File(mPhotoPath);
		if (photo.exists()) {
			Bitmap bitmap = ImageUtil.getBitmap(mPhotoPath);
			mImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap,
					180, 180));
			ImageUtil.compressImage(mPhotoPath);
			UploadPhotoRunnable photoRunnable = new UploadPhotoRunnable(
					mPhotoPath);
			photoRunnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(photoRunnable);
			mIsUplodingPhoto = true;
		}
	}

	private void showAddGoodsSuccess() {
		UploadSuccessFragment fragment = new UploadSuccessFragment();
		// Swaps the success screen into the shared detail container, so this form leaves that
		// container.
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment).commit();
	}

	/**
	 * Guarded because result messages can arrive before any prepare message has created the
	 * dialog.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
