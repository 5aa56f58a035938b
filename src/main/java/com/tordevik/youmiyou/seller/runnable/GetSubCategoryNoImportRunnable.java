/*
 * Fetches the list behind GET_SUBCATEGORY_NO_IMPORT_URL for one category and subcategory pair and
 * reports it to a handler. The constructor stores both ids, and the inner GetSubCategoryApi reads
 * them when it builds its URL, so every Run on an instance queries the same pair. Run sends
 * MSG_PREPARE, performs the GET and forwards the JSON with MSG_GET_SUB_CATEGORY_NO_IMPORT_SUCCESS.
 * One connect timeout is retried by re-entering Run; a second ends in MSG_TIMEOUT.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetSubCategoryNoImportRunnable extends BaseRunnable {
    /**
     * Guards the single retry; it stays true for the life of the instance.
     */
    private boolean isStop = false;
    private String categoryId;
    private String subCategoryId;

    public GetSubCategoryNoImportRunnable(String categoryId, String subCategoryId) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    @Override
    public void Run() {
        obtainMessage(HandlerMessage.MSG_PREPARE);
        try {
            GetSubCategoryApi getSubCategoryApi = new GetSubCategoryApi();
            getSubCategoryApi.handleHttpGet();
            JSONObject json = getSubCategoryApi.getResult();
            obtainMessage(HandlerMessage.MSG_GET_SUB_CATEGORY_NO_IMPORT_SUCCESS, json);
        } catch (ConnectTimeoutException e) {
            // retry once before reporting a timeout
            if (!isStop) {
                isStop = true;
                // Re-runs the request from the start, including a fresh MSG_PREPARE.
                this.Run();
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(HandlerMessage.MSG_TIMEOUT);
            }
        } catch (Exception e) {
            // Non-timeout errors, including a JSON reply that setResult cannot parse, are
            // printed and posted as MSG_FAILURE.
            e.printStackTrace();
            obtainMessage(HandlerMessage.MSG_FAILURE);
        }

    }

    private class GetSubCategoryApi extends HttpGetResponse<JSONObject> {
        public GetSubCategoryApi() {
            // Both ids go into the template in this order and are not escaped here, unlike the
            // search text in the order search.
            setUrl(StringUtil.format(YoumuyouUrl.GET_SUBCATEGORY_NO_IMPORT_URL, categoryId, subCategoryId));
        }

        @Override
        public void setResult(String respone) throws Exception {
            result = getJson(respone);
        }

    }

}
