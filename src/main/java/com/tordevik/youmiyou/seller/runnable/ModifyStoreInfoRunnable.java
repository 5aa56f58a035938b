/*
 * Updates shop details taken from a LoginModel (fixed phone, address, phone, shop name and
 * nickname) plus an is_complete flag. These are sent as a UTF-8 form POST, and the JSON reply is
 * reported as MSG_MODIFY_STOREINFO_SUCCESS. Run reports MSG_PREPARE before the request. On a
 * connect timeout it re-enters itself once, guarded by isStop, and reports MSG_TIMEOUT if that
 * attempt also times out. Other exceptions give MSG_FAILURE.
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
 * 修改店铺信息
 * 
 */
public class ModifyStoreInfoRunnable extends BaseRunnable {

	private LoginModel model;
	/**
	 * Sent to the server as the string "1" when true and "0" when false, in both the form body and
	 * the parameter map.
	 */
	private boolean isComplete;
	
	private boolean isStop = false;


	public ModifyStoreInfoRunnable(LoginModel model,boolean isComplete) {
		super();
		this.model = model;
		this.isComplete = isComplete;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		
		try{
			ModifyStoreInfoApi api = new ModifyStoreInfoApi();
			api.handleHttpPost();
			obtainMessage(HandlerMessage.MSG_MODIFY_STOREINFO_SUCCESS,api.getResult());
		}catch (ConnectTimeoutException e) {
			// Only one retry happens per instance, since isStop is never reset after this.
			if(!isStop){
				isStop = true;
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
	
	private class ModifyStoreInfoApi extends HttpPostResponse<JSONObject>{

		public ModifyStoreInfoApi() {
			super();
			this.setUrl(YoumuyouUrl.MODIFY_STOREINFO_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("fixed_phone", model.getFixedPhone()));
			valuePairs.add(new BasicNameValuePair("address", model.getAddress()));
			valuePairs.add(new BasicNameValuePair("phone", model.getPhone()));
			valuePairs.add(new BasicNameValuePair("shop_name", model.getShopName()));
			// The nickname field is filled from the model's user name, not from a separate
			// nickname value.
			valuePairs.add(new BasicNameValuePair("nickname", model.getUserName()));
			if(isComplete){
				valuePairs.add(new BasicNameValuePair("is_complete", "1"));
			}else{
				valuePairs.add(new BasicNameValuePair("is_complete", "0"));
			}
			return new UrlEncodedFormEntity(valuePairs,"UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Keeps the same six entries as getHttpEntity, including the same "1"/"0" mapping for
			// is_complete, so a change to one side needs the matching change in the other.
			Map<String, Object>mParams = new HashMap<String, Object>();
			mParams.put("fixed_phone", model.getFixedPhone());
			mParams.put("address", model.getAddress());
			mParams.put("phone", model.getPhone());
			mParams.put("shop_name", model.getShopName());
			mParams.put("nickname", model.getUserName());
			if(isComplete){
				mParams.put("is_complete", "1");
			}else{
				mParams.put("is_complete", "0");
			}
			
			return mParams;
		}

		
		
	}


}
