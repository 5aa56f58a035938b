/*
 * Fetches the details for one id from GET_WITHDRAWALS_DETAIL_URL and reports them to a handler.
 * The constructor stores the id, and the inner GetWithDrawalsDetailApi reads it when it builds its
 * URL. Run sends MSG_PREPARE, then the parsed JSON with MSG_GET_WITHDRAWALS_SUCCESS, MSG_TIMEOUT
 * after a second connect timeout, or MSG_FAILURE for any other exception.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetWithDrawalsDetailRunnable extends BaseRunnable {
    /**
     * Set on the first connect timeout and never cleared, so there is one retry per instance.
     */
    private boolean isStop = false;
    private String id;

    public GetWithDrawalsDetailRunnable(String id) {
        this.id = id;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetWithDrawalsDetailApi api = new GetWithDrawalsDetailApi();
            api.handleHttpGet();
            JSONObject json = api.getResult();
            // Sent only if both the GET and the parsing finished without throwing.
            obtainMessage(HandlerMessage.MSG_GET_WITHDRAWALS_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                // The retry builds a new API object, so it re-reads the id field.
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

    private class GetWithDrawalsDetailApi extends HttpGetResponse<JSONObject> {
        public GetWithDrawalsDetailApi() {
            // The id goes into the template as given, without escaping.
            setUrl(StringUtil.format(YoumuyouUrl.GET_WITHDRAWALS_DETAIL_URL, id));
        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }
    }
}
