/*
 * Base class for signed GET requests on top of BaseHttpResponse. handleHttp, the common entry
 * point, runs handleHttpGet through the shared Apache HttpClient. handleHttpGet2 sends the same
 * request with commons-httpclient. Both attach X-Client, Date and Authorization headers, plus
 * X-UID when the application has a non-empty uid. The Authorization value is built from mUrl, the
 * same timestamp string and the uid, or "" without one. The response text ends up in setResult.
 */
package com.tordevik.youmiyou.seller.http;

import android.util.Log;

import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.util.Encryption;
import com.tordevik.youmiyou.seller.util.SystemUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public abstract class HttpGetResponse<T> extends BaseHttpResponse<T> {
    private static final String TAG = "GET";

    public void handleHttpGet() throws Exception{
        // Must come first, since getHttpClient() is used both to execute the request and to shut
        // down in the finally block.
        setHttpClient();
        try {
            HttpGet httpGet = getHttpGet();
            Log.i("params" , "get:" + httpGet.getParams().toString());
            // One timestamp string feeds both the Date header and the authorization value, so the
            // two always match.
            String nowDateTime = Encryption.getTodayDatetime();
            String authorization = null;
            String uid = YoumiyouApplication.getUid();
            // A null or empty uid omits X-UID and signs with an empty string instead.
            if(uid != null && uid.length() > 0){
                httpGet.setHeader("X-UID", uid);
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, uid);
            }else{
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, "");
            }
            httpGet.setHeader("X-Client", SystemUtil.getClient());
            httpGet.setHeader("Date", nowDateTime);
            httpGet.setHeader("Authorization", authorization);

            HttpResponse response = getHttpClient().execute(httpGet);
            String ret = getReponse(response);
            Log.i(TAG, "response" + ret);
            setResult(ret);
        } catch (Exception e) {
            throw e;
        }finally{
            // Runs after success or failure. Because each call shuts the client's connection
            // manager down, the setHttpClient call at the top is needed again before every
            // request.
            getHttpClient().getConnectionManager().shutdown();
        }
    }

    @SuppressWarnings("deprecation")
    public void handleHttpGet2() throws Exception{
        try {
            GetMethod httpGet = new GetMethod(mUrl);
            HttpClient hc = new HttpClient();
            // Uses the HttpSetting values in milliseconds: 2000 to wait for a pooled connection
            // and 15000 as the socket read timeout.
            hc.getParams().setConnectionManagerTimeout(HttpSetting.HTTP_CONNECTION_TIMEOUT);
            hc.getParams().setSoTimeout(HttpSetting.HTTP_SO_TIMEOUT);
            String nowDateTime = Encryption.getTodayDatetime();
            String authorization = null;
            String uid = YoumiyouApplication.getUid();
            if(uid != null && uid.length() > 0){
                httpGet.addRequestHeader("X-UID", uid);
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, uid);
            }else{
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, "");
            }
            httpGet.addRequestHeader("X-Client", SystemUtil.getClient());
            httpGet.addRequestHeader("Date", nowDateTime);
            httpGet.addRequestHeader("Authorization", authorization);

            int statusCode = hc.executeMethod(httpGet);
            // Only status 200 stores a result; any other code returns normally without calling
            // setResult or throwing.
            if(statusCode == 200){
                String response = httpGet.getResponseBodyAsString();
                // The body text is turned back into bytes in the charset the response declares and
                // then decoded as UTF-8.
                byte[] bResult = response.getBytes(httpGet.getResponseCharSet());
                response = new String(bResult , "utf-8");
                Log.i("Task", "response:" + response);
                setResult(response);
            }
        } catch (Exception e) {
            throw e;
        }

    }
    
    /**
     * Builds a plain GET from getUrl(); subclasses can override it to shape the request that
     * handleHttpGet signs and sends.
     */
    public HttpGet getHttpGet() {
        return new HttpGet(getUrl());
    }
    
    @Override
    public void handleHttp() throws Exception{
        handleHttpGet();
    }
}
