/*
 * Runs an order search on the server for one piece of text and reports the outcome to a handler as
 * HandlerMessage codes. Run sends MSG_PREPARE, builds GetSearchApi from the stored text, performs
 * the request and sends the parsed JSONObject with MSG_GET_SEARCHBYORDERRESULT_SUCCESS. A first
 * connect timeout re-enters Run once; a second gives MSG_TIMEOUT, and any other exception gives
 * MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.net.Uri;
import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetSearchByOrderRunnable extends BaseRunnable {
    /**
     * Set on the first connect timeout and never cleared, so an instance retries at most once over
     * all its Run calls.
     */
    private boolean isStop = false;
    private String search;

    public GetSearchByOrderRunnable(String search) {
        this.search = search;
    }

    @Override
    public void Run() {
        try {
            // This is inside the try, so the recursive retry sends MSG_PREPARE a second time.
            obtainMessage(HandlerMessage.MSG_PREPARE);
            GetSearchApi api = new GetSearchApi();
            api.handleHttp();
            JSONObject jsonObject = api.getResult();
            obtainMessage(HandlerMessage.MSG_GET_SEARCHBYORDERRESULT_SUCCESS, jsonObject);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                this.Run();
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
            // Uri.encode percent-escapes the search text before it goes into the URL template, so
            // a space becomes %20 and cannot break the query.
            setUrl(StringUtil.format(YoumuyouUrl.GET_SEARCH_LIST_BYORDER_URL, Uri.encode(search)));
        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }
}
