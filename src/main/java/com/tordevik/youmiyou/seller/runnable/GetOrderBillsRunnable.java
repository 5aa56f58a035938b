/*
 * Fetches order bills, optionally starting from a given since id, and posts the JSON as
 * MSG_GET_ORDER_BILLS_SUCCESS. The constructor stores the since id, and GetOrderBillsApi formats
 * it into GET_ORDER_BILLS_URL. Run builds that Api and runs it through handleHttp. One retry
 * follows a connect timeout.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetOrderBillsRunnable extends BaseRunnable
{
	private boolean isStop = false;
	/**
	 * May be null; in that case the Api constructor substitutes an empty string.
	 */
	private String mSinceId;


	public GetOrderBillsRunnable(String sinceId)
	{
		mSinceId = sinceId;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{

			GetOrderBillsApi api = new GetOrderBillsApi();
			api.handleHttp();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_ORDER_BILLS_SUCCESS, json);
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


	public class GetOrderBillsApi extends HttpGetResponse<JSONObject>
	{

		public GetOrderBillsApi()
		{
			super();
			// A null since id is never handed to the formatter; for example, new
			// GetOrderBillsRunnable(null) formats the URL with "" in its place.
			if (mSinceId != null)
			{
				setUrl(StringUtil.format(
						YoumuyouUrl.GET_ORDER_BILLS_URL,
						mSinceId));
			}
			else
			{
				setUrl(StringUtil.format(
						YoumuyouUrl.GET_ORDER_BILLS_URL,
						""));
			}
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
