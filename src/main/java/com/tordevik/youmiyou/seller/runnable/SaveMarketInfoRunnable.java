/*
 * Sends the shop's market settings from a MarketInfoModel to MODIFY_MARKETINFO_URL as a form POST
 * and reports the outcome through handler messages. Run first sends MSG_PREPARE. It then has the
 * inner SaveMarketInfoApi perform the post and passes the parsed JSON reply on with
 * MSG_SAVE_MARKETINFO_SUCCESS. A connection timeout gets one retry, guarded by isStop. A second
 * timeout yields MSG_TIMEOUT, and any other exception yields MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.MarketInfoModel;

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

public class SaveMarketInfoRunnable extends BaseRunnable {
	private MarketInfoModel model;
	/**
	 * Guards the single retry: it stays false until the first connection timeout, after which
	 * another timeout ends the run with MSG_TIMEOUT.
	 */
	private boolean isStop = false;
	public SaveMarketInfoRunnable(MarketInfoModel model) {
		this.model = model;
	}
	
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			SaveMarketInfoApi api = new SaveMarketInfoApi();
			api.handleHttpPost();
			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_SAVE_MARKETINFO_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// The flag is set before recursing, so the nested Run, which sends MSG_PREPARE again,
			// takes the else branch if it also times out; the log line runs only after that nested
			// call returns.
			if(!isStop){
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			}else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		}catch (Exception e) {
			// Every other exception thrown in the try is printed and reported as MSG_FAILURE,
			// without a retry.
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}
	private class SaveMarketInfoApi extends HttpPostResponse<JSONObject>{

		public SaveMarketInfoApi() {
			setUrl(YoumuyouUrl.MODIFY_MARKETINFO_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			// Fields are added in a fixed order, and UrlEncodedFormEntity encodes them as UTF-8,
			// so Chinese text in info is percent-encoded as UTF-8 bytes; each boolean becomes "1"
			// or "0".
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("base_price", model.getSendThePrice() + ""));// 起送价
			valuePairs.add(new BasicNameValuePair("range_describe", model.getDeliveryRange() + ""));// 配送说明
			if (model.isHasDeliveryFee()) {//1是限时，0是不限时
				valuePairs.add(new BasicNameValuePair("has_delivery_fee", "1"));
			}else {
				valuePairs.add(new BasicNameValuePair("has_delivery_fee", "0"));
			}
			valuePairs.add(new BasicNameValuePair("delivery_fee", model.getPostage()	+ ""));// 配送费
			valuePairs.add(new BasicNameValuePair("free_delivery_fee", model.getExceedMoney() + ""));// 限时金额
			if (model.isFullDay()) {//营业时间
				valuePairs.add(new BasicNameValuePair("is_full_day", "1"));
			}else {
				valuePairs.add(new BasicNameValuePair("is_full_day", "0"));
			}
			if (model.isComplete()) {//1是允许，0是不允许//是否允许完成
				valuePairs.add(new BasicNameValuePair("is_complete", "1"));
			}else {
				valuePairs.add(new BasicNameValuePair("is_complete", "0"));
			}
			valuePairs.add(new BasicNameValuePair("business_start", model.getOpenTime() + ""));// 营业时间
			valuePairs.add(new BasicNameValuePair("business_end", model.getCloseTime() + ""));// 营业时间
			// getInfo is passed without the + "" conversion, so it must already return a String.
			valuePairs.add(new BasicNameValuePair("info", model.getInfo()));// 商铺简介
			return new UrlEncodedFormEntity(valuePairs, "UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("base_price",model.getSendThePrice() + "");// 起送价
			mParams.put("range_describe", model.getDeliveryRange() + "");// 配送说明
			
			if (model.isHasDeliveryFee()) {//是否设置超过限时金额就免配送费0是不限时，1是限时
				mParams.put("has_delivery_fee", "1");
			}else {
				mParams.put("has_delivery_fee", "0");
			}
			
			mParams.put("delivery_fee",model.getPostage() + "");// 配送费
			mParams.put("free_delivery_fee", model.getExceedMoney() + "");// 限时金额
			
			if (model.isFullDay()) {//营业时间
				mParams.put("is_full_day", "1");
			}else {
				mParams.put("is_full_day", "0");
			}
			
			if (model.isComplete()) {//是否允许完成
				mParams.put("is_complete", "1");
			}else {
				mParams.put("is_complete", "0");
			}
			
			mParams.put("business_start", model.getOpenTime() + "");// 营业时间
			mParams.put("business_end", model.getCloseTime() + "");// 营业时间
			mParams.put("info", model.getInfo());// 商铺简介
			return mParams;
		}
		
	}
}
