/*
 * Fetches the list from GET_ON_SHELF_GOOD_LIST_URL with a GET and posts the JSON as
 * MSG_GET_ON_SHELF_GOOD_SUCCESS. MSG_PREPARE comes before the try, so it is posted at the start of
 * each attempt. A connect timeout is retried once by calling Run again with isStop set, and a
 * second timeout yields MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Posts code 0, then the for-sale categories JSON under 1046. Non-timeout exceptions are printed
 * and post 5.
 */
public class GetOnShelfGoodRunnable extends BaseRunnable
{
	/**
	 * True after the first connect timeout; decides between retrying and posting MSG_TIMEOUT.
	 */
	private boolean isStop = false;


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetOnShelfGoodApi getOnShelfGoodApi = new GetOnShelfGoodApi();
			getOnShelfGoodApi.handleHttpGet();
			JSONObject json = getOnShelfGoodApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_ON_SHELF_GOOD_SUCCESS, json);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// Nested call; the outer catch block finishes only after it returns.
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


	private class GetOnShelfGoodApi extends HttpGetResponse<JSONObject>
	{

		public GetOnShelfGoodApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_ON_SHELF_GOOD_LIST_URL);
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}
}
