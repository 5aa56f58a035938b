/*
 * Fetches the details of one recharge record by id and posts them as
 * MSG_GET_RECHARGE_DETAIL_SUCCESS after MSG_PREPARE. GetRechargeDetailApi is an inner class, so it
 * reads id from the enclosing runnable when Run creates it. Connect timeouts get one rerun of Run,
 * and a second timeout posts MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetRechargeDetailRunnable extends BaseRunnable {

	private String id;
	private boolean isStop;

	public GetRechargeDetailRunnable(String id) {
		isStop = false;
		this.id = id;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);

		try {
			GetRechargeDetailApi api = new GetRechargeDetailApi();
			api.handleHttpGet();

			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_RECHARGE_DETAIL_SUCCESS, jsonObject);

		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The retry reuses this object, and because isStop is now true, a timeout inside
				// it posts MSG_TIMEOUT instead of recursing again.
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			// Other failures are printed, and 5 follows the 0 message.
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}

	}

	private class GetRechargeDetailApi extends HttpGetResponse<JSONObject> {

		public GetRechargeDetailApi() {
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_RECHARGE_DETAIL_URL, id));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
