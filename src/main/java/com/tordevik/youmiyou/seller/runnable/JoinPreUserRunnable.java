/*
 * Sends the given id as a form POST to the join pre-user endpoint and reports progress and the
 * parsed JSON reply through obtainMessage codes. Run sends MSG_PREPARE first, and the inner
 * JoinPreUserApi builds the request body from the outer id. A connection timeout triggers one more
 * attempt before MSG_TIMEOUT is reported.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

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

public class JoinPreUserRunnable extends BaseRunnable{

	private String id;
	
	/**
	 * Set on the first connect timeout and never cleared, so each instance retries at most once
	 * over its whole lifetime.
	 */
	private boolean isStop = false;
	public JoinPreUserRunnable(String id) {
		super();
		this.id = id;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			JoinPreUserApi api = new JoinPreUserApi();
			api.handleHttpPost();
			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_JOIN_PREUSER_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// 超时 则执行多一次
			if(!isStop){
				isStop = true;
				// The retry re-enters Run, so MSG_PREPARE is sent a second time, and the log line
				// below runs only after that attempt has finished.
				Run();
				Log.i("Runnable", "执行二次");
			}else{
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}


	
	
	private class JoinPreUserApi extends HttpPostResponse<JSONObject>{

		public JoinPreUserApi() {
			super();
			this.setUrl(YoumuyouUrl.JOIN_PREUSER_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("id", JoinPreUserRunnable.this.id));
			// No charset is passed, so the form uses the library's default encoding rather than
			// UTF-8.
			return new UrlEncodedFormEntity(valuePairs);
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson( respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("id",JoinPreUserRunnable.this.id);
			return mParams;
		}
		
	}

	
}
