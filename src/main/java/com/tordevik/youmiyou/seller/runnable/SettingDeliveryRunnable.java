/*
 * Posts an order ID to SERVEDCODE_URL and reports the parsed JSON reply with
 * MSG_SETTINGDELIVERY_SUCCESS. Run sends MSG_PREPARE first, retries once on a connection timeout,
 * and otherwise ends with MSG_TIMEOUT or MSG_FAILURE.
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

public class SettingDeliveryRunnable extends BaseRunnable {
	private boolean isStop = false;
	/**
	 * -1 means no order: both request builders then leave out the order field entirely, so the
	 * form is empty.
	 */
	private int mOrderId;
	public SettingDeliveryRunnable(int mOrderId) {
		super();
		this.mOrderId = mOrderId;
	}
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			SettingDeliveryApi api = new SettingDeliveryApi();
			api.handleHttpPost();
			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_SETTINGDELIVERY_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// On the first timeout the flag is set and Run is re-entered once; a second timeout
			// sends MSG_TIMEOUT instead.
			if(!isStop){
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			}else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		}catch (Exception e) {
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}
	
	private class SettingDeliveryApi extends HttpPostResponse<JSONObject> {

		public SettingDeliveryApi() {
			setUrl(YoumuyouUrl.SERVEDCODE_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			// Example: an mOrderId of 42 yields the body order=42, while -1 yields an empty form.
			if (mOrderId!=-1) {
				mParams.add(new BasicNameValuePair("order", String.valueOf(mOrderId)));
			}
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			
			if (mOrderId!=-1) {
				mParams.put("order", String.valueOf(mOrderId));
			}
			return mParams;
		}

	}
}
