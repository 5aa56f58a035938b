/*
 * Fetches the shop's goods counts from a fixed URL and hands the parsed JSON to a handler. Run
 * sends MSG_PREPARE, performs the GET through GetShopGoodNumApi and sends the result with
 * MSG_GET_SHOP_GOOD_NUMS_SUCCESS. The first connect timeout re-runs the whole method once; a later
 * one yields MSG_TIMEOUT, and any other exception yields MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetShopGoodNumRunnable extends BaseRunnable {
    /**
     * Marks that the single retry has been used; nothing resets it.
     */
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetShopGoodNumApi getShopGoodNumApi = new GetShopGoodNumApi();
            getShopGoodNumApi.handleHttpGet();
            JSONObject json = getShopGoodNumApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_SHOP_GOOD_NUMS_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                // The recursive call sends MSG_PREPARE again before repeating the request.
                this.Run();
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            // Other failures print the stack trace, and the handler gets MSG_FAILURE.
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }

    }

    private class GetShopGoodNumApi extends HttpGetResponse<JSONObject> {
        public GetShopGoodNumApi() {
            setUrl(YoumuyouUrl.GET_SHOP_GOOD_NUMS_URL);

        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }

}
