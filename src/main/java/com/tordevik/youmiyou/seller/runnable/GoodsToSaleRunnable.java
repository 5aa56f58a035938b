/*
 * Submits one goods item's id and price to TO_SALE_URL as a POST and reports the server's JSON
 * reply to a handler. Run sends MSG_PREPARE, lets GoodsToSaleApi perform the request, and sends
 * the parsed reply with MSG_GOODS_TO_SALE_SUCCESS. The inner API class offers the same two fields
 * both as a UTF-8 form body and as a parameter map. A connect timeout is retried once by
 * re-entering Run; a second gives MSG_TIMEOUT, and any other exception gives MSG_FAILURE.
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

public class GoodsToSaleRunnable extends BaseRunnable {
    /**
     * Set on the first connect timeout and never reset, so an instance retries only once.
     */
    private boolean isStop = false;
    /**
     * Only the reference is kept; id and price are read when the request body is built, so changes
     * to the model before Run reach the server.
     */
    private GoodsInfoModel mGoodInfo;

    public GoodsToSaleRunnable(GoodsInfoModel goodsInfo) {
        this.mGoodInfo = goodsInfo;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GoodsToSaleApi api = new GoodsToSaleApi();
            api.handleHttp();
            JSONObject json = api.getResult();
            obtainMessage(HandlerMessage.MSG_GOODS_TO_SALE_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                this.Run();
                // The retry builds a new GoodsToSaleApi, so the form body is built again from the
                // current model values.
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }
    }

    public class GoodsToSaleApi extends HttpPostResponse<JSONObject> {
        public GoodsToSaleApi() {
            setUrl(YoumuyouUrl.TO_SALE_URL);
        }

        @Override
        public HttpEntity getHttpEntity() throws Exception {
            List<NameValuePair> mParams = new ArrayList<NameValuePair>();
            mParams.add(new BasicNameValuePair("id", String.valueOf(mGoodInfo.getId())));
            mParams.add(new BasicNameValuePair("price", String.valueOf(mGoodInfo.getPrice())));
            return new UrlEncodedFormEntity(mParams, "UTF-8");
        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

        @Override
        public Map<String, Object> getParams() throws Exception {
            Map<String, Object> mParams=new HashMap<String,Object>();
            mParams.put("id", mGoodInfo.getId()+"");
            mParams.put("price",mGoodInfo.getPrice()+"");
            return mParams;
        }
    }
}
