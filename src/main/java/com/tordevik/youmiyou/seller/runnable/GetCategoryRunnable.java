package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Loads the goods categories and posts the JSON under code 125. Only a connect timeout is retried;
 * any other failure is printed and posts 5.
 */
public class GetCategoryRunnable extends BaseRunnable
{
	private boolean isStop = false;


	@Override
	public void Run()
	{
		try
		{
			obtainMessage(HandlerMessage.MSG_PREPARE);
			GetCategoryApi categoryApi = new GetCategoryApi();
			categoryApi.handleHttpGet();
			JSONObject jo = categoryApi.getResult();
			obtainMessage(HandlerMessage.MSG_CATEGORY_SUCCESS, jo);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				// Set before re-entering Run, so a second timeout posts 6 instead of recursing
				// again. The flag never resets, so this instance gets one retry in its lifetime.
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


	private class GetCategoryApi extends HttpGetResponse<JSONObject>
	{

		public GetCategoryApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_CATEGORY_URL);
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}


	}
}
