/*
 * Posts one goods entry to the add-goods URL on the calling thread and reports the outcome through
 * BaseRunnable messages: MSG_PREPARE first, then MSG_ADD_GOOD_SUCCESS with the parsed JSON,
 * MSG_TIMEOUT or MSG_FAILURE. Run creates an AddGoodApi whose builders read the shared
 * GoodsInfoModel, posts it, and reads the JSON that setResult stored. A connect timeout gives
 * exactly one more attempt through a recursive Run call.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddGoodsRunnable extends BaseRunnable {
	private GoodsInfoModel mGoodInfoModel;
	/**
	 * Set by the first connect timeout and never cleared, so an instance gets at most one retry
	 * over its whole life, including later calls to Run.
	 */
	private boolean isStop = false;

	public AddGoodsRunnable(GoodsInfoModel goodInfoModel) {
		mGoodInfoModel = goodInfoModel;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {

			AddGoodApi addGoodApi = new AddGoodApi();
			addGoodApi.handleHttpPost();
			JSONObject json = addGoodApi.getResult();
			obtainMessage(HandlerMessage.MSG_ADD_GOOD_SUCCESS, json);

		} catch (ConnectTimeoutException e) {
			// The retry sends MSG_PREPARE again and ends with its own final message; the log line
			// is written only after that retried call returns.
			if (!isStop) {
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}

	public class AddGoodApi extends HttpPostResponse<JSONObject> {

		public AddGoodApi() {
			setUrl(YoumuyouUrl.ADD_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			int id = mGoodInfoModel.getId();
			// With a non-zero id, only id and price are posted. With id 0, name is sent, plus
			// photo_id when the image id is non-zero and model and barcode when non-null. For
			// example, id 0, image id 0, model null and a barcode set posts name, barcode and
			// price.
			if (id != 0) {
				String idStr = String.valueOf(mGoodInfoModel.getId());
				mParams.add(new BasicNameValuePair("id", idStr));
			} else {
				mParams.add(new BasicNameValuePair("name", mGoodInfoModel.getName()));
				int photo_id = mGoodInfoModel.getImgId();
				if (photo_id != 0) {
					String photoIdStr = String.valueOf(mGoodInfoModel.getImgId());
					mParams.add(new BasicNameValuePair("photo_id", photoIdStr));
				}
				String model = mGoodInfoModel.getModel();
				if (model != null) {
					mParams.add(new BasicNameValuePair("model", model));
				}
				String barcode = mGoodInfoModel.getBarcode();
				if (barcode != null) {
					mParams.add(new BasicNameValuePair("barcode", barcode));
				}
			}
			// Added on both branches, so every request carries a price.
			mParams.add(new BasicNameValuePair("price", String.valueOf(mGoodInfoModel.getPrice())));
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Yields the same keys and values as getHttpEntity; a field added to one builder
			// should be added to the other.
			Map<String, Object> mParams = new HashMap<String, Object>();

			int id = mGoodInfoModel.getId();
			if (id != 0) {
				String idStr = String.valueOf(mGoodInfoModel.getId());
				mParams.put("id", idStr);
			} else {
				mParams.put("name", mGoodInfoModel.getName());
				int photo_id = mGoodInfoModel.getImgId();
				if (photo_id != 0) {
					String photoIdStr = String.valueOf(mGoodInfoModel.getImgId());
					mParams.put("photo_id", photoIdStr);
				}
				String model = mGoodInfoModel.getModel();
				if (model != null) {
					mParams.put("model", model);
				}
				String barcode = mGoodInfoModel.getBarcode();
				if (barcode != null) {
					mParams.put("barcode", barcode);
				}
			}
			mParams.put("price", String.valueOf(mGoodInfoModel.getPrice()));

			return mParams;
		}
	}
}
