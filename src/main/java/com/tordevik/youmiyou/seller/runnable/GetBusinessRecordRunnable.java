/*
 * Fetches the business record list with a parameterless GET and reports the outcome through
 * handler messages. Run posts MSG_PREPARE, then MSG_GET_BUSINESS_RECORD_SUCCESS with the parsed
 * JSON. It retries once on a connect timeout, then posts MSG_TIMEOUT. Any other exception posts
 * MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetBusinessRecordRunnable extends BaseRunnable {
    /**
     * Set by the first timeout so that the request is repeated at most once per instance.
     */
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetBusinessRecordApi businessRecordApi = new GetBusinessRecordApi();
            businessRecordApi.handleHttpGet();
            JSONObject json = businessRecordApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_BUSINESS_RECORD_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // Retrying by recursion sends MSG_PREPARE a second time, and the retry's outcome is
            // what the handler ends with.
            if (!isStop) {
                isStop = true;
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

    private class GetBusinessRecordApi extends HttpGetResponse<JSONObject> {

        public GetBusinessRecordApi() {
            setUrl(YoumuyouUrl.GET_BUSINESS_RECORD_URL);
        }

        @Override
        public void setResult(String respone) throws Exception {
            // Converts the raw response into a JSONObject with the inherited getJson.
            this.result = getJson(respone);
        }
    }
}
