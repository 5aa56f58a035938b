package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpGetResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetCashValueRunnable extends BaseRunnable {
    private boolean isStop = false;

    @Override
    public void Run() {
        obtainMessage(0);

        try {
            GetCashValueApi api = new GetCashValueApi();
            api.handleHttpGet();
            obtainMessage(139, api.getResult());
        } catch (ConnectTimeoutException e) {
            if (!isStop) {
                isStop = true;
                Run();
                Log.i("Runnable", "执行二次");
            } else {
                obtainMessage(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            obtainMessage(5);
        }
    }

    private class GetCashValueApi extends HttpGetResponse<JSONObject> {

        public GetCashValueApi() {
            setUrl(YoumuyouUrl.GET_RECHARGE_LIST_URL);
        }

        @Override
        public void setResult(String respone) throws Exception {
            this.result = getJson(respone);
        }
    }
}
