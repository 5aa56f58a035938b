/*
 * Fetches the list behind GET_SUBCATEGORY_STOCKOUT_GOOD_LIST_URL for a given category and
 * subcategory pair and sends it to a handler. The constructor stores the ids; the inner
 * GetSubCategoryStockoutGoodApi reads those fields while setting its URL. Run sends MSG_PREPARE,
 * performs the GET and forwards the JSON with MSG_GET_SUB_CATEGORY_STOCKOUT_GOOD_SUCCESS. A
 * connect timeout is retried once by re-entering Run; a second one ends in MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetSubCategoryStockoutGoodRunnable extends BaseRunnable {
    /**
     * True once the single retry has been spent; never reset.
     */
    private boolean isStop = false;
    private String categoryId;
    private String subCategoryId;

    public GetSubCategoryStockoutGoodRunnable(String categoryId, String subCategoryId) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetSubCategoryStockoutGoodApi getSubCategoryStockoutGoodApi = new GetSubCategoryStockoutGoodApi();
            getSubCategoryStockoutGoodApi.handleHttpGet();
            JSONObject json = getSubCategoryStockoutGoodApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_SUB_CATEGORY_STOCKOUT_GOOD_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                // The nested Run sends its own MSG_PREPARE and final message before control
                // returns here.
                this.Run();
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            // A reply that fails to parse lands here, so the handler gets MSG_FAILURE.
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }

    }

    private class GetSubCategoryStockoutGoodApi extends HttpGetResponse<JSONObject> {
        public GetSubCategoryStockoutGoodApi() {
            // The ids are read from the outer fields when the API object is built, once per Run.
            setUrl(StringUtil.format(YoumuyouUrl.GET_SUBCATEGORY_STOCKOUT_GOOD_LIST_URL, categoryId, subCategoryId));

        }

        @Override
        public void setResult(String respone) throws Exception {
            // Converts the raw reply body to a JSONObject via the inherited getJson and stores it
            // in the inherited result field.
            result = getJson(respone);
        }

    }

}
