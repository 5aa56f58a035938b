/*
 * Fetches the category list from GET_NO_IMPORT_CATEGORIES_URL with a GET and posts the JSON as
 * MSG_GET_NO_IMPORT_CATEGORY_SUCCESS. MSG_PREPARE goes out first on every attempt. The inner
 * GetNoImportCategoryApi holds the fixed URL and parses the response. A first connect timeout
 * reruns Run once, and a second posts MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Loads the import categories and posts them under 1043. A connect timeout gets one retry; other
 * exceptions post 5.
 */
public class GetNoImportCategoryRunnable extends BaseRunnable
{
	/**
	 * Guards the single retry; because it is never reset, a second Run on this object gets no
	 * retry.
	 */
	private boolean isStop = false;


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetNoImportCategoryApi getNoImportCategoryApi = new GetNoImportCategoryApi();
			getNoImportCategoryApi.handleHttpGet();
			JSONObject json = getNoImportCategoryApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_NO_IMPORT_CATEGORY_SUCCESS, json);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// Log.i runs after this retry returns, whether the retry succeeded or failed.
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


	private class GetNoImportCategoryApi extends HttpGetResponse<JSONObject>
	{
		public GetNoImportCategoryApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_NO_IMPORT_CATEGORIES_URL);

		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}
}
