/*
 * Fetches the current user's info from a fixed URL and sends it to a handler. Run sends
 * MSG_PREPARE, performs the GET through GetUserInfoApi and forwards the JSON with
 * MSG_GET_USERINFO_SUCCESS. One connect timeout is retried by calling Run again; a second gives
 * MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetUserInfoRunnable extends BaseRunnable {
    /**
     * Once set by a timeout, it stays set, so the instance will not retry again.
     */
    private boolean isStop = false;
    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetUserInfoApi userInfoApi= new GetUserInfoApi();
            userInfoApi.handleHttpGet();
            JSONObject json = userInfoApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_USERINFO_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                // The retry sends MSG_PREPARE a second time before repeating the GET.
                this.Run();
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            // Other errors are printed and reported as MSG_FAILURE.
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }
    }
    
    /**
     * Only sets the fixed URL and turns the reply body into JSON.
     */
    private class GetUserInfoApi extends HttpGetResponse<JSONObject>{
        public GetUserInfoApi(){
            setUrl(YoumuyouUrl.GET_USER_INFO_URL);
        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }
    }
}
