/*
 * Fetches reward records for a term, filtered by reward type and order type together with sinceld,
 * and posts them as MSG_GET_REWARDTERMBYTYPE_SUCCESS. Run posts MSG_PREPARE, builds the request
 * from the four int fields, and on success forwards getResult directly. A connect timeout reruns
 * Run once; a second timeout posts MSG_TIMEOUT, and other exceptions post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetRewardRecordByTypeRunnable extends BaseRunnable {

	private int term;
	private int rewardType;
	private int orderType;
	private int sinceld;
	/**
	 * Set by the first timeout and left set, which limits the instance to one retry.
	 */
	private boolean isStop = false;

	public GetRewardRecordByTypeRunnable(int term, int rewardType,
			int orderType, int sinceld) {
		this.term = term;
		this.rewardType = rewardType;
		this.orderType = orderType;
		this.sinceld = sinceld;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetRewardRecordByTypeApi api = new GetRewardRecordByTypeApi();
			api.handleHttpGet();

			obtainMessage(HandlerMessage.MSG_GET_REWARDTERMBYTYPE_SUCCESS, api.getResult());
		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The rerun rebuilds the URL from the unchanged fields, so it repeats exactly the
				// same query.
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

	private class GetRewardRecordByTypeApi extends HttpGetResponse<JSONObject> {

		public GetRewardRecordByTypeApi() {
			// This builds the reward search URL. The fields fill term,
			// reward_typ, order_typ and sinceId in that order.
			setUrl(StringUtil
					.format(YoumuyouUrl.GET_REWARDTERMBYTYPE_URL,
							term, rewardType, orderType, sinceld));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
