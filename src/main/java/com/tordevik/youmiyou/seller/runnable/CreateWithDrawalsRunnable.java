/*
 * Asks the server to create a withdrawal for a given amount and reports the outcome through
 * handler messages. Run posts MSG_PREPARE and then MSG_CREATE_WITHDRAWALS_SUCCESS with the parsed
 * JSON. A first connect timeout re-runs the request once, and a second one posts MSG_TIMEOUT.
 * Other exceptions post MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateWithDrawalsRunnable extends BaseRunnable {
    /**
     * Guards the single retry after a connect timeout. It is never reset, so a reused instance
     * skips the retry.
     */
    private boolean isStop = false;
    private String amount;

    public CreateWithDrawalsRunnable(String amount) {
        this.amount = amount;
    }


    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);

        try {
            CreateWithDrawalsApi api = new CreateWithDrawalsApi();
            api.handleHttpPost();
            JSONObject jsonObject = api.getResult();
            obtainMessage(HandlerMessage.MSG_CREATE_WITHDRAWALS_SUCCESS, jsonObject);
        } catch (ConnectTimeoutException e) {
            // The retry recursively calls Run, which posts MSG_PREPARE again. Whatever the retry
            // posts is the final result, and the log runs after it.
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

    private class CreateWithDrawalsApi extends HttpPostResponse<JSONObject> {

        public CreateWithDrawalsApi() {
            setUrl(YoumuyouUrl.CREATE_WITHDRAWALS_URL);
        }

        @Override
        public HttpEntity getHttpEntity() throws Exception {
            // amount is the only field and is sent exactly as the caller passed it.
            List<NameValuePair> valuePairs = new ArrayList<>();
            valuePairs.add(new BasicNameValuePair("amount", amount));
            return new UrlEncodedFormEntity(valuePairs, "UTF-8");
        }

        @Override
        public void setResult(String respone) throws Exception {
            this.result = getJson(respone);
        }

        @Override
        public Map<String, Object> getParams() throws Exception {
            // Same single field as getHttpEntity. Keep the two in step.
            Map<String, Object> mParams = new HashMap<String, Object>();
            mParams.put("amount", amount);
            return mParams;
        }
    }
}
