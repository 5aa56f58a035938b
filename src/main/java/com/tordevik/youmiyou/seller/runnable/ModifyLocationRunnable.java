/*
 * Sends a latitude and longitude pair, kept as strings, to the location-update endpoint as a UTF-8
 * form POST, and reports MSG_MODIFY_LOCATION_SUCCESS with the JSON reply. Run sends MSG_PREPARE,
 * and the inner api then reads the outer fields directly. One connect timeout re-runs the request,
 * a second gives MSG_TIMEOUT, and other errors give MSG_FAILURE.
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
 * 修改定位
 */
public class ModifyLocationRunnable extends BaseRunnable {

	/**
	 * Passed through unchanged as text; nothing here checks their format or range.
	 */
	private String latitude;
	private String longitude;
	
	private boolean isStop = false;
	public ModifyLocationRunnable(String latitude, String longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		
		try{
			ModifyLocationApi api = new ModifyLocationApi();
			api.handleHttpPost();
			obtainMessage(HandlerMessage.MSG_MODIFY_LOCATION_SUCCESS,api.getResult());
		}catch (ConnectTimeoutException e) {
			if(!isStop){
				isStop = true;
				// The recursive call starts over with a fresh ModifyLocationApi and a second
				// MSG_PREPARE, and the log line follows once it returns.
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

	private class ModifyLocationApi extends HttpPostResponse<JSONObject>{

		public ModifyLocationApi() {
			super();
			this.setUrl(YoumuyouUrl.MODIFY_LOCATION_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("latitude", latitude));
			valuePairs.add(new BasicNameValuePair("longitude", longitude));
			return new UrlEncodedFormEntity(valuePairs,"UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Returns the same two keys and values as the form body, as a map.
			Map<String, Object>mParams = new HashMap<String, Object>();
			mParams.put("latitude", latitude);
			mParams.put("longitude", longitude);
			return mParams;
		}

		
		
	}


}
