/*
 * Fetches the punishment content for one term number and posts it as
 * MSG_GET_PUNISHMENT_CONTENT_SUCCESS after MSG_PREPARE. A connect timeout triggers a single rerun
 * of Run. A timeout during that rerun posts MSG_TIMEOUT instead.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetPunishmentContentRunnable extends BaseRunnable {

	private int term;
	private boolean isStop = false;

	public GetPunishmentContentRunnable(int term) {
		this.term = term;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetPunishmentContentApi api = new GetPunishmentContentApi();
			api.handleHttpGet();

			obtainMessage(HandlerMessage.MSG_GET_PUNISHMENT_CONTENT_SUCCESS, api.getResult());
		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The rerun builds a fresh request from the same term, and the log line is written
				// only after it has returned, whatever its outcome.
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			// Other failures are printed, and the receiver gets 5 after the 0.
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}

	private class GetPunishmentContentApi extends HttpGetResponse<JSONObject> {

		public GetPunishmentContentApi() {
			// The int term goes straight into the format, so term 3 fills the template's slot with
			// 3.
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_PUNISHMENT_CONTENT_URL,
					term));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
