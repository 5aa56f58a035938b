/*
 * Shows a login form prefilled from saved credentials and signs the seller in on a background
 * thread. Tapping login trims both fields, builds a LoginModel and runs a LoginRunnable that
 * reports back through mHandler on the main thread. mHandler shows or hides the progress dialog,
 * toasts errors, and on an errnum of 0 hands the dealer data to loginSuccess. loginSuccess saves
 * the credentials and dealer info, then opens FirstStoreInfoActivity or MainActivity and closes
 * this screen. The logo is hidden while the soft keyboard is open.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.CheckInfoModel;
import com.tordevik.youmiyou.seller.model.DealerInfo;
import com.tordevik.youmiyou.seller.model.LoginModel;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.LoginRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.InputMethodRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,InputMethodRelativeLayout.OnSizeChangedListenner{
	
    /**
     * Stays null until onCreate assigns it; the MSG_PREPARE branch checks it before building the
     * dialog.
     */
    private Context mContext;
    private InputMethodRelativeLayout loginLayout;
    private LinearLayout logo;
    private EditText edtPhone, edtPwd;
    private TextView login;
    public String phone;
    public String pwd;
    /**
     * Created fresh for each login attempt and read again in loginSuccess, so the saved
     * credentials are the ones that were sent.
     */
    public LoginModel mLoginModel;
    /**
     * Created on the first MSG_PREPARE and reused by later attempts; dismissProgressDialog allows
     * it to be null.
     */
    private ProgressDialog mProgressDialog;
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HandlerMessage.MSG_PREPARE:
                if (mContext != null) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                      }
                    mProgressDialog.show();

                }
                break;
            // Failure, timeout and no-network each dismiss the dialog before the toast, so it does
            // not stay on screen.
            case HandlerMessage.MSG_FAILURE:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "请求失败.");
                break;
            case HandlerMessage.MSG_TIMEOUT:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
            case HandlerMessage.MSG_NO_NETWORK:
                dismissProgressDialog();
                UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
            case HandlerMessage.MSG_LOGIN_SUCCESS:
            	
            	dismissProgressDialog();
            	// A successful request can still be refused: errnum 0 passes data.dealer and
            	// data.signed_uid on, any other value toasts errmsg (empty when absent), and a
            	// missing errnum shows nothing. Parse errors are only printed, which leaves the
            	// user on this screen without a message.
            	try {
            		JSONObject json = (JSONObject) msg.obj;
					if(!json.isNull("errnum")){
						int errorCode = json.getInt("errnum");
						if(errorCode == 0) {
							JSONObject data = json.getJSONObject("data");
							JSONObject dealer = data.getJSONObject("dealer");
							String uid = data.getString("signed_uid");
							loginSuccess(dealer, uid);
						}else{
							String errmsg = "";
							if(!json.isNull("errmsg"))
								errmsg = json.getString("errmsg");
							Toast.makeText(getApplicationContext(),errmsg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
            	break;
            default:
                // Message codes not handled above go to RequestHandler along with this activity.
                RequestHandler.handleMessage(LoginActivity.this, msg);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login);
        
        mContext = this;
        
        loginLayout = (InputMethodRelativeLayout) this
                .findViewById(R.id.loginlayout);
        edtPhone = (EditText) findViewById(R.id.phone);
        edtPwd = (EditText) findViewById(R.id.pwd);
        logo = (LinearLayout) findViewById(R.id.logo);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);
        findViewById(R.id.apply_shop).setOnClickListener(this);

         loginLayout.setOnSizeChangedListenner(this);
         
         // Prefills the fields with the values loginSuccess stored after the last successful
         // login.
         AppSharedPreference sp = AppSharedPreference.getInstance();
         String userName = sp.getUserName();
         String password = sp.getPassword();
         edtPhone.setText(userName);
         edtPwd.setText(password);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    /**
     * Both trimmed values must pass checkNotNull; otherwise a toast is shown and no request
     * starts. Each valid tap starts its own thread.
     */
    private void login() {
    	
 		phone = UtlsTools.editTrim(edtPhone);
 		pwd = UtlsTools.editTrim(edtPwd);
 		
 		if (CheckUtil.checkNotNull(phone)&&CheckUtil.checkNotNull(pwd) ) {
 			mLoginModel = new LoginModel();
 			mLoginModel.setUserName(phone);
 			mLoginModel.setPassword(pwd);
 			LoginRunnable runnable = new LoginRunnable(mLoginModel,false);
 		    runnable.setHandler(mHandler);
 		    new Thread(runnable).start();
		} else {
			Toast.makeText(getApplicationContext(), "用户名/密码为空",Toast.LENGTH_SHORT).show();
		}
		
	}

   

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login:
            login();
            break;
        // Opens the shop application page in whatever app handles ACTION_VIEW for the URL.
        case R.id.apply_shop:
        	String url = "http://seller.example/portal/createshop/";
        	Uri uri = Uri.parse(url);
        	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        	startActivity(intent);
        	break;
	    default:
	        break;
      }
    
    }

    
    //登录成功
    public void loginSuccess(JSONObject info,String uid) throws JSONException{
    	// phone holds the same trimmed text that was put into mLoginModel as the user name, so
    	// both keys get that value. Routing: a CheckInfoModel whose flag is true goes to
    	// FirstStoreInfoActivity, and every other case goes to MainActivity. finish() removes the
    	// login screen from the back stack.
    	AppSharedPreference sp = AppSharedPreference.getInstance();
    	sp.setUserName(mLoginModel.getUserName());
    	sp.setPassword(mLoginModel.getPassword());
    	sp.setPhone(phone);
    	DealerInfo dealerInfo = new DealerInfo(info);
    	YoumiyouApplication.saveDealerInfo(dealerInfo, uid);
    	
    	if(dealerInfo !=null && dealerInfo.getCheckInfoModel() != null ){
    		CheckInfoModel check = dealerInfo.getCheckInfoModel();
    		if(check.isFlag()){
    			Intent intent = new Intent();
    			intent.setClass(this, FirstStoreInfoActivity.class);
        		startActivity(intent);
        		finish();
    		}else{
    			Intent intent = new Intent();
            	intent.setClass(this, MainActivity.class);
            	startActivity(intent);
        		finish();
    		}
    	}else{
    		Intent intent = new Intent();
        	intent.setClass(this, MainActivity.class);
        	startActivity(intent);
    		finish();
    	}
		
    }
    
    /**
     * Does nothing when no dialog was ever created, for example when a failure arrives before
     * MSG_PREPARE.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    
	   @Override
	    public void onSizeChange(boolean isShowInput, int w, int h) {
	       // isShowInput comes from InputMethodRelativeLayout's size change; hiding the logo frees
	       // space for the form while the keyboard is up.
	       if (isShowInput) {
	    	   //输入键盘打开
	           logo.setVisibility(View.GONE);
	       } else {
	    	   //输入键盘关闭
	           logo.setVisibility(View.VISIBLE);
	       }
	   }

}
