/*
 * Rejects an order by POSTing its numeric id, a reason and, optionally, a list of goods, then
 * reports the JSON reply as MSG_REJECT_ORDER_SUCCESS. Run sends MSG_PREPARE and lets
 * RejectOrderApi build a UTF-8 form from the outer fields. It retries once on a connect timeout
 * before falling back to MSG_TIMEOUT, and other exceptions give MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拒绝订单
 * 
 */
public class RejectOrderRunnable extends BaseRunnable {

	private int mOrderId;

	private String mReason;
	/**
	 * Holds comma-separated goods entries; when CheckUtil.checkNotNull rejects it, the goods field
	 * is left out of the request.
	 */
	private String goods;
	private boolean isStop = false;

	public RejectOrderRunnable(int orderId, String reason,String goods) {
		super();
		this.mOrderId = orderId;
		this.mReason = reason;
		this.goods = goods;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			RejectOrderApi api = new RejectOrderApi();
			api.handleHttpPost();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_REJECT_ORDER_SUCCESS, json);
		} catch (ConnectTimeoutException e) {
			// 超时 则执行多一次
			if (!isStop) {
				// isStop flips here and is never cleared, so each instance gets one retry at most.
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}

	public class RejectOrderApi extends HttpPostResponse<JSONObject> {
		public RejectOrderApi() {
			super();
			this.setUrl(YoumuyouUrl.START_REJECT_ORDER_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> mParams = new ArrayList<NameValuePair>();
			// The int id is sent as its decimal text, so 42 becomes "42".
			mParams.add(new BasicNameValuePair("order", String.valueOf(mOrderId)));
			mParams.add(new BasicNameValuePair("reason", mReason));
			if (CheckUtil.checkNotNull(goods)){
				JSONArray jsonArray=new JSONArray();
				// Example: "12,15" becomes the form value ["12","15"]. Pieces are not trimmed, so
				// "12, 15" gives " 15", and split drops trailing empty pieces such as the one
				// after "12,".
				String[] goodsArray = goods.split(",");
				for(int i=0;i < goodsArray.length ;i ++){
					jsonArray.put(goodsArray[i]);
				}
				mParams.add(new BasicNameValuePair("goods", jsonArray.toString()	));
			}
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
			mParams.put("reason", mReason);
			return mParams;
		}

	}
}
