/*
 * Fetches the day statistics with one GET and hands the JSON to the handler. Run posts MSG_PREPARE
 * before the try, so a retried attempt posts it a second time. The nested GetDayStatsApi sets its
 * URL in its constructor and parses the body in setResult, and Run then reads the JSON back
 * through getResult.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Posts code 0 at start, then today's stats under 123. A connect timeout gets one retry; other
 * exceptions post 5.
 */
public class GetDayStatsRunnable extends BaseRunnable
{
	/**
	 * Set by the first connect timeout and never cleared, so this object retries at most once
	 * across all its runs.
	 */
	private boolean isStop = false;


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetDayStatsApi getDayStatsApi = new GetDayStatsApi();
			getDayStatsApi.handleHttpGet();
			JSONObject stats = getDayStatsApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_DAY_STATS_SUCCESS, stats);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// Runs the whole request again, including the prepare message; the log line below
				// runs only after that second attempt has finished.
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


	private class GetDayStatsApi extends HttpGetResponse<JSONObject>
	{

		public GetDayStatsApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_DAY_STATS_URL);
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result =  getJson(respone);
		}
	}

}
