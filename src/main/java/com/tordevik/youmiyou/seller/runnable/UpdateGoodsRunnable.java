/*
 * Posts a goods item's id, price and three yes/no flags from a GoodsInfoModel to UPDATE_GOODS_URL
 * and reports the parsed JSON reply with MSG_UPDATE_GOODS_SUCCESS. Run sends MSG_PREPARE first and
 * retries once when the connection times out, which isStop tracks. A second timeout falls back to
 * MSG_TIMEOUT, and any other exception gives MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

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

public class UpdateGoodsRunnable extends BaseRunnable{
	private boolean isStop = false;
	private GoodsInfoModel mGoodInfoModel;
	
	public UpdateGoodsRunnable(GoodsInfoModel mGoodInfoModel) {
		super();
		this.mGoodInfoModel = mGoodInfoModel;
	}
	
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			UpdateGoodApi updateGoodApi = new UpdateGoodApi();
			updateGoodApi.handleHttpPost();
			JSONObject jsonObject = updateGoodApi.getResult();
			obtainMessage(HandlerMessage.MSG_UPDATE_GOODS_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// The nested Run repeats the whole request, with a new UpdateGoodApi and a fresh
			// MSG_PREPARE.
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
	
	private class UpdateGoodApi extends HttpPostResponse<JSONObject> {
		public UpdateGoodApi() {
			setUrl(YoumuyouUrl.UPDATE_GOODS_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("id", String.valueOf(mGoodInfoModel.getId())));//商品ID
			mParams.add(new BasicNameValuePair("price", String.valueOf(mGoodInfoModel.getPrice())));// 设置价格
			// Booleans go out as "1" for true and "0" for false; for example, a sold-out item that
			// is not hot sends soldout=1 and hot=0.
			mParams.add(new BasicNameValuePair("soldout",String.valueOf(mGoodInfoModel.isSoldout() ? 1 : 0)));// 设置是否售罄	
			mParams.add(new BasicNameValuePair("hot",String.valueOf(mGoodInfoModel.isHot() ? 1:0)));// 设置是否热销
			// is_del is the inverse of isInShop: an item still in the shop sends is_del=0, and one
			// taken out sends is_del=1.
			mParams.add(new BasicNameValuePair("is_del",String.valueOf(mGoodInfoModel.isInShop() ? 0 : 1)));// 不在店内即删除
			
			
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("id", String.valueOf(mGoodInfoModel.getId()));//商品ID
			mParams.put("price", String.valueOf(mGoodInfoModel.getPrice()));// 设置价格
			mParams.put("soldout", String.valueOf(mGoodInfoModel.isSoldout() ? 1 : 0));// 设置是否售罄	
			mParams.put("hot", String.valueOf(mGoodInfoModel.isHot() ? 1:0));// 设置是否热销
			mParams.put("is_del", String.valueOf(mGoodInfoModel.isInShop() ? 0 : 1));// 不在店内即删除
			return mParams;
		}

	}
}
