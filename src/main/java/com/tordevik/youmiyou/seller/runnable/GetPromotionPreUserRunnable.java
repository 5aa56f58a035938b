package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Lists pre-orders for one event and posts them as message 150. Here id fills the event parameter.
 */
public class GetPromotionPreUserRunnable extends BaseRunnable {

	private String id;
	private boolean isStop;

	public GetPromotionPreUserRunnable(String id) {
		isStop = false;
		this.id = id;
	}

	@Override
	public void Run() {
		obtainMessage(0);

		try {
			GetPreActivitiesApi api = new GetPreActivitiesApi();
			api.handleHttpGet();

			JSONObject jsonObject = api.getResult();
			obtainMessage(150, jsonObject);

		} catch (ConnectTimeoutException e) {
			// One retry per instance. The log line prints only after the nested Run has returned.
			if (!isStop) {
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(6);
			}
		} catch (Exception e) {
			// Non-timeout failures are printed and post 5.
			e.printStackTrace();
			obtainMessage(5);
		}

	}

	private class GetPreActivitiesApi extends HttpGetResponse<JSONObject> {

		public GetPreActivitiesApi() {

			setUrl(StringUtil.format(YoumuyouUrl.GET_PREUSER_URL, id));
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

	}

}
