/*
 * Fetches the content for one promotion id with a GET. It posts MSG_PREPARE first and then
 * MSG_GET_PROMOTION_CONTENT_SUCCESS with the parsed JSON. A connect timeout gets one rerun of Run;
 * a second timeout posts MSG_TIMEOUT, and other errors post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetPromotionContentRunnable extends BaseRunnable {

	private String id;
	/**
	 * Starts false in the constructor, and once the first timeout sets it, this instance never
	 * retries again.
	 */
	private boolean isStop;

	public GetPromotionContentRunnable(String id) {
		isStop = false;
		this.id = id;
	}

	@Override
	public void Run() {

		obtainMessage(HandlerMessage.MSG_PREPARE);

		try {
			GetPromotionContentApi api = new GetPromotionContentApi();
			api.handleHttpGet();

			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_PROMOTION_CONTENT_SUCCESS, jsonObject);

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

	private class GetPromotionContentApi extends HttpGetResponse<JSONObject> {

		public GetPromotionContentApi() {

			// The id fills GET_PREORDER_DETAIL_URL, which is the template this request uses.
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_PREORDER_DETAIL_URL, id));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
