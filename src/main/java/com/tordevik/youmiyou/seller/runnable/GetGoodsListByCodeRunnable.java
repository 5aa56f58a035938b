/*
 * Looks up goods by bar code and posts the JSON as MSG_GET_GOODS_LIST_SUCCESS. The inner
 * GetGoodsListByCodeApi formats the constructor's bar code into the URL. Run creates a new Api
 * object on every attempt and drives it through handleHttp. A connect timeout triggers one
 * recursive retry, and any other exception ends in MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetGoodsListByCodeRunnable extends BaseRunnable
{
	private boolean isStop = false;

	private String barCode;

	public GetGoodsListByCodeRunnable(String barCode)
	{
		// Kept as given and read only when GetGoodsListByCodeApi builds its URL.
		this.barCode = barCode;
	}


	@Override
	public void Run()
	{
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try
		{
			GetGoodsListByCodeApi getGoodsListByCodeApi = new GetGoodsListByCodeApi();
			getGoodsListByCodeApi.handleHttp();
			JSONObject json = getGoodsListByCodeApi.getResult();
			obtainMessage(HandlerMessage.MSG_GET_GOODS_LIST_SUCCESS, json);
		} catch (ConnectTimeoutException e)
		{
			// retry once on connect timeout
			if (!isStop)
			{
				isStop = true;
				// The recursive call posts MSG_PREPARE again and rebuilds the URL from the same
				// barCode.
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


	public class GetGoodsListByCodeApi extends HttpGetResponse<JSONObject>
	{

		/**
		 * 通过条码扫描获取商品基本信息
		 */
		public GetGoodsListByCodeApi()
		{
			super();
			setUrl(StringUtil.format(
					YoumuyouUrl.GET_GOODS_LIST_URL,
					barCode));
		}


		@Override
		public void setResult(String respone) throws Exception
		{
			result = getJson(respone);
		}

	}

}
