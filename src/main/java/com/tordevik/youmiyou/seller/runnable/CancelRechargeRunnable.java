/*
 * Cancels a recharge by posting its id to the cancel-recharge URL. It sends MSG_PREPARE first,
 * then MSG_CANCEL_RECHARGE_SUCCESS with the parsed JSON, MSG_TIMEOUT or MSG_FAILURE. A first
 * connect timeout reruns Run once, after which further timeouts are reported directly.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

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

public class CancelRechargeRunnable extends BaseRunnable {
	/**
	 * Flipped by the first connect timeout and never reset, so one instance retries at most once.
	 */
	private boolean isStop = false;
	private String id;

	public CancelRechargeRunnable(String id) {
		super();
		this.id = id;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			CancelRechargeApi api = new CancelRechargeApi();
			api.handleHttpPost();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_CANCEL_RECHARGE_SUCCESS, json);
		} catch (ConnectTimeoutException e) {
			// The recursive call repeats the whole request, including MSG_PREPARE, and the log
			// line follows only after it returns.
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

	private class CancelRechargeApi extends HttpPostResponse<JSONObject> {

		public CancelRechargeApi() {
			setUrl(YoumuyouUrl.CANCEl_RECHARGE_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

			// The single form field is id; getParams puts the same key and value in its map.
			valuePairs.add(new BasicNameValuePair("id", id));

			return new UrlEncodedFormEntity(valuePairs, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();

			mParams.put("id", id);

			return mParams;
		}

	}

}
