/*
 * Posts an edited GoodDetailModel to UPDATE_GOODS_URL, with its id, price, model text and yes/no
 * flags, and reports the parsed JSON reply with MSG_UPDATE_GOODS_SUCCESS. MSG_PREPARE comes first,
 * and one retry follows a connection timeout. A failed run ends with MSG_TIMEOUT or MSG_FAILURE.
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

public class UpdateStdGoodZsRunnable extends BaseRunnable{
	private boolean isStop = false;
	private GoodDetailModel mDetailModel;
	
	public UpdateStdGoodZsRunnable(GoodDetailModel mDetailModel) {
		super();
		this.mDetailModel = mDetailModel;
	}
	
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			UpdateStdGoodZsApi updateStdGoodZsApi = new UpdateStdGoodZsApi();
			updateStdGoodZsApi.handleHttpPost();
			JSONObject jsonObject = updateStdGoodZsApi.getResult();
			obtainMessage(HandlerMessage.MSG_UPDATE_GOODS_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// Setting the flag before recursing is what prevents a third attempt: the nested Run
			// sees it as true and sends MSG_TIMEOUT on another timeout.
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
	private class UpdateStdGoodZsApi extends HttpPostResponse<JSONObject> {

		public UpdateStdGoodZsApi() {
			setUrl(YoumuyouUrl.UPDATE_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("id", mDetailModel.getId()));
			mParams.add(new BasicNameValuePair("price", String.valueOf(mDetailModel.getPrice())));// 设置价格
			mParams.add(new BasicNameValuePair("soldout",String.valueOf(mDetailModel.isSoldOut() ? 1 : 0)));// 设置是否售罄	
			// model is sent as a single string from getModel, rather than as separate value and
			// unit fields.
			mParams.add(new BasicNameValuePair("model",mDetailModel.getModel()));// 多规格
			// Integer.toString gives the same "1"/"0" text as String.valueOf; is_del is inverted,
			// so an item kept in the shop sends is_del=0.
			mParams.add(new BasicNameValuePair("hot",Integer.toString(mDetailModel.isHot() ? 1:0)));// 设置是否热销
			mParams.add(new BasicNameValuePair("is_del",Integer.toString(mDetailModel.isInShop() ? 0 : 1)));// 不在店内即删除
			
			
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("id", mDetailModel.getId());//商品ID
			mParams.put("price", String.valueOf(mDetailModel.getPrice()));// 设置价格
			mParams.put("soldout", String.valueOf(mDetailModel.isSoldOut() ? 1 : 0));// 设置是否售罄	
			mParams.put("model", mDetailModel.getModel());//设置多规格
			mParams.put("hot", Integer.toString(mDetailModel.isHot() ? 1:0));// 设置是否热销
			mParams.put("is_del", Integer.toString(mDetailModel.isInShop() ? 0 : 1));// 不在店内即删除
			return mParams;
		}

	}
}
