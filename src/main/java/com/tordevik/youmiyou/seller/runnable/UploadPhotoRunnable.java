/*
 * Uploads the image file at mPath as a multipart POST and reports the parsed JSON reply with
 * MSG_UPLOAD_PHOTO_SUCCESS. As in the goods update, a connection timeout is retried once through
 * recursion guarded by isStop, and a second timeout yields MSG_TIMEOUT. Any other exception yields
 * MSG_UNKNOWN_HTTP_EXCEPTION without logging, and unlike the goods update no MSG_PREPARE is sent
 * first.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.CustomMultipartEntity;
import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class UploadPhotoRunnable extends BaseRunnable {
	
	private String mPath;
	/**
	 * Flipped on the first timeout and never reset, which limits the instance to one retry.
	 */
	private boolean isStop = false;
	
	public UploadPhotoRunnable(String path){
		mPath = path;
	}
	
	@Override
	public void Run() {
		try {
			UploadPhotoApi api = new UploadPhotoApi();
			api.handleHttp();
			JSONObject json = api.getResult();
			obtainMessage(HandlerMessage.MSG_UPLOAD_PHOTO_SUCCESS, json);
		} catch (ConnectTimeoutException e) {
			// 超时后重试一次
			if(!isStop){
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			}else{
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			obtainMessage(HandlerMessage.MSG_UNKNOWN_HTTP_EXCEPTION);
		}
	}
	
	private class UploadPhotoApi extends HttpPostResponse<JSONObject>{

		public UploadPhotoApi() {
			super();
			setUrl(YoumuyouUrl.UPLOAD_PHOTO_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			
			// The progress callback is empty, so transferred byte counts are ignored.
			CustomMultipartEntity entity = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
						}
					});
			entity.addPart("photo", new FileBody(new File(mPath)));
			return entity;
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			Map<String, Object> mParams = new HashMap<String, Object>();
			// The file is passed as a File object under the same photo key that the multipart part
			// uses.
			mParams.put("photo", new File(mPath));
			return mParams;
		}
		
	}

}
