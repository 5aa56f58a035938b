/*
 * Fetches the goods request list and posts the JSON as MSG_GET_GOODS_REQUEST_LIST_SUCCESS. Run
 * posts MSG_PREPARE, builds a GetGoodsRequestListApi whose URL is a fixed constant, runs it with
 * handleHttp and reads the result back. The isStop flag allows one recursive retry after a connect
 * timeout; every other exception is printed and turned into MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetGoodsRequestListRunnable extends BaseRunnable
{
	/**
	 * Stays true once set, so a later timeout on the same object posts MSG_TIMEOUT without
	 * retrying.
	 */
	private boolean isStop = false;


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetGoodsRequestListApi getGoodsRequestListApi = new GetGoodsRequestListApi();

			getGoodsRequestListApi.handleHttp();
			JSONObject json = getGoodsRequestListApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_GOODS_REQUEST_LIST_SUCCESS, json);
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


	public class GetGoodsRequestListApi extends HttpGetResponse<JSONObject>
	{

		public GetGoodsRequestListApi()
		{
			super();
			setUrl(YoumuyouUrl.GET_GOODS_REQUEST_LIST_URL);
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}
}
