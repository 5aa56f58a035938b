/*
 * Posts a goods entry built from a NoCodeGoodModel to the standard-goods URL and reports through
 * BaseRunnable messages: MSG_PREPARE, then MSG_ADD_GOOD_SUCCESS with the parsed JSON, MSG_TIMEOUT
 * or MSG_FAILURE. Run builds an AddStdGoodApi whose getHttpEntity and getParams read the same
 * model and produce the same keys. A first connect timeout reruns Run once, guarded by isStop.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.NoCodeGoodModel;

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

public class AddStdGoodsRunnable extends BaseRunnable {
	private NoCodeGoodModel mGoodInfoModel;
	/**
	 * Set by the first connect timeout and never cleared, so later timeouts on this instance
	 * report MSG_TIMEOUT without retrying.
	 */
	private boolean isStop = false;

	public AddStdGoodsRunnable(NoCodeGoodModel goodInfoModel) {
		mGoodInfoModel = goodInfoModel;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {

			AddStdGoodApi addGoodApi = new AddStdGoodApi();
			addGoodApi.handleHttpPost();
			JSONObject json = addGoodApi.getResult();
			obtainMessage(HandlerMessage.MSG_ADD_GOOD_SUCCESS, json);

		} catch (ConnectTimeoutException e) {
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

	public class AddStdGoodApi extends HttpPostResponse<JSONObject> {

		public AddStdGoodApi() {
			setUrl(YoumuyouUrl.ADD_STD_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			int id = mGoodInfoModel.getId();
			// A non-zero id is sent in place of name and photo_id. With id 0 the name is sent,
			// plus photo_id only when the image id is non-zero.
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
			}
			// The model and weight values and units are sent on both branches. Appending an empty
			// string turns each value into text, so an object getter returning null would post the
			// word null.
			mParams.add(new BasicNameValuePair("model_value", mGoodInfoModel.getModelValue() + ""));
			mParams.add(new BasicNameValuePair("model_unit", mGoodInfoModel.getModelUnit() + ""));
			mParams.add(new BasicNameValuePair("weight_value", mGoodInfoModel.getWeightValue() + ""));
			mParams.add(new BasicNameValuePair("weight_unit", mGoodInfoModel.getWeightUnit() + ""));

			// Price uses String.valueOf here, while AddStdGoodRunnable formats its price through
			// PriceUtil.
			mParams.add(new BasicNameValuePair("price", String.valueOf(mGoodInfoModel.getPrice())));

			// Each boolean goes out as 1 when true and 0 when false.
			mParams.add(new BasicNameValuePair("soldout", String.valueOf(mGoodInfoModel.isSoldout() ? 1 : 0)));
			mParams.add(new BasicNameValuePair("hot", String.valueOf(mGoodInfoModel.isHot() ? 1 : 0)));
			// is_del is the inverse of isInShop: an item in the shop posts is_del 0, and an item
			// not in the shop posts 1.
			mParams.add(new BasicNameValuePair("is_del", String.valueOf(mGoodInfoModel.isInShop() ? 0 : 1)));

			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);

		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Must yield the same keys and values as getHttpEntity; add or change fields in both
			// builders.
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
			}
			mParams.put("model_value", mGoodInfoModel.getModelValue() + "");
			mParams.put("model_unit", mGoodInfoModel.getModelUnit() + "");
			mParams.put("weight_value", mGoodInfoModel.getWeightValue() + "");
			mParams.put("weight_unit", mGoodInfoModel.getWeightUnit() + "");

			mParams.put("price", String.valueOf(mGoodInfoModel.getPrice()));

			mParams.put("soldout", String.valueOf(mGoodInfoModel.isSoldout() ? 1 : 0));
			mParams.put("hot", String.valueOf(mGoodInfoModel.isHot() ? 1 : 0));
			mParams.put("is_del", String.valueOf(mGoodInfoModel.isInShop() ? 0 : 1));

			return mParams;
		}

	}

}
