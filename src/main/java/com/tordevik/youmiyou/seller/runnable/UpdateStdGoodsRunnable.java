/*
 * Sends one standard good's edited fields to the server as a form POST and reports the outcome
 * through handler messages. Run first signals MSG_PREPARE, then the inner API object reads the
 * shared mGoodInfoModel to build the request and parses the reply into JSON, which goes out with
 * MSG_UPDATE_GOODS_SUCCESS. A connection timeout triggers one recursive retry guarded by isStop. A
 * second timeout sends MSG_TIMEOUT, and any other exception sends MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.NoCodeGoodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UpdateStdGoodsRunnable extends BaseRunnable {
	
	/**
	 * Set on the first timeout and never cleared, so each instance retries at most once over its
	 * lifetime.
	 */
	private boolean isStop = false;
	private NoCodeGoodModel mGoodInfoModel;

	public UpdateStdGoodsRunnable(NoCodeGoodModel goodInfoModel) {
		super();
		this.mGoodInfoModel = goodInfoModel;
	}

	@Override
	public void Run() 
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		
		try 
		{
			UpdateStdGoodApi api = new UpdateStdGoodApi();
			api.handleHttpPost();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_UPDATE_GOODS_SUCCESS, json);
		} 
		catch (ConnectTimeoutException e) 
		{
			// 超时后重试一次
			if(!isStop){
				// Setting the flag before recursing is what stops the retry from looping. The
				// retry sends MSG_PREPARE again, and the log line runs only after the second
				// attempt returns.
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			}else{
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
		
	}

	public class UpdateStdGoodApi extends HttpPostResponse<JSONObject>{

		public UpdateStdGoodApi() {
			super();
			setUrl(YoumuyouUrl.UPDATE_STD_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			// Booleans go out as 1 or 0, and is_del inverts isInShop, so a good that is not in the
			// shop sends is_del=1.
			mParams.add(new BasicNameValuePair("id", String.valueOf(mGoodInfoModel.getId())));
			mParams.add(new BasicNameValuePair("price", String.valueOf(mGoodInfoModel.getPrice())));
			mParams.add(new BasicNameValuePair("soldout", String.valueOf(mGoodInfoModel.isSoldout() ? 1 : 0)));
			mParams.add(new BasicNameValuePair("hot", String.valueOf(mGoodInfoModel.isHot() ? 1 : 0)));
			mParams.add(new BasicNameValuePair("is_del", String.valueOf(!mGoodInfoModel.isInShop() ? 1 : 0)));
			// Concatenating with an empty string turns the value into text, so a null object would
			// be sent as the word null.
			mParams.add(new BasicNameValuePair("model_value", mGoodInfoModel.getModelValue()+""));
			mParams.add(new BasicNameValuePair("model_unit", mGoodInfoModel.getModelUnit()+""));
			mParams.add(new BasicNameValuePair("weight_value", mGoodInfoModel.getWeightValue()+""));
			mParams.add(new BasicNameValuePair("weight_unit", mGoodInfoModel.getWeightUnit()+""));
			// The form is encoded as UTF-8 so that non-ASCII values survive.
			return new UrlEncodedFormEntity(mParams,HTTP.UTF_8);
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Holds the same nine fields as the form entity, all as strings, so both lists must be
			// kept in step when a field changes.
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("id", String.valueOf(mGoodInfoModel.getId()));
			mParams.put("price", String.valueOf(mGoodInfoModel.getPrice()));
			mParams.put("soldout", String.valueOf(mGoodInfoModel.isSoldout() ? 1 : 0));
			mParams.put("hot", String.valueOf(mGoodInfoModel.isHot() ? 1 : 0));
			mParams.put("is_del", String.valueOf(!mGoodInfoModel.isInShop() ? 1 : 0));
			mParams.put("model_value", mGoodInfoModel.getModelValue()+"");
			mParams.put("model_unit", mGoodInfoModel.getModelUnit()+"");
			mParams.put("weight_value", mGoodInfoModel.getWeightValue()+"");
			mParams.put("weight_unit", mGoodInfoModel.getWeightUnit()+"");
			return mParams;
		}
		
	}
}
