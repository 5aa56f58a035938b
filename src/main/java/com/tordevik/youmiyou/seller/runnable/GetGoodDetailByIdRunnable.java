/*
 * Fetches one good's details by id with a GET and posts the JSON. The id given to the constructor
 * is read by the inner GetGoodDetailByIdApi when it builds its URL, so every attempt asks for the
 * same good, including the single retry after a connect timeout. MSG_PREPARE is posted at the
 * start of every attempt.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetGoodDetailByIdRunnable extends BaseRunnable
{
	private boolean isStop = false;

	private String goodId;

	public GetGoodDetailByIdRunnable(String goodId)
	{
		// Not checked for null or empty; it is passed to StringUtil.format as given.
		this.goodId = goodId;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetGoodDetailByIdApi getGoodDetailByIdApi = new GetGoodDetailByIdApi();
			// Posts code 1050 with the detail JSON. Two connect timeouts in a row post 6; other
			// exceptions post 5.
			getGoodDetailByIdApi.handleHttpGet();
			JSONObject json = getGoodDetailByIdApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_GOOD_DETAIL_SUCCESS, json);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// The second attempt builds a fresh Api object with the same goodId; if it also
				// times out, isStop is already set and MSG_TIMEOUT is posted.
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


	private class GetGoodDetailByIdApi extends HttpGetResponse<JSONObject>
	{

		public GetGoodDetailByIdApi()
		{
			super();
			// goodId is read from the enclosing runnable when this object is constructed.
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_GOOD_DETAIL_BY_ID_URL, goodId));
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}
}
