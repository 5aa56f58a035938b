/*
 * Base class for signed POST requests on top of BaseHttpResponse. handleHttp runs handleHttpPost,
 * which sends the subclass's getHttpEntity body through the shared Apache HttpClient.
 * handleHttpPost2 instead builds a multipart body from getParams with commons-httpclient: File
 * values become file parts, each non-null element of a File[] becomes its own part under the same
 * name, and any other value becomes a UTF-8 string part. Both attach the same X-Client, Date,
 * Authorization and optional X-UID headers as the GET class and pass the response text to
 * setResult.
 */
package com.tordevik.youmiyou.seller.http;

import android.util.Log;

import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.util.Encryption;
import com.tordevik.youmiyou.seller.util.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * 封装Post请求
 * */
public abstract class HttpPostResponse<T> extends BaseHttpResponse<T> {
    private static final String TAG = "POST";

    public void handleHttpPost() throws Exception{
        // Must run before the body and request are built, because the finally block shuts this
        // client's connection manager down whether the call succeeds or throws.
        setHttpClient();
        try {
            // An exception from the subclass's getHttpEntity propagates to the caller, but the
            // finally block still shuts the client down.
            HttpEntity httpEntity = getHttpEntity();
            HttpPost httpPost = getHttpPost();

            Log.i("params" , "post:" + httpPost.getParams().toString());

            String nowDateTime = Encryption.getTodayDatetime();
            String uid = YoumiyouApplication.getUid();
            String authorization = null;
            if(uid != null && uid.length() > 0){
                httpPost.setHeader("X-UID", uid);
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, uid);
            }else{
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, "");
            }
            httpPost.setHeader("X-Client", SystemUtil.getClient());
            httpPost.setHeader("Date", nowDateTime);
            httpPost.setHeader("Authorization", authorization);
            httpPost.setEntity(httpEntity);

            HttpResponse response = getHttpClient().execute(httpPost);
            String ret = getReponse(response);
            Log.i(TAG, "response" + ret);
            setResult(ret);
        } catch (Exception e) {
            throw e;
        }finally{
            getHttpClient().getConnectionManager().shutdown();
        }
    }

    @SuppressWarnings("deprecation")
    public void handleHttpPost2() throws Exception{
        PostMethod post = new PostMethod(mUrl);

        String charset = "utf-8";
        ArrayList<Part> partList = new ArrayList<Part>();
        Map<String,Object> requestParameters = getParams();
        if(requestParameters != null){
            // Keys are cast to String, so a non-String key throws ClassCastException. Null keys
            // and null values are skipped without adding a part.
            for(Object key:requestParameters.keySet()){
                if(key == null){
                    continue;
                }
                String param = (String) key;
                Object value = requestParameters.get(key);
                if(value == null){
                    continue;
                }
                // The class is compared exactly, so a subclass of File falls through to the string
                // branch and is sent as its toString() text.
                if(value.getClass() == File.class){
                    // The charset string "utf-8" goes in as the part's contentType, and
                    // MyFilePart's getContentType returns exactly that value.
                    MyFilePart fp = new MyFilePart(param, (File)value, charset);
                    partList.add(fp);
                }else if(value.getClass() == File[].class){
                    File[] farr = (File[])value;
                    if(farr != null && farr.length > 0){
                        for(int i = 0; i < farr.length; i++){
                            if(farr[i] != null){
                                MyFilePart fp = new MyFilePart(param, farr[i], charset);
                                partList.add(fp);
                            }
                        }
                    }
                }else{
                    UTF8StringPart sp = new UTF8StringPart(param, value.toString());
                    partList.add(sp);
                }
            }
        }
        // Copies the list into the array that MultipartRequestEntity takes; with no usable
        // parameters the array has length 0.
        Part[] parts = new Part[partList.size()];
        if (partList.size() > 0) {
            for (int i = 0; i < partList.size(); i++) {
                parts[i] = partList.get(i);
            }
        }
        try {
            HttpClient hc = new HttpClient();
            hc.getParams().setConnectionManagerTimeout(HttpSetting.HTTP_CONNECTION_TIMEOUT);
            hc.getParams().setSoTimeout(HttpSetting.HTTP_SO_TIMEOUT);
            String nowDateTime = Encryption.getTodayDatetime();
            String authorization = null;
            String uid = YoumiyouApplication.getUid();
            if(uid != null && uid.length() > 0){
                post.addRequestHeader("X-UID", uid);
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, uid);
            }else{
                authorization = Encryption.getAuthorization(mUrl, nowDateTime, "");
            }
            // With no parts, no request entity is set, so the POST goes out without a body.
            if(parts.length > 0){
                post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            }
            post.addRequestHeader("X-Client", SystemUtil.getClient());
            post.addRequestHeader("Date", nowDateTime);
            post.addRequestHeader("Authorization", authorization);
            // As in the GET variant, only status 200 reaches setResult; other codes return
            // quietly.
            int statusCode = hc.executeMethod(post);
            if(statusCode == 200){
                String response = post.getResponseBodyAsString();
                byte[] bResult = response.getBytes(post.getResponseCharSet());
                response = new String(bResult , "utf-8");
                Log.i("Task", "response:" + response);
                setResult(response);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public HttpPost getHttpPost() {
        return new HttpPost(getUrl());
    }
    
    @Override
    public void handleHttp() throws Exception{
        handleHttpPost();
    }
    
    /**
     * handleHttpPost uses getHttpEntity and handleHttpPost2 uses getParams, but every concrete
     * subclass must implement both.
     */
    public abstract HttpEntity getHttpEntity()throws Exception;
    
    public abstract Map<String,Object> getParams()throws Exception;

    /**
     * Sets the charset so that string values, including non-ASCII text, are written as UTF-8 in
     * the multipart body.
     */
    class UTF8StringPart extends StringPart{

        public UTF8StringPart(String name, String value) {
            super(name, value);
            setCharSet("UTF-8");
        }
    }

    /**
     * A FilePart whose reported content type is whatever string was given at construction, instead
     * of the one FilePart would report.
     */
    class MyFilePart extends FilePart{

        String contentType;
        public MyFilePart(String name, File file, String contentType)
                throws FileNotFoundException {
            super(name, file);
            this.contentType = contentType;
        }

        @Override
        public String getContentType(){
            return contentType;
        }
    }
}
