/*
 * Fetches the pre-user data for a promotion id and posts it as MSG_GET_PREUSER_SUCCESS after a
 * leading MSG_PREPARE. The inner request class reads id from the outer object when Run builds it,
 * so id must be set before Run starts. A connect timeout reruns Run once before MSG_TIMEOUT is
 * posted.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetPromotionPreUserRunnable extends BaseRunnable {

	private String id;
	private boolean isStop;

	public GetPromotionPreUserRunnable(String id) {
		isStop = false;
		this.id = id;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);

		try {
			GetPromotionPreUserApi api = new GetPromotionPreUserApi();
			api.handleHttpGet();

			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_PREUSER_SUCCESS, jsonObject);

		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The recursive call retries with the same id and catches its own exceptions.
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

	private class GetPromotionPreUserApi extends HttpGetResponse<JSONObject> {

		public GetPromotionPreUserApi() {

			setUrl(StringUtil.format(YoumuyouUrl.GET_PREUSER_URL, id));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
