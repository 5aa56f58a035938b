/*
 * Fetches one order's detail by numeric id and posts the JSON as MSG_GET_ORDER_DETAIL_SUCCESS. The
 * constructor stores the int id, and it is formatted into GET_ORDER_DETAIL_URL each time
 * GetOrderDetailApi is built, once per attempt. The request runs through handleHttp; a connect
 * timeout gets one retry, and a second one posts MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetOrderDetailRunnable extends BaseRunnable
{
	private boolean isStop = false;
	/**
	 * A primitive int, so it is never null; any value, including zero or a negative number, is
	 * formatted as is.
	 */
	private int mOrderId;


	public GetOrderDetailRunnable(int id)
	{
		mOrderId = id;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{

			GetOrderDetailApi api = new GetOrderDetailApi();
			api.handleHttp();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_ORDER_DETAIL_SUCCESS, json);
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


	public class GetOrderDetailApi extends HttpGetResponse<JSONObject>
	{

		public GetOrderDetailApi()
		{
			super();

			// mOrderId goes to StringUtil.format as an int, not a string.
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_ORDER_DETAIL_URL,
					mOrderId));

		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
