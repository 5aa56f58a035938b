/*
 * Sends a POST carrying an id and a count to GET_RECEIVEDPREUSER_URL and posts the JSON reply as
 * MSG_GET_RECEIVED_PREUSER_SUCCESS. The request supplies the same two fields in two forms: a
 * URL-encoded form entity and a parameter map. Run follows the shared pattern: MSG_PREPARE first,
 * one rerun on a connect timeout, MSG_TIMEOUT on a second timeout, and MSG_FAILURE otherwise.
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

public class GetReceivedPreOrderRunnable extends BaseRunnable {

	private String id;
	private boolean isStop;
	/**
	 * This value is sent under the key "count", not "num".
	 */
	private String num;

	public GetReceivedPreOrderRunnable(String id, String num) {
		isStop = false;
		this.id = id;
		this.num = num;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);

		try {
			GetReceivedPreOrderApi api = new GetReceivedPreOrderApi();
			api.handleHttpPost();

			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_RECEIVED_PREUSER_SUCCESS, jsonObject);

		} catch (ConnectTimeoutException e) {
			if (!isStop) {
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			// Other failures are printed and send 5 after 0.
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}

	}

	private class GetReceivedPreOrderApi extends HttpPostResponse<JSONObject> {

		public GetReceivedPreOrderApi() {
			setUrl(YoumuyouUrl.GET_RECEIVEDPREUSER_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			// No charset is passed, so the library's default encodes the form. The keys here must
			// match the keys in getParams.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("id", id));
			nvps.add(new BasicNameValuePair("count", num));
			return new UrlEncodedFormEntity(nvps);
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Mirrors getHttpEntity with id and count as strings, so id "7" and num "2" give the
			// map {id=7, count=2}.
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("id", id);
			mParams.put("count", num);
			return mParams;
		}

	}

}
