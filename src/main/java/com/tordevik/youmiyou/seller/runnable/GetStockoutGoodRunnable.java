/*
 * Fetches the list behind GET_STOCKOUT_GOOD_LIST_URL and reports it to a handler through
 * HandlerMessage codes. Run sends MSG_PREPARE, performs the GET through GetStockoutGoodApi and
 * forwards the parsed JSON with MSG_GET_STOCKOUT_GOOD_SUCCESS. A connect timeout re-enters Run
 * once, guarded by isStop; a second gives MSG_TIMEOUT, other exceptions give MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetStockoutGoodRunnable extends BaseRunnable {
    /**
     * Once true, every later connect timeout on this instance reports MSG_TIMEOUT at once.
     */
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetStockoutGoodApi getStockoutGoodApi = new GetStockoutGoodApi();
            getStockoutGoodApi.handleHttpGet();
            JSONObject json = getStockoutGoodApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_STOCKOUT_GOOD_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                this.Run();
                // Logged only after the retried Run has returned and sent its own message.
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }

    }

    /**
     * Takes no arguments, so each request goes to the same fixed list URL.
     */
    private class GetStockoutGoodApi extends HttpGetResponse<JSONObject> {
        public GetStockoutGoodApi() {
            setUrl(YoumuyouUrl.GET_STOCKOUT_GOOD_LIST_URL);

        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }

}
