/*
 * Requests the event list and posts the JSON as MSG_GET_EVENT_LIST_SUCCESS. Unlike the other
 * runnables here, Run sends no MSG_PREPARE first, so the handler sees only the outcome message.
 * The request goes through handleHttp on GetEventListApi, whose constructor sets the URL.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetEventListRunnable extends BaseRunnable
{
	/**
	 * Flipped by the first connect timeout; a second timeout on this object then posts MSG_TIMEOUT
	 * instead of calling Run again.
	 */
	private boolean isStop = false;


	@Override
	public void Run()
	{

		try
		{
			GetEventListApi api = new GetEventListApi();
			api.handleHttp();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_EVENT_LIST_SUCCESS, json);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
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


	public class GetEventListApi extends HttpGetResponse<JSONObject>
	{


		public GetEventListApi()
		{
			super();
			// StringUtil.format is given the template alone, with no arguments.
			setUrl(StringUtil.format(YoumuyouUrl.GET_EVENT_LIST_URL));
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
