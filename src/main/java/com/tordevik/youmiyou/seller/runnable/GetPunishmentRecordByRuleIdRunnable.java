/*
 * Fetches punishment records for a term and a rule id, together with sinceld, and posts them as
 * MSG_GET_PUNISHMENTTERMBYRULEID_SUCCESS. Run posts MSG_PREPARE first. On a connect timeout it
 * reruns once and then posts MSG_TIMEOUT; other exceptions post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetPunishmentRecordByRuleIdRunnable extends BaseRunnable {

	private int term;
	private int ruleId;
	private int sinceld;
	/**
	 * Flips to true on the first timeout and is never reset, so reusing the instance gives no
	 * further retries.
	 */
	private boolean isStop = false;

	public GetPunishmentRecordByRuleIdRunnable(int term, int ruleId, int sinceld) {
		this.term = term;
		this.ruleId = ruleId;
		this.sinceld = sinceld;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetPunishmentRecordApi api = new GetPunishmentRecordApi();
			api.handleHttpGet();

			obtainMessage(HandlerMessage.MSG_GET_PUNISHMENTTERMBYRULEID_SUCCESS, api.getResult());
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

	private class GetPunishmentRecordApi extends HttpGetResponse<JSONObject> {

		public GetPunishmentRecordApi() {
			// The three ints fill the template in the order term, ruleId, sinceld, and reordering
			// these arguments changes the query.
			setUrl(StringUtil
					.format(YoumuyouUrl.GET_PUNISHMENTTERMBYRULEID_URL,
							term, ruleId, sinceld));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
