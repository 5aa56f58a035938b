/*
 * Fetches reward content for a term and a type and posts it as MSG_GET_REWARD_CONTENT_SUCCESS,
 * preceded by MSG_PREPARE. On a connect timeout Run calls itself once. A second timeout posts
 * MSG_TIMEOUT, and any other exception posts MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetRewardContentRunnable extends BaseRunnable {

	private int term;
	private int type;
	private boolean isStop = false;

	public GetRewardContentRunnable(int term, int type) {
		this.term = term;
		this.type = type;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetRewardContentApi api = new GetRewardContentApi();
			api.handleHttpGet();

			obtainMessage(HandlerMessage.MSG_GET_REWARD_CONTENT_SUCCESS, api.getResult());
		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The recursive call settles the outcome itself; this frame only logs afterwards.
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

	private class GetRewardContentApi extends HttpGetResponse<JSONObject> {

		public GetRewardContentApi() {
			// Argument order matters: term fills the first slot and type the second, so term 2 and
			// type 1 format as (2, 1).
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_REWARD_CONTENT_URL,
					term,type));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
