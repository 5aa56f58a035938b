/*
 * Sends a POST with no body to the promotion URL and forwards getResult directly as
 * MSG_GET_PROMOTION_SUCCESS. It uses the same retry shape as the other runnables: one rerun of Run
 * on a connect timeout, MSG_TIMEOUT on a second timeout, and MSG_FAILURE for anything else.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetPromotionRunnable extends BaseRunnable {
	private boolean isStop = false;

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);

		try {
			GetPromotionApi api = new GetPromotionApi();
			api.handleHttpPost();
			obtainMessage(HandlerMessage.MSG_GET_PROMOTION_SUCCESS, api.getResult());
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

	private class GetPromotionApi extends HttpPostResponse<JSONObject> {

		public GetPromotionApi() {
			setUrl(YoumuyouUrl.GET_PROMOTION_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			// No form entity is built, so this request sends no body fields.
			return null;
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// There is no parameter map either, so both overrides return null on every call.
			return null;
		}

	}

}
