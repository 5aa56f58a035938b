/*
 * Posts a price, a hot flag and a sold-out flag for one goods id to the same add-goods URL that
 * AddGoodsRunnable uses. It reports MSG_PREPARE, then MSG_ADD_GOOD_SUCCESS with the JSON reply,
 * MSG_TIMEOUT or MSG_FAILURE. A connect timeout gets one recursive retry, guarded by isStop.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.PriceUtil;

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

public class AddStdGoodRunnable extends BaseRunnable {
	private String goodId;
	private double price;
	private int hot, soldOut;
	/**
	 * Never reset after the first timeout, so only the first connect timeout of this instance is
	 * retried.
	 */
	private boolean isStop = false;

	public AddStdGoodRunnable(String goodId, double price, int hot, int soldOut) {
		this.goodId = goodId;
		this.price = price;
		this.hot = hot;
		this.soldOut = soldOut;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {

			AddStdGoodApi addStdGoodApi = new AddStdGoodApi();
			addStdGoodApi.handleHttpPost();
			JSONObject json = addStdGoodApi.getResult();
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

	private class AddStdGoodApi extends HttpPostResponse<JSONObject> {

		public AddStdGoodApi() {
			setUrl(YoumuyouUrl.ADD_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();

			mParams.add(new BasicNameValuePair("id", goodId));
			// The price is formatted through PriceUtil.getShortPrice rather than String.valueOf.
			// getParams makes the same call, so both builders send the same text.
			mParams.add(new BasicNameValuePair("price", PriceUtil.getShortPrice(price)));
			// hot and soldout go out as plain decimal integers; for example, hot 1 and soldOut 0
			// become "1" and "0".
			mParams.add(new BasicNameValuePair("hot", Integer.toString(hot)));
			mParams.add(new BasicNameValuePair("soldout", Integer.toString(soldOut)));
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);

		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();

			mParams.put("id", goodId);
			mParams.put("price", PriceUtil.getShortPrice(price));
			// Concatenating with an empty string gives the same text that Integer.toString gives
			// in getHttpEntity.
			mParams.put("hot", hot + "");
			mParams.put("soldout", soldOut + "");

			return mParams;
		}

	}

}
