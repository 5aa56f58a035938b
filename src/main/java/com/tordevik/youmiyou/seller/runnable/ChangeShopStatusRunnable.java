/*
 * Requests a shop status change by posting to the change-status URL without adding any fields of
 * its own. It reports MSG_PREPARE, then MSG_CHANGE_SHOP_STATUS_SUCCESS with the JSON reply,
 * MSG_TIMEOUT or MSG_FAILURE. A first connect timeout reruns Run once, guarded by isStop.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class ChangeShopStatusRunnable extends BaseRunnable {
	private boolean isStop = false;

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			ChangeShopStatusApi api = new ChangeShopStatusApi();
			api.handleHttpPost();
			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_CHANGE_SHOP_STATUS_SUCCESS, jsonObject);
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

	private class ChangeShopStatusApi extends HttpPostResponse<JSONObject> {

		public ChangeShopStatusApi() {
			setUrl(YoumuyouUrl.CHANGE_SHOP_STATUS_URL);
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		/**
		 * Both builders return null, so this class supplies no body fields and no parameter map;
		 * the request is defined by the URL and by HttpPostResponse.
		 */
		@Override
		public HttpEntity getHttpEntity() throws Exception {
			return null;
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			return null;
		}

	}
}
