/*
 * Fetches unread counts from a fixed URL and reports them to a handler. Run sends MSG_PREPARE,
 * performs the request through GetUnreadStatusApi and sends the parsed JSON with
 * MSG_GET_UNREAD_STATS_SUCCESS. A first connect timeout re-runs the method once, a second yields
 * MSG_TIMEOUT, and other exceptions yield MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetUnreadStatusRunnable extends BaseRunnable {
    /**
     * Limits the timeout retry to one per instance, since nothing clears it.
     */
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetUnreadStatusApi api = new GetUnreadStatusApi();
            // Calls handleHttp, where most runnables in this package call handleHttpGet.
            api.handleHttp();
            JSONObject json = api.getResult();
            obtainMessage(HandlerMessage.MSG_GET_UNREAD_STATS_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                this.Run();
                // Logged after the retried Run has finished.
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }
    }

    public class GetUnreadStatusApi extends HttpGetResponse<JSONObject> {
        public GetUnreadStatusApi() {
            setUrl(YoumuyouUrl.GET_UNREAD_STATS_URL);

        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }

}
