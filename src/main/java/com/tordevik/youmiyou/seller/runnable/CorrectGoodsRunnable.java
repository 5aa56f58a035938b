/*
 * Sends a seller's edited goods record to the server as a form POST and reports the outcome to the
 * UI through handler messages. Run posts MSG_PREPARE, builds a CorrectGoodsApi that reads the
 * wrapped GoodsInfoModel, and on success posts MSG_CORRECT_GOODS_SUCCESS with the parsed JSON. A
 * connect timeout triggers one more attempt, and a second timeout posts MSG_TIMEOUT. Any other
 * exception posts MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.GoodsInfoModel;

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

public class CorrectGoodsRunnable extends BaseRunnable {

    /**
     * Set on the first connect timeout so the request is retried only once. It is never reset, so
     * if Run is called again on this instance and times out, it posts MSG_TIMEOUT straight away.
     */
    private boolean isStop = false;
    private GoodsInfoModel mGoodInfoModel;

    public CorrectGoodsRunnable(GoodsInfoModel goodInfoModel) {
        mGoodInfoModel = goodInfoModel;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);

        try {
            CorrectGoodsApi correctGoodsApi = new CorrectGoodsApi();
            correctGoodsApi.handleHttpPost();
            JSONObject json = correctGoodsApi.getResult();
            obtainMessage(HandlerMessage.MSG_CORRECT_GOODS_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // The retry calls Run again from inside the catch. MSG_PREPARE is posted a second
            // time, the retry's own success, timeout or failure message is the last one sent, and
            // the log line runs only after the retry returns.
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

    /**
     * Non-static inner class, so it can read mGoodInfoModel from the enclosing runnable when it
     * builds the request.
     */
    public class CorrectGoodsApi extends HttpPostResponse<JSONObject> {

        public CorrectGoodsApi() {
            setUrl(YoumuyouUrl.CORRECT_GOODS_URL);
        }

        @Override
        public HttpEntity getHttpEntity() throws Exception {

            // Always sends id, name, price and model. It adds photo_id only for a non-zero image
            // id and barcode only when the barcode is non-empty, so imgId 0 with barcode "" gives
            // just four fields. getBarcode must not return null, because length() is called on it.
            List<NameValuePair> mParams = new ArrayList<NameValuePair>();
            mParams.add(new BasicNameValuePair("id", String.valueOf(mGoodInfoModel.getId())));
            mParams.add(new BasicNameValuePair("name", mGoodInfoModel.getName()));
            mParams.add(new BasicNameValuePair("price", String.valueOf(mGoodInfoModel.getPrice())));
            int imgId = mGoodInfoModel.getImgId();
            if (0 != imgId) {
                mParams.add(new BasicNameValuePair("photo_id", String.valueOf(imgId)));
            }
            String barcode = mGoodInfoModel.getBarcode();
            if (barcode.length() > 0) {
                mParams.add(new BasicNameValuePair("barcode", barcode));
            }
            mParams.add(new BasicNameValuePair("model", mGoodInfoModel.getModel()));
            return new UrlEncodedFormEntity(mParams, "UTF-8");
        }

        @Override
        public void setResult(String respone) throws Exception {
            // The raw response text is turned into a JSONObject by the inherited getJson, and Run
            // reads it through getResult.
            this.result = getJson(respone);
        }

        @Override
        public Map<String, Object> getParams() throws Exception {

            // Uses the same fields and omission rules as getHttpEntity, with every value stored as
            // a string. Change both methods together when a field is added or renamed.
            Map<String, Object> mParams = new HashMap<String, Object>();
            mParams.put("id", String.valueOf(mGoodInfoModel.getId()));
            mParams.put("name", mGoodInfoModel.getName());
            mParams.put("price", String.valueOf(mGoodInfoModel.getPrice()));
            int imgId = mGoodInfoModel.getImgId();
            if (0 != imgId) {
                mParams.put("photo_id", String.valueOf(imgId));
            }
            String barcode = mGoodInfoModel.getBarcode();
            if (barcode.length() > 0) {
                mParams.put("barcode", barcode);
            }
            mParams.put("model", mGoodInfoModel.getModel());
            return mParams;
        }
    }
}
