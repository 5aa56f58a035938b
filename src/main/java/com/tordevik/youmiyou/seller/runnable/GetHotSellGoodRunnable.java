/*
 * Sends a GET request for the hot-selling goods list, and the parsed JSON reaches the handler as
 * MSG_GET_HOT_SELL_GOOD_SUCCESS. Run, the inner GetHotSellGoodApi and the isStop flag work
 * together as in the other runnables here. Each attempt uses a new Api object, a connect timeout
 * gets one retry, and a second timeout gives MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Posts code 0, then the hot-selling goods JSON under 1045. Exceptions other than a connect
 * timeout are printed and post 5.
 */
public class GetHotSellGoodRunnable extends BaseRunnable
{
	private boolean isStop = false;

	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetHotSellGoodApi getHotSellGoodApi = new GetHotSellGoodApi();
			getHotSellGoodApi.handleHttpGet();
			JSONObject json = getHotSellGoodApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_HOT_SELL_GOOD_SUCCESS, json);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// This nested call sends MSG_PREPARE again, so the handler sees it twice when a
				// retry happens.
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


	private class GetHotSellGoodApi extends HttpGetResponse<JSONObject>
	{

		public GetHotSellGoodApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_HOT_SELL_GOOD_LIST_URL);
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			// Stores in result the JSONObject that getJson builds from the raw body.
			result = getJson(respone);
		}

	}
}
