/*
 * Posts the user's feedback text to the server and reports the outcome through handler messages.
 * Run posts MSG_PREPARE, then MSG_FEEDBACK_SUCCESS with the parsed JSON. A first connect timeout
 * retries once, a second one posts MSG_TIMEOUT, and any other exception posts MSG_FAILURE.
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

public class FeedbackRunnable extends BaseRunnable {
    /**
     * Becomes true on the first timeout, which limits this instance to one retry. It is never
     * reset.
     */
    private boolean isStop = false;
    private String content;

    public FeedbackRunnable(String content) {
        this.content = content;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);

        try {
            FeedbackApi feedbackApi = new FeedbackApi();
            feedbackApi.handleHttpPost();
            JSONObject json = feedbackApi.getResult();
            obtainMessage(HandlerMessage.MSG_FEEDBACK_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // Retrying by recursion makes MSG_PREPARE appear twice, and the retry's own message is
            // the final one. The log line is written after the retry returns.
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

    private class FeedbackApi extends HttpPostResponse<JSONObject> {

        public FeedbackApi() {
            setUrl(YoumuyouUrl.FEEDBACK_URL);
        }

        @Override
        public HttpEntity getHttpEntity() throws Exception {
            // The feedback text goes in a single "content" form field, encoded as UTF-8.
            List<NameValuePair> mParams = new ArrayList<NameValuePair>();
            mParams.add(new BasicNameValuePair("content", content));
            return new UrlEncodedFormEntity(mParams, "UTF-8");
        }


        @Override
        public void setResult(String respone) throws Exception {
            this.result = getJson(respone);
        }

        @Override
        public Map<String, Object> getParams() throws Exception {
            // Holds the same field as the form entity above. Change the two together.
            Map<String, Object> mParams = new HashMap<String, Object>();
            mParams.put("content", content);
            return mParams;
        }
    }
}
