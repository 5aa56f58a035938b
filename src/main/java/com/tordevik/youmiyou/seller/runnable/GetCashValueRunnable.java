/*
 * Reads a list from GET_RECHARGE_LIST_URL with a parameterless GET and reports it through handler
 * messages. Run posts MSG_PREPARE, then MSG_CASH_VALUE_SUCCESS carrying the parsed JSON. A first
 * connect timeout retries once, a second posts MSG_TIMEOUT, and other exceptions post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetCashValueRunnable extends BaseRunnable {
    /**
     * Guards the one retry after a connect timeout. It is never reset.
     */
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);

        try {
            GetCashValueApi api = new GetCashValueApi();
            api.handleHttpGet();
            obtainMessage(HandlerMessage.MSG_CASH_VALUE_SUCCESS, api.getResult());
        } catch (ConnectTimeoutException e) {
            // The recursive Run call posts MSG_PREPARE again, and whatever it posts next is the
            // final result.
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

    private class GetCashValueApi extends HttpGetResponse<JSONObject> {

        public GetCashValueApi() {
            setUrl(YoumuyouUrl.GET_RECHARGE_LIST_URL);
        }

        @Override
        public void setResult(String respone) throws Exception {
            // Parses the response with the inherited getJson, and the result is read back through
            // getResult in Run.
            this.result = getJson(respone);
        }
    }
}
