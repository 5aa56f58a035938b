/*
 * Fetches a single event by id through GET_EVENT_URL and posts the JSON as
 * MSG_GET_NOTIFICATION_PROMOTION_SUCCESS. GetNotificationPromotionContentApi formats the
 * constructor's id into the URL, and Run creates one of these per attempt. One retry follows a
 * connect timeout; a second timeout posts MSG_TIMEOUT, and any other exception posts MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetNotificationPromotionRunnable extends BaseRunnable
{
	private String id;
	private boolean isStop = false;

	public GetNotificationPromotionRunnable(String id)
	{
		// Passed unchanged to StringUtil.format; nothing here checks it.
		this.id = id;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetNotificationPromotionContentApi api = new GetNotificationPromotionContentApi();
			api.handleHttpGet();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_NOTIFICATION_PROMOTION_SUCCESS, json);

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


	private class GetNotificationPromotionContentApi extends HttpGetResponse<JSONObject>
	{

		public GetNotificationPromotionContentApi()
		{
			super();
			// Reads the outer id each time a new Api object is built, so the retry asks for the
			// same event.
			setUrl(StringUtil.format(YoumuyouUrl.GET_EVENT_URL, id));
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
