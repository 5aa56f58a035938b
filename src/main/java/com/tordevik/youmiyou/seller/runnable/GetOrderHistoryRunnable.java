/*
 * Fetches from GET_BILL_LIST_URL with a GET and posts the JSON as MSG_ORDER_HISTORY_SUCCESS. It
 * takes no parameters and the URL is fixed. MSG_PREPARE comes first, a connect timeout gets one
 * retry, a second timeout gives MSG_TIMEOUT, and other exceptions give MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetOrderHistoryRunnable extends BaseRunnable
{
	private boolean isStop = false;


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetOrderHistoryApi api = new GetOrderHistoryApi();
			api.handleHttpGet();
			JSONObject jo = api.getResult();
			obtainMessage(HandlerMessage.MSG_ORDER_HISTORY_SUCCESS, jo);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// Re-enters Run with isStop already true, so a timeout here goes straight to
				// MSG_TIMEOUT.
				Run();
				Log.i("Runnable", "执行二次");
			}
			else
			{
				obtainMessage(HandlerMessage.MSG_TIMEOUT);

			}
		} catch (Exception e)
		{
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}


	private class GetOrderHistoryApi extends HttpGetResponse<JSONObject>
	{

		public GetOrderHistoryApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_BILL_LIST_URL);
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}
}
