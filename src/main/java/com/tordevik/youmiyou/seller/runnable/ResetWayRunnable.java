/*
 * POSTs one order id, as a UTF-8 form field named order, to the reset-way endpoint and reports
 * MSG_RESET_WAY_SUCCESS with the JSON reply. Run sends MSG_PREPARE and retries once on a connect
 * timeout by calling itself, then reports MSG_TIMEOUT. Any other exception gives MSG_FAILURE.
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

/**
 * 重置配送方式
 */
public class ResetWayRunnable extends BaseRunnable{

	/**
	 * Kept as a string and sent unchanged; no format check happens here.
	 */
	private String orderId;
	private boolean isStop = false;
	public ResetWayRunnable(String orderId) {
		super();
		this.orderId = orderId;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try{
			ResetWayApi api = new ResetWayApi();
			api.handleHttpPost();
			obtainMessage(HandlerMessage.MSG_RESET_WAY_SUCCESS,api.getResult());
		}catch (ConnectTimeoutException e) {
			if(!isStop){
				isStop = true;
				// This is the second and last attempt: isStop is already true, so another timeout
				// reports MSG_TIMEOUT instead of recursing again.
				Run();
				Log.i("Runnable", "执行二次");
			}else{
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		}catch(Exception e){
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}
	
	private class ResetWayApi extends HttpPostResponse<JSONObject>{

		public ResetWayApi() {
			super();
			this.setUrl(YoumuyouUrl.RESET_WAY_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("order", orderId));
			return new UrlEncodedFormEntity(valuePairs,"UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object>mParams = new HashMap<String, Object>();
			mParams.put("order", orderId);
			return mParams;
		}

		
		
	}

}
