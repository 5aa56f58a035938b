/*
 * Logs a seller in by POSTing the username and password from a LoginModel. It reports
 * MSG_LOGIN_SUCCESS with the JSON reply, or MSG_TIMEOUT or MSG_FAILURE, through obtainMessage.
 * With isDelay set, the success message is held back until at least two seconds after the runnable
 * was built. A connect timeout gets one recursive retry, guarded by isStop.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.LoginModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginRunnable extends BaseRunnable {

	private LoginModel mLoginModel;

	private boolean isStop = false;

	private boolean isDelay;
	/**
	 * This is construction time, not the start of Run, so time spent queued and any first
	 * timed-out attempt both count toward the two seconds.
	 */
	long oldmillis;
	public LoginRunnable(LoginModel LoginModel, boolean isDelay) {
		super();
		
		this.mLoginModel = LoginModel;
		this.isDelay = isDelay;
		oldmillis = System.currentTimeMillis();
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			LoginApi loginApi = new LoginApi();
			loginApi.handleHttpPost();
			JSONObject json = loginApi.getResult();
			if (isDelay) {
				// deliver the result no earlier than 2 seconds after creation
				long newmillis = System.currentTimeMillis();
				long useTime = (int) (newmillis - oldmillis);
				// Example: a reply 700 ms after construction gives 2000 - 700 = 1300, so the
				// message is posted with a 1300 ms delay. A reply at 2500 ms gives -500, and the
				// message goes out at once.
				long waitTime = 2000 - useTime;
				if (waitTime > 0) {
					obtainMessage(HandlerMessage.MSG_LOGIN_SUCCESS, json, waitTime);
				} else {
					obtainMessage(HandlerMessage.MSG_LOGIN_SUCCESS, json);
				}
			}else {
				obtainMessage(HandlerMessage.MSG_LOGIN_SUCCESS, json);
			}
		} catch (ConnectTimeoutException e) {
			// 超时 则执行多一次
			if (!isStop) {
				isStop = true;
				// Only the first timeout retries, because isStop stays true afterwards and a
				// second timeout yields MSG_TIMEOUT.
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

	public class LoginApi extends HttpPostResponse<JSONObject> {
		public LoginApi() {
			super();
			this.setUrl(YoumuyouUrl.LOGIN_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("username", mLoginModel
					.getUserName()));
			mParams.add(new BasicNameValuePair("password", mLoginModel
					.getPassword()));

			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("username", mLoginModel.getUserName());
			mParams.put("password", mLoginModel.getPassword());

			return mParams;
		}

	}
}
