/*
 * Fetches orders filtered by status and mark, and posts the JSON under one of two success codes.
 * Run builds GetOrderListApi, which formats the status, the mark (or an empty string) and a fixed
 * limit of 20 into GET_ORDER_LIST_URL, then runs it through handleHttp. If setBackRefreshFlag has
 * been called, a success posts MSG_GET_BACK_ORDER_LIST_SUCCESS instead of
 * MSG_GET_ORDER_LIST_SUCCESS. Logging here goes through the app's own Log class, not
 * android.util.Log.
 */
package com.tordevik.youmiyou.seller.runnable;

import com.tordevik.youmiyou.seller.base.Log;
import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Lists orders by status and mark. A connect timeout gets one retry; other exceptions post 5.
 */
public class GetOrderListRunnable extends BaseRunnable
{
	private String mStatus;
	private String mMark;
	/**
	 * Set only by setBackRefreshFlag and never cleared, so once it is set every later success of
	 * this object uses the back-refresh code.
	 */
	private boolean mIsBackRefresh = false;
	private boolean isStop = false;


	public GetOrderListRunnable(String status, String mark)
	{
		mStatus = status;
		mMark = mark;
	}


	/**
	 * The flag is read only after the request returns, so it affects any run that reaches that
	 * point after this call.
	 */
	public void setBackRefreshFlag()
	{
		mIsBackRefresh = true;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{

			GetOrderListApi api = new GetOrderListApi();
			api.handleHttp();
			JSONObject json = api.getResult();
			if (mIsBackRefresh)
			{
				obtainMessage(HandlerMessage.MSG_GET_BACK_ORDER_LIST_SUCCESS, json);
			}
			else
			{
				obtainMessage(HandlerMessage.MSG_GET_ORDER_LIST_SUCCESS, json);
			}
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


	public class GetOrderListApi extends HttpGetResponse<JSONObject>
	{

		/**
		 * Fixed third format argument, the same on every request.
		 */
		private final int limit = 20;


		public GetOrderListApi()
		{
			super();
			// When CheckUtil.checkNotNull rejects mMark, "" is formatted in its place; mStatus is
			// passed as is in both branches.
			if (CheckUtil.checkNotNull(mMark))
			{
				setUrl(StringUtil.format(
						YoumuyouUrl.GET_ORDER_LIST_URL,
						mStatus, mMark, limit));
			}
			else
			{
				setUrl(StringUtil.format(
						YoumuyouUrl.GET_ORDER_LIST_URL,
						mStatus, "", limit));
			}
		}

		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
