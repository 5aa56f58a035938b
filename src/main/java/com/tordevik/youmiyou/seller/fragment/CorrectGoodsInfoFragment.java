/*
 * Lets the seller correct an existing goods item's name, model and barcode, and optionally replace
 * its photo. The view opens pre-filled from the GoodsInfoModel passed in the arguments, with the
 * current image loaded from the image host. Tapping the image captures a new photo. This fragment
 * receives the camera result itself and uploads the photo, and the returned photo_id is written
 * into the same model. The correct button sends the edited model through CorrectGoodsRunnable.
 * mHandler turns the replies into toasts or, on success, swaps in CorrectSuccessFragment.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;
import com.tordevik.youmiyou.seller.runnable.CorrectGoodsRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.UploadPhotoRunnable;
import com.tordevik.youmiyou.seller.util.FileUtil;
import com.tordevik.youmiyou.seller.util.ImageUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class CorrectGoodsInfoFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Argument key under which the caller passes the GoodsInfoModel to correct.
	 */
	public static final String MODEl = "model";

	/**
	 * Request code for the camera capture; onActivityResult uses it to recognise the result.
	 */
	public static final int CORRECT_GOODS_RESULT = 8889;

	private EditText mNameView;

	private EditText mModelView;

	private EditText mBarcodeView;

	private ImageView mGoodsImage;

	private Button mCorrectBtn;

	/**
	 * Model being edited; it may carry an existing image id, and a successful upload overwrites it
	 * with the new photo_id.
	 */
	private GoodsInfoModel mGoodInfo;

	private String mPhotoPath;

	private ProgressDialog mProgressDialog;

	private Context mContext;

	/**
	 * Set when an upload is queued and cleared by any upload reply. Together with an image id of
	 * 0, it blocks submitting during the first upload.
	 */
	private boolean mIsUplodingPhoto = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_correct_production,
				null);
		mNameView = (EditText) view.findViewById(R.id.ev_correct_production_name);
		mModelView = (EditText) view.findViewById(R.id.ev_correct_production_model);
		mBarcodeView = (EditText) view.findViewById(R.id.ev_correct_production_barcode);
		mGoodsImage = (ImageView) view.findViewById(R.id.iv_correct_production_image);
		mCorrectBtn = (Button) view.findViewById(R.id.bt_correct_production_correct);

		Bundle bundle = getArguments();
		// Arguments are optional here; without them mGoodInfo stays null and the fields stay
		// empty.
		if (bundle != null) {
			mGoodInfo = (GoodsInfoModel) bundle.getSerializable(MODEl);
		}
		mContext = getActivity();

		if (mGoodInfo != null) {
			mModelView.setText(mGoodInfo.getModel());
			mNameView.setText(mGoodInfo.getName());
			mBarcodeView.setText(mGoodInfo.getBarcode());
			// The stored image path is appended to YoumuyouUrl.IMG_HOST to form the URL loaded
			// into the image view with the application-wide display options.
			ImageLoader.getInstance().displayImage(YoumuyouUrl.IMG_HOST + mGoodInfo.getImg(),
					mGoodsImage, YoumiyouApplication.options);
		}

		mGoodsImage.setOnClickListener(this);
		mCorrectBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_correct_production_image:
			try {
				// A failure to create the capture file is only printed.
				takePhoto();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_correct_production_correct:
			String name = mNameView.getText().toString();
			String model = mModelView.getText().toString();
			String barcode = mBarcodeView.getText().toString();
			// Submitting waits only when an upload is running and no image id is set yet. If the
			// model already carries an image id, the correction goes through with that id even
			// mid-upload.
			if (mIsUplodingPhoto && mGoodInfo.getImgId()== 0) {
				Toast.makeText(getActivity(), "请等待商品图片上传完成！", Toast.LENGTH_SHORT).show();
			} else if (0 == name.length()) {
				Toast.makeText(getActivity(), "请填写商品名称", Toast.LENGTH_SHORT).show();
			} else if (0 == model.length()) {
				Toast.makeText(getActivity(), "请填写商品规格", Toast.LENGTH_SHORT).show();
			} else {
				// The barcode is saved without an emptiness check; only name and model are
				// required.
				mGoodInfo.setBarcode(barcode);
				mGoodInfo.setName(name);
				mGoodInfo.setModel(model);
				CorrectGoodsRunnable runable = new CorrectGoodsRunnable(
						mGoodInfo);
				runable.setHandler(mHandler);
				// The worker posts prepare, result and error messages to mHandler.
				ThreadPool.getInstance().runTask(runable);
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// correct goods result
			case HandlerMessage.MSG_CORRECT_GOODS_SUCCESS:
				dismissProgressDialog();
				try {
					JSONObject json = (JSONObject) msg.obj;
					// errnum 0 is success. A non-zero or missing errnum shows errmsg, and any JSON
					// error is only printed.
					if (!json.isNull("errnum")) {
						int errno = json.getInt("errnum");
						if (errno == 0) {
							showCorrectGoodsSuccess();
						} else {
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), json.getString("errmsg"), Toast.LENGTH_SHORT).show();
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
							// Replaces the model's image id so the next correct request sends the
							// new photo.
							mGoodInfo.setImgId(data.getInt("photo_id"));
							File photo = new File(mPhotoPath);
							Log.d("photo", mPhotoPath);
							if (photo.exists()) {
								// The local capture file is deleted once the upload is confirmed.
								photo.delete();
							}
							Toast.makeText(getActivity(), "照片已上传成功！", Toast.LENGTH_SHORT).show();
						} else {
							String errmsg = json.getString("errmsg");
							Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), json.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reset after any upload reply, including error replies.
				mIsUplodingPhoto = false;
				break;

			case HandlerMessage.MSG_PREPARE:
				if (mContext != null) {
					// Created lazily and reused for later requests.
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

			// Unlisted codes go to RequestHandler once the dialog is dismissed.
			default:
				dismissProgressDialog();
				RequestHandler.handleMessage(getActivity(), msg);
				break;
			}
		};
	};

	/**
	 * File name of IMG_, the date, the time to the second and .jpg; two captures within one second
	 * map to the same name.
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
			// mPhotoPath ends as the absolute path of the file handed to the camera.
			mPhotoPath = photoFile.getAbsolutePath();
			if (!photoFile.exists()) {
				photoFile.createNewFile();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			// Started from the fragment itself, so the result comes back to this fragment's
			// onActivityResult with CORRECT_GOODS_RESULT.
			startActivityForResult(intent, CORRECT_GOODS_RESULT);
		} else {
			Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CORRECT_GOODS_RESULT) {
			// Any result other than RESULT_CANCELED starts the upload. uploadPhoto still checks
			// that the file exists.
			if (resultCode != Activity.RESULT_CANCELED) {
				uploadPhoto();
			}
		}
	}

	private void showCorrectGoodsSuccess() {
		CorrectSuccessFragment fragment = new CorrectSuccessFragment();
		// Replaces this form inside the shared detail container with the success screen.
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_pro_detail_fragment, fragment).commit();
	}

	/**
	 * Skips everything if the capture file is missing. Otherwise it shows a 180×180 thumbnail,
	 * compresses the file via ImageUtil, queues its upload and marks an upload as running.
	 */
	public void uploadPhoto() {
		File photo = new File(mPhotoPath);
		if (photo.exists()) {
			Bitmap bitmap = ImageUtil.getBitmap(mPhotoPath);
			mGoodsImage.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap,
					180, 180));
			ImageUtil.compressImage(mPhotoPath);
			UploadPhotoRunnable photoRunnable = new UploadPhotoRunnable(mPhotoPath);
			photoRunnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(photoRunnable);
			mIsUplodingPhoto = true;
		}
	}

	/**
	 * The dialog may never have been created if no prepare message arrived.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
