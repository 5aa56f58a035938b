/*
 * Posts an edited GoodDetailModel, including its model and weight values with their unit IDs, to
 * UPDATE_STD_GOODS_URL and reports the parsed JSON reply with MSG_UPDATE_GOODS_SUCCESS. Run sends
 * MSG_PREPARE first and retries once on a connection timeout. A second timeout gives MSG_TIMEOUT,
 * and any other exception prints its trace and gives MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodDetailModel;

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

public class UpdateNoStdGoodZsRunnable extends BaseRunnable{
	/**
	 * Stays false until the first connection timeout; once it is true, a later timeout is reported
	 * instead of retried.
	 */
	private boolean isStop = false;
	private GoodDetailModel mDetailModel;
	
	
	public UpdateNoStdGoodZsRunnable(GoodDetailModel mDetailModel) {
		super();
		this.mDetailModel = mDetailModel;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			UpdateNoStdGoodZsApi updateNoStdGoodZsApi = new UpdateNoStdGoodZsApi();
			updateNoStdGoodZsApi.handleHttpPost();
			JSONObject jsonObject = updateNoStdGoodZsApi.getResult();
			obtainMessage(HandlerMessage.MSG_UPDATE_GOODS_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// Re-enters Run once; the log line is written only after that nested attempt has
			// finished, whatever its outcome.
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
	
	private class UpdateNoStdGoodZsApi extends HttpPostResponse<JSONObject> {

		public UpdateNoStdGoodZsApi() {
			setUrl(YoumuyouUrl.UPDATE_STD_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("id", mDetailModel.getId()));
			// Double.toString always writes a decimal point, so a price of 12 goes out as "12.0"
			// and one of 12.5 as "12.5".
			mParams.add(new BasicNameValuePair("price", Double.toString(mDetailModel.getPrice())));
			mParams.add(new BasicNameValuePair("soldout", mDetailModel.isSoldOut()?"1":"0"));
			mParams.add(new BasicNameValuePair("model_value", mDetailModel.getModelValue()));
			mParams.add(new BasicNameValuePair("model_unit", mDetailModel.getModelUnitId()));
			mParams.add(new BasicNameValuePair("weight_value", mDetailModel.getWeightValue()));
			mParams.add(new BasicNameValuePair("weight_unit", mDetailModel.getWeightUnitId()));
			mParams.add(new BasicNameValuePair("hot", mDetailModel.isHot()?"1":"0"));
			// hot sends "1" when true, but is_del flips isInShop: an item in the shop gives "0",
			// and one removed gives "1".
			mParams.add(new BasicNameValuePair("is_del", mDetailModel.isInShop()?"0":"1"));
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			
			mParams.put("id", mDetailModel.getId());
			mParams.put("price", Double.toString(mDetailModel.getPrice()));
			mParams.put("soldout", mDetailModel.isSoldOut()?"1":"0");
			mParams.put("model_value", mDetailModel.getModelValue());
			mParams.put("model_unit", mDetailModel.getModelUnitId());
			mParams.put("weight_value", mDetailModel.getWeightValue());
			mParams.put("weight_unit", mDetailModel.getWeightUnitId());
			mParams.put("hot", mDetailModel.isHot()?"1":"0");
			mParams.put("is_del", mDetailModel.isInShop()?"0":"1");
			
			return mParams;
		}

	}
}
