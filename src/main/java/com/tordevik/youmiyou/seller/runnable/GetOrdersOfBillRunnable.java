/*
 * Requests a term's bill orders and reports through handler messages. Run posts MSG_PREPARE,
 * builds the request from mTermId and mSinceId, and posts the JSON result on success. A connect
 * timeout reruns Run once; a second timeout posts MSG_TIMEOUT, and other exceptions post
 * MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetOrdersOfBillRunnable extends BaseRunnable {

	private String mTermId;
	private String mSinceId;
	/**
	 * Set on the first timeout and never cleared, so one instance retries at most once.
	 */
	private boolean isStop = false;

	public GetOrdersOfBillRunnable(String termId, String sinceId) {
		mTermId = termId;
		mSinceId = sinceId;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetOrdersOfBillApi api = new GetOrdersOfBillApi();
			api.handleHttp();

			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_ORDERS_OF_BILL_SUCCESS, json);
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

	public class GetOrdersOfBillApi extends HttpGetResponse<JSONObject> {

		public GetOrdersOfBillApi() {
			String url = StringUtil.format(
					YoumuyouUrl.GET_ORDERS_OF_BILL_URL,
					mTermId);
			// A null sinceId leaves the parameter out, while "20" appends "&sinceId=20" to the
			// formatted URL.
			if (mSinceId != null) {
				url += "&sinceId=" + mSinceId;
			}
			setUrl(url);
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
