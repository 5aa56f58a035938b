/*
 * Fetches records selected by a mark string with a GET and posts them as MSG_GET_RECORD_SUCCESS
 * after MSG_PREPARE. A connect timeout reruns Run once. A second timeout posts MSG_TIMEOUT, while
 * other errors post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetRecordRunnable extends BaseRunnable {

	private String mark;
	/**
	 * One-shot retry flag that stays set for this instance after the first timeout.
	 */
	private boolean isStop=false;

	public GetRecordRunnable(String mark) {
		this.mark = mark;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetRecordApi api = new GetRecordApi();
			api.handleHttpGet();

			JSONObject obj = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_RECORD_SUCCESS, obj);
		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			// Non-timeout failures are printed and post 5.
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}

	private class GetRecordApi extends HttpGetResponse<JSONObject> {

		public GetRecordApi() {
			// The mark is inserted into the URL template as given, without encoding.
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_RECORD_URL,
					mark));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
