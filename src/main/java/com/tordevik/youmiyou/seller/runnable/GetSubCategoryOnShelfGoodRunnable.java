/*
 * Fetches the list behind GET_SUBCATEGORY_ON_SHELF_GOOD_LIST_URL for one category and subcategory
 * pair and reports it to a handler. The two ids come from the constructor and are read by the
 * inner GetSubCategoryOnShelfGoodApi when it builds its URL. Run sends MSG_PREPARE, then either
 * the parsed JSON with MSG_GET_SUB_CATEGORY_ON_SHELF_GOOD_SUCCESS, MSG_TIMEOUT after a second
 * connect timeout, or MSG_FAILURE for any other exception.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetSubCategoryOnShelfGoodRunnable extends BaseRunnable {
    /**
     * Flips on the first connect timeout; the second timeout on this instance is reported, not
     * retried.
     */
    private boolean isStop = false;
    private String categoryId;
    private String subCategoryId;

    public GetSubCategoryOnShelfGoodRunnable(String categoryId, String subCategoryId) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    @Override
    public void Run() {
        // Sent before the try, so an exception here would not reach the catch blocks below.
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetSubCategoryOnShelfGoodApi getSubCategoryOnShelfGoodApi = new GetSubCategoryOnShelfGoodApi();
            getSubCategoryOnShelfGoodApi.handleHttpGet();
            JSONObject json = getSubCategoryOnShelfGoodApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_SUB_CATEGORY_ON_SHELF_GOOD_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                // Recursion rather than a loop: the retry goes through the same catch blocks, and
                // isStop is already set.
                this.Run();
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }

    }

    private class GetSubCategoryOnShelfGoodApi extends HttpGetResponse<JSONObject> {
        public GetSubCategoryOnShelfGoodApi() {
            // The category id fills the template before the subcategory id.
            setUrl(StringUtil.format(YoumuyouUrl.GET_SUBCATEGORY_ON_SHELF_GOOD_LIST_URL, categoryId, subCategoryId));

        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }

}
