/*
 * Searches either by name or by category and posts the JSON list as
 * MSG_GET_SEARCHBYNAMERESULT_SUCCESS. The request class picks its URL from categoryId when Run
 * constructs it. A value of -1 selects the name search with the encoded text; any other value
 * selects the category list and ignores the text. A connect timeout reruns Run once and then posts
 * MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.net.Uri;
import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetSearchByNameRunnable extends BaseRunnable {
	private String search;
	private boolean isStop = false;
	private int categoryId;

	public GetSearchByNameRunnable(String search, int categoryId) {
		this.search = search;
		this.categoryId = categoryId;
	}

	@Override
	public void Run() {
		try {
			obtainMessage(HandlerMessage.MSG_PREPARE);
			GetSearchApi api = new GetSearchApi();
			api.handleHttp();
			JSONObject jsonObject = api.getResult();
			obtainMessage(HandlerMessage.MSG_GET_SEARCHBYNAMERESULT_SUCCESS, jsonObject);
		} catch (ConnectTimeoutException e) {

			if (!isStop) {
				isStop = true;
				// The single retry posts MSG_PREPARE again and rebuilds the same URL from the
				// unchanged fields.
				Run();
				Log.i("Runnable", "执行二次");
			} else {
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}

	}

	public class GetSearchApi extends HttpGetResponse<JSONObject> {

		public GetSearchApi() {
			// A category id of -1 means searching by name instead of by category
			if (categoryId == -1) {
				// Uri.encode escapes the text for the URL, so "green tea" becomes "green%20tea".
				setUrl(StringUtil
						.format(YoumuyouUrl.GET_SEARCH_LIST_BYNAME_URL,
								Uri.encode(search)));
			} else {
				// Here the search text is unused, and the category id fills the template.
				setUrl(StringUtil
						.format(YoumuyouUrl.GET_CATEGORY_LIST_URL,
								categoryId));
			}

		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);

		}
	}

}
