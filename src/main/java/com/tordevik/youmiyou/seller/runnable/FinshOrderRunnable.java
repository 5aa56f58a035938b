/*
 * Completes an order on the server, or checks a scanned code on its own, and reports the outcome
 * through handler messages. The order id decides both the endpoint and the fields sent. Any id
 * other than -1 posts order and code to FINSH_ORDER_URL, while -1 posts only code to
 * VERIFY_CODE_URL. Run posts MSG_PREPARE, then MSG_FINSH_ORDER_SUCCESS with the parsed JSON. It
 * retries once on a connect timeout before posting MSG_TIMEOUT, and posts MSG_FAILURE for other
 * exceptions.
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

public class FinshOrderRunnable extends BaseRunnable {
    /**
     * Used up by the first timeout so that only one retry happens. It is never cleared.
     */
    private boolean isStop = false;
    private int mOrderId;
    private String code;

    /**
     * @param mOrderId -1表示扫码的时候
     * @param code
     */
    public FinshOrderRunnable(int mOrderId, String code) {
        this.mOrderId = mOrderId;
        this.code = code;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);

        try {
            FinshOrderApi api = new FinshOrderApi();
            api.handleHttpPost();
            JSONObject json = api.getResult();
            obtainMessage(HandlerMessage.MSG_FINSH_ORDER_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // The recursive retry posts MSG_PREPARE again and decides the final message. The log
            // line runs once it has returned.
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

    private class FinshOrderApi extends HttpPostResponse<JSONObject> {

        public FinshOrderApi() {
            // The URL is fixed when the api object is built. For example, order 42 goes to
            // FINSH_ORDER_URL, while -1 goes to VERIFY_CODE_URL.
            if (mOrderId != -1) {
                setUrl(YoumuyouUrl.FINSH_ORDER_URL);
            } else {
                setUrl(YoumuyouUrl.VERIFY_CODE_URL);
            }

        }


        @Override
        public HttpEntity getHttpEntity() throws Exception {
            List<NameValuePair> mParams = new ArrayList<NameValuePair>();
            // The order field is left out in the -1 case, so order 42 with code "abc" sends
            // order=42&code=abc, while -1 sends only code=abc.
            if (mOrderId != -1) {
                mParams.add(new BasicNameValuePair("order", String.valueOf(mOrderId)));
            }
            mParams.add(new BasicNameValuePair("code", code));
            return new UrlEncodedFormEntity(mParams, "UTF-8");
        }

        @Override
        public void setResult(String respone) throws Exception {
            this.result = getJson(respone);
        }

        @Override
        public Map<String, Object> getParams() throws Exception {
            // Applies the same -1 rule as getHttpEntity. Keep the two in step.
            Map<String, Object> mParams = new HashMap<String, Object>();
            if (mOrderId != -1) {
                mParams.put("order", String.valueOf(mOrderId));
            }
            mParams.put("code", code);
            return mParams;
        }
    }
}
