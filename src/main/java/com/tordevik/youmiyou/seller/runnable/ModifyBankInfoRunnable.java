/*
 * Submits a seller's bank card details from a BankInfoModel, together with a verification code, as
 * a UTF-8 form POST, and reports the JSON reply as MSG_MODIFY_BANKINFO_SUCCESS. Run sends
 * MSG_PREPARE first. A connection timeout retries once through a recursive Run call, and a second
 * timeout ends in MSG_TIMEOUT. Any other exception ends in MSG_FAILURE.
 */
package com.tordevik.youmiyou.seller.runnable;

import android.util.Log;

import com.tordevik.youmiyou.seller.http.HttpPostResponse;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.BankInfoModel;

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

public class ModifyBankInfoRunnable extends BaseRunnable{

	private BankInfoModel info;
	/**
	 * Once true it stays true, so the instance gets one retry in total, not one per call of Run.
	 */
	private boolean isStop = false;
	
	public ModifyBankInfoRunnable(BankInfoModel info) {
		super();
		this.info = info;
	}

	@Override
	public void Run() {
		obtainMessage(HandlerMessage.MSG_PREPARE);
		try {
			
			ModifyBankInfoApi api = new ModifyBankInfoApi();
			api.handleHttpPost();
			obtainMessage(HandlerMessage.MSG_MODIFY_BANKINFO_SUCCESS,api.getResult());
			
		} catch (ConnectTimeoutException e) {
			if(!isStop){
				isStop = true;
				Run();
				Log.i("Runnable", "执行二次");
			}else{
				obtainMessage(HandlerMessage.MSG_TIMEOUT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			obtainMessage(HandlerMessage.MSG_FAILURE);
		}
	}
	
	private class ModifyBankInfoApi extends HttpPostResponse<JSONObject>{

		public ModifyBankInfoApi() {
			super();
			this.setUrl(YoumuyouUrl.MODIFY_BANKINFO_URL);
		}

		@Override
		public HttpEntity getHttpEntity() throws Exception {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("code", info.getVerificationCode()));
			valuePairs.add(new BasicNameValuePair("card_no", info.getCard()));
			// The card owner comes from getUserName and the bank name from getDeposit.
			valuePairs.add(new BasicNameValuePair("card_owner", info.getUserName()));
			valuePairs.add(new BasicNameValuePair("bank_name", info.getDeposit()));
			valuePairs.add(new BasicNameValuePair("subbranch", info.getSubbranch()));
			return new UrlEncodedFormEntity(valuePairs,"UTF-8");
		}

		@Override
		public void setResult(String respone) throws Exception {
			result = getJson(respone);
		}

		@Override
		public Map<String, Object> getParams() throws Exception {
			// Mirrors the five form fields under the same keys as a map, so a field added to the
			// form body belongs here too.
			Map<String, Object>mParams = new HashMap<String, Object>();
			mParams.put("code", info.getVerificationCode());
			mParams.put("card_no", info.getCard());
			mParams.put("card_owner", info.getUserName());
			mParams.put("bank_name", info.getDeposit());
			mParams.put("subbranch", info.getSubbranch());
			return mParams;
		}

		
		
	}

}
