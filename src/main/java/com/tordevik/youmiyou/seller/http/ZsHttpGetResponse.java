/*
 * Runs an authenticated GET request and hands the parsed JSON body to the result handling
 * inherited from ZsBaseHttpResponse. handleHttp delegates to handlerHttpGet, which builds the
 * connection through getHttpGetConn, connects, reads the body with getResponse and passes the JSON
 * object to setResult.
 */
package com.tordevik.youmiyou.seller.http;

import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.util.DateTimeUtil;
import com.tordevik.youmiyou.seller.util.Encryption;
import com.tordevik.youmiyou.seller.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class ZsHttpGetResponse<T> extends ZsBaseHttpResponse<T> {

    /**
     * Any failure (bad URL, timeout, non-2xx stream, parse error) is printed and thrown to
     * the caller, as in HttpGetResponse. In that case setResult is never called.
     */
    public void handlerHttpGet() throws Exception {
        try {
            HttpURLConnection connection = getHttpGetConn();
            connection.connect();
            //连接成功,根据返回结果进行下一步处理
            InputStream in = connection.getInputStream();
            JSONObject jsonObject = getResponse(in);
            this.setResult(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Headers are computed on every call: the Date header and the Authorization value (derived
     * from the url field) are new for each connection, and X-UID is read from AppSharedPreference
     * at that moment, so a changed login applies to the next request.
     */
    public HttpURLConnection getHttpGetConn() throws IOException {
        URL url = new URL(getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Date", DateTimeUtil.getHttpDateHeader());
        connection.setRequestProperty("Authorization", Encryption.getAuthorization(this.url));
        connection.setRequestProperty("X-UID", AppSharedPreference.getInstance().getUid());
        connection.setRequestProperty("X-Client", SystemUtil.getClient());
        //设置请求类型为Get类型
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Content-length", "0");
        connection.setUseCaches(true);
        //设置超时时间
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(8000);
        return connection;
    }

    @Override
    public void handleHttp() throws Exception {
        handlerHttpGet();
    }
}
