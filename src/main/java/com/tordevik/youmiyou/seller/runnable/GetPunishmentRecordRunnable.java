/*
 * Fetches punishment records for the sinceld value, formatted into GET_TERM_URL, and posts them as
 * MSG_GET_PUNISHMENTRECORD_SUCCESS. Run posts MSG_PREPARE and then makes the GET. A connect
 * timeout reruns Run once, and a second timeout posts MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

//惩罚详情记录 按每期来区分
public class GetPunishmentRecordRunnable extends BaseRunnable {

	private int sinceld;
	/**
	 * Guards the single retry and stays true afterwards, so this instance cannot retry again.
	 */
	private boolean isStop = false;

	public GetPunishmentRecordRunnable(int sinceld) {
		this.sinceld = sinceld;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);

		try {
			GetPunishmentRecordApi api = new GetPunishmentRecordApi();
			api.handleHttpGet();

			obtainMessage(HandlerMessage.MSG_GET_PUNISHMENTRECORD_SUCCESS, api.getResult());
		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The rerun posts its own MSG_PREPARE, so a receiver may see that message twice
				// before one outcome.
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

	private class GetPunishmentRecordApi extends HttpGetResponse<JSONObject> {

		public GetPunishmentRecordApi() {
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_TERM_URL,
					sinceld));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}
	}
}
