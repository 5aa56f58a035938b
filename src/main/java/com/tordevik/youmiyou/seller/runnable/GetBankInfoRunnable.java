/*
 * Fetches the seller's bank information with a parameterless GET and reports it through handler
 * messages. Run posts MSG_PREPARE, then MSG_GET_BANKINFO_SUCCESS with the parsed JSON. A first
 * connect timeout re-runs the request once, a second one posts MSG_TIMEOUT, and other exceptions
 * post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetBankInfoRunnable extends BaseRunnable {
    /**
     * Allows a single retry after a connect timeout. It stays set afterwards.
     */
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);

        try {
            GetBankInfoApi api = new GetBankInfoApi();
            api.handleHttpGet();
            obtainMessage(HandlerMessage.MSG_GET_BANKINFO_SUCCESS, api.getResult());
        } catch (ConnectTimeoutException e) {
            // The recursive Run posts MSG_PREPARE again, and its own result message is the final
            // one.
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

    private class GetBankInfoApi extends HttpGetResponse<JSONObject> {

        public GetBankInfoApi() {
            setUrl(YoumuyouUrl.GET_BANKINFO_URL);
        }

        @Override
        public void setResult(String respone) throws Exception {
            // Parses the response body with the inherited getJson, and getResult returns it.
            this.result = getJson(respone);
        }
    }
}
