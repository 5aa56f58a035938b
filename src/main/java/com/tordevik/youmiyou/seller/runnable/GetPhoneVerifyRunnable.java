/*
 * Requests a phone verification code from a fixed URL that takes no inputs. After MSG_PREPARE it
 * posts the JSON result as MSG_GET_VERIFY_CODE_SUCCESS. On a connect timeout Run calls itself once
 * more, and a repeated timeout posts MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetPhoneVerifyRunnable extends BaseRunnable {

	private boolean isStop = false;
	
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			GetPhoneVerifyApi phoneVerifyApi = new GetPhoneVerifyApi();
			phoneVerifyApi.handleHttpGet();

			JSONObject json = phoneVerifyApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_VERIFY_CODE_SUCCESS, json);
		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				// The retry posts MSG_PREPARE again and settles its own outcome, so the receiver
				// sees two prepare messages; the log line runs only after the retry returns.
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			// Other failures are printed and post 5.
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}

	private class GetPhoneVerifyApi extends HttpGetResponse<JSONObject> {

		public GetPhoneVerifyApi() {
			setUrl(YoumuyouUrl.GET_PHONE_VERIFY);
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
