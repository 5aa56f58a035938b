/*
 * Fetches market information with a POST rather than a GET and posts the JSON as
 * MSG_GET_MARKETINFO_SUCCESS. Run creates GetMarketInfoApi, calls handleHttpPost, then reads
 * getResult. The Api supplies the URL in its constructor and answers both getParams and
 * getHttpEntity with null. Timeouts get one retry through isStop, and other exceptions become
 * MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetMarketInfoRunnable extends BaseRunnable
{
	private boolean isStop = false;


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{

			GetMarketInfoApi getMarketInfoApi = new GetMarketInfoApi();
			getMarketInfoApi.handleHttpPost();
			JSONObject json = getMarketInfoApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_MARKETINFO_SUCCESS, json);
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


	private class GetMarketInfoApi extends HttpPostResponse<JSONObject>
	{

		public GetMarketInfoApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_MARKETINFO_URL);
		}


		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}


		@Override
		public Map<String, Object> getParams() throws Exception
		{
			// Returns null, so this request supplies no parameter map.
			return null;
		}


		@Override
		public HttpEntity getHttpEntity() throws Exception
		{
			// Returns null, so no entity is supplied either.
			return null;
		}

	}
}
