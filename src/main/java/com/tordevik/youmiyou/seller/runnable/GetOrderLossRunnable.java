/*
 * Fetches one page from REJECT_ORDER_LOSS_URL with a GET and posts the JSON as
 * MSG_GET_REJECT_ORDERLOSS_SUCCESS. The page number given to the constructor is formatted into the
 * URL when GetOrderLossApi is built. MSG_PREPARE opens each attempt. A connect timeout gets one
 * retry, a second timeout posts MSG_TIMEOUT, and any other exception posts MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetOrderLossRunnable extends BaseRunnable
{
	/**
	 * No setter changes it, so this object always requests the same page.
	 */
	private int page;
	private boolean isStop = false;


	public GetOrderLossRunnable(int page)
	{
		this.page = page;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{

			GetOrderLossApi api = new GetOrderLossApi();
			api.handleHttpGet();
			JSONObject jo = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_REJECT_ORDERLOSS_SUCCESS, jo);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// The retry formats the same page number into the URL.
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


	private class GetOrderLossApi extends HttpGetResponse<JSONObject>
	{

		public GetOrderLossApi()
		{
			super();
			setUrl(StringUtil.format(
					YoumuyouUrl.REJECT_ORDER_LOSS_URL,
					page));
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
