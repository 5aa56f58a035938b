/*
 * Queries the version-check URL with an HTTP GET that carries the installed version name. It sends
 * MSG_CHECK_VERSION_SUCCESS with the parsed JSON, MSG_TIMEOUT or MSG_FAILURE, and unlike the POST
 * runnables it sends no MSG_PREPARE first. A first connect timeout reruns Run once, guarded by
 * isStop.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.SystemUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class CheckVersionRunnable extends BaseRunnable {

    private boolean isStop = false;

    @Override
    public void Run() {
        try {
            CheckVersionApi checkVersionApi = new CheckVersionApi();
            checkVersionApi.handleHttpGet();
            JSONObject jsonObject = checkVersionApi.getResult();
            obtainMessage(HandlerMessage.MSG_CHECK_VERSION_SUCCESS, jsonObject);
        } catch (ConnectTimeoutException e) {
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

    public class CheckVersionApi extends HttpGetResponse<JSONObject> {

        public CheckVersionApi() {
            // The URL is formed by filling CHECK_VERSION_URL with the current version name through
            // StringUtil.format. The inherited mUrl is then logged after setUrl.
            String versionName = SystemUtil.getVersionName();
            setUrl(StringUtil.format(YoumuyouUrl.CHECK_VERSION_URL, versionName));
            Log.i("check version", mUrl);
        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }
}
