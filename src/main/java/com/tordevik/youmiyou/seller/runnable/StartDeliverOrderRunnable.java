/*
 * Posts an order ID, a time and a note to START_DELIVER_ORDER_URL and reports the parsed JSON
 * reply with MSG_START_DELIVER_ORDER_SUCCESS. The three constructor values are the only inputs.
 * Run sends MSG_PREPARE first and retries once on a connection timeout. It then reports
 * MSG_TIMEOUT, or MSG_FAILURE for any other exception.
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
 * 开始配送订单
 */
public class StartDeliverOrderRunnable extends  BaseRunnable{
	private boolean isStop = false;
	private int mOrderId;
	private String time;
	private String note;
	public StartDeliverOrderRunnable(int orderId,String time,String note) {
		this.mOrderId = orderId;
		this.time = time;
		this.note = note;
	}
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			StartDeliverOrderApi startDeliverOrderApi = new StartDeliverOrderApi();
			startDeliverOrderApi.handleHttpPost();
			JSONObject jsonObject = startDeliverOrderApi.getResult();
			obtainMessage(HandlerMessage.MSG_START_DELIVER_ORDER_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// isStop limits the retry to one; the nested Run sends its own MSG_PREPARE before
			// trying again.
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
	
	private class StartDeliverOrderApi extends HttpPostResponse<JSONObject> {

		public StartDeliverOrderApi() {
			setUrl(YoumuyouUrl.START_DELIVER_ORDER_URL);
		}
		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("order", String.valueOf(mOrderId)));//订单ID
			mParams.add(new BasicNameValuePair("time", String.valueOf(time)));//预计送达时间
			mParams.add(new BasicNameValuePair("note", String.valueOf(note)));//配送备注
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		}
		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}
		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("order", mOrderId + "");
			mParams.put("time", String.valueOf(time));
			mParams.put("note", String.valueOf(note));
			return mParams;
		}
	}
}
