/*
 * Fetches the orders awaiting handling with a GET to GET_TO_DEAL_ORDERS_URL that carries no
 * request parameters, and hands the parsed JSON to MSG_GET_TO_DEAL_ORDERS_SUCCESS after a
 * MSG_PREPARE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 检查有没有需要处理的订单
 */
public class ToDealOrdersRunnable extends BaseRunnable {
	private boolean isStop = false;
	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			ToDealOrdersApi api = new ToDealOrdersApi();
			api.handleHttp();
			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_TO_DEAL_ORDERS_SUCCESS,jsonObject);
		}catch (ConnectTimeoutException e) {
			// A connection timeout is retried once by re-entering Run; a second timeout reports
			// MSG_TIMEOUT, and other errors report MSG_FAILURE.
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
	
	private class ToDealOrdersApi extends HttpGetResponse<JSONObject>{
		public ToDealOrdersApi() {
			setUrl(YoumuyouUrl.GET_TO_DEAL_ORDERS_URL);
		}
		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}
	}
}
