/*
 * Shows a store's profile (shop name, owner, mobile, fixed phone, address and coordinates) from a
 * LoginModel passed in the launching intent, and lets the seller fill in fields that are still
 * empty and save them. onCreate fills the fields, locks each one that already has a value and
 * clears flag if any is missing; the header's save button is hidden only when nothing is missing.
 * Saving checks all five text fields, copies them into the same model and hands a
 * ModifyStoreInfoRunnable to the thread pool, whose replies come back through mHandler. finish is
 * overridden so that leaving with flag false goes through a confirmation dialog.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.dialog.DealerNoticeDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.model.LoginModel;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.ModifyStoreInfoRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import org.json.JSONObject;

public class StoreInfoActivity extends BaseActivity implements OnClickListener{

    /**
     * Header bar holding the back button, the title and the right-side save text.
     */
    HeaderView headerView;
    private EditText mEtAddress,mEtLinePhone;
    private TextView mCoord;
    private Context mContext;
    private DealerNoticeDialog mNoticeDialog;
    private ProgressDialog mProgressDialog;
    private EditText mEtStoreName, mEtOwner,mEtPhone; //商铺名称，店主名，手机号码
    /**
     * Together with longitude, -1 means no coordinates yet; onCreate or the location picker
     * replaces them.
     */
    private double latitude = -1;
    private double longitude = -1;
    private TextView position;
    /**
     * Read from the "model" extra; the save path writes the edited values into this same instance
     * before the request is sent.
     */
    private LoginModel model;
    /** 商铺名称，店主名，手机号，固定电话，地址 */
    private String name, owner, phone,fixedPhone,address;
    
    /**
     * True when every field was already filled on entry, or once save is tapped; false makes back
     * and finish() show showBackNoticeDialog instead of closing.
     */
    boolean flag = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views.
        setContentView(R.layout.activity_store_info);
        
        mContext = this;
        
        initView();
        
        // Without the extra, model stays null, the fields stay empty and flag stays true.
        model = (LoginModel) getIntent().getSerializableExtra("model");
        if(model != null){
        	
        	// The model keeps coordinates as strings; a stored "0" parses to 0.0, which the check
        	// below treats as no location.
        	latitude = Double.parseDouble(model.getLatitude());
        	longitude = Double.parseDouble(model.getLongitude());
        	
        	mEtStoreName.setText(model.getShopName());
        	mEtOwner.setText(model.getUserName());
        	mEtPhone.setText(model.getPhone());
        	mEtLinePhone.setText(model.getFixedPhone());
        	mEtAddress.setText(model.getAddress());
        	// Shown as longitude then latitude, e.g. "120.5 30.2".
        	mCoord.setText(longitude+" "+latitude);
        	int grayColor = getResources().getColor(R.color.text_color_gray_light);
        	// Each non-empty field is grayed and made non-focusable so it can't be edited; an
        	// empty one stays editable and clears flag.
        	if(CheckUtil.checkNotNull(model.getShopName())){
        		mEtStoreName.setTextColor(grayColor);
        		mEtStoreName.setFocusable(false);
        		mEtStoreName.setFocusableInTouchMode(false); 
        	} else{
        		flag = false;
        	}
        	if(CheckUtil.checkNotNull(model.getUserName())){
        		mEtOwner.setTextColor(grayColor);
        		mEtOwner.setFocusable(false);
        		mEtOwner.setFocusableInTouchMode(false);
        	} else{
        		flag = false;
        	}
        	if(CheckUtil.checkNotNull(model.getPhone())){
        		mEtPhone.setTextColor(grayColor);
        		mEtPhone.setFocusable(false);
        		mEtPhone.setFocusableInTouchMode(false);
        	} else{
        		flag = false;
        	}
        	if(CheckUtil.checkNotNull(model.getFixedPhone())){
        		mEtLinePhone.setTextColor(grayColor);
        		mEtLinePhone.setFocusable(false);
        		mEtLinePhone.setFocusableInTouchMode(false);
        	} else{
        		flag = false;
        	}
        	if(CheckUtil.checkNotNull(model.getAddress())){
        		mEtAddress.setTextColor(grayColor);
        		mEtAddress.setFocusable(false);
        		mEtAddress.setFocusableInTouchMode(false);
        	} else{
        		flag = false;
        	}
        	// A zero in either coordinate counts as missing, and the coordinate text keeps its
        	// normal colour.
        	if(latitude!=0 && longitude!=0){
        		mCoord.setTextColor(grayColor);
        	} else{
        		flag = false;
        	}
        	// With a complete profile the save button is hidden, leaving only the location picker
        	// active.
        	if(flag){
        		headerView.hideRightView();
        	}
        }
    }

    private void showBackNoticeDialog(){
    	final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(this);
        // The content is the "give up modifying" string formatted with the section name.
        noticeDialog.setContent(StringUtil.format(
                getResources().getString(R.string.is_give_up_the_modify_of), "商店信息"));
        noticeDialog.setDialogSingleBt(false, getResources()
                .getString(R.string.give_up), getResources().getString(R.string.continue_edit));
        noticeDialog.setOnFirstClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                noticeDialog.dismiss();
                StoreInfoActivity.this.setResult(1);
                // Uses exit rather than finish, since the overridden finish would see flag false
                // and come back to this dialog.
                StoreInfoActivity.this.exit();
            }
        });

        noticeDialog.setOnSecondClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                noticeDialog.dismiss();
            }
        });
    }
    
    /**
     * The progress dialog is created lazily on the first MSG_PREPARE, so it is null until then.
     */
    private void dismissProgressDialog(){
    	if(mProgressDialog != null){
    		mProgressDialog.dismiss();
    	}
    }
    
    private void initView(){
    	headerView = (HeaderView)findViewById(R.id.hv_store_info);
    	headerView.setTitle(R.string.store_info);
    	headerView.setBackClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same rule as finish(): with flag false the user is asked before leaving.
				if(!flag){
                    showBackNoticeDialog();
                } else{
                	
                    finish();
                }
			}
		});
    	headerView.setRightText(R.string.save);
    	headerView.setRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Setting flag here lets the finish() called after a successful save close the
				// page without the dialog.
				flag = true;
				name = UtlsTools.editTrim(mEtStoreName);
				owner = UtlsTools.editTrim(mEtOwner);
				phone = UtlsTools.editTrim(mEtPhone);
				fixedPhone = UtlsTools.editTrim(mEtLinePhone);
				address = UtlsTools.editTrim(mEtAddress);
				
				// Checks run in this order (mobile, shop name, owner, fixed phone, address) and
				// stop at the first empty value, with a toast naming only that field.
				if (!CheckUtil.checkNotNull(phone)) {
                    UtlsTools.showLongToast(mContext, "手机号不能为空");
                    return;
                }
				
                if (!CheckUtil.checkNotNull(name)) {
                    UtlsTools.showLongToast(mContext, "商铺名称不能为空");
                    return;
                }
                if (!CheckUtil.checkNotNull(owner)) {
                    UtlsTools.showLongToast(mContext, "店主姓名不能为空");
                    return;
                }
                if (!CheckUtil.checkNotNull(fixedPhone)) {
                    UtlsTools.showLongToast(mContext, "备用电话不能为空");
                    return;
                }
                if (!CheckUtil.checkNotNull(address)) {
                    UtlsTools.showLongToast(mContext, "商店地址不能为空");
                    return;
                }

                // The checked values overwrite the model in place; coordinates were already
                // written by onActivityResult.
                model.setFixedPhone(fixedPhone);
                model.setPhone(phone);
                model.setShopName(name);
                model.setUserName(owner);
                model.setAddress(address);
                // The runnable runs on the shared ThreadPool and reports its progress and result
                // to mHandler.
                ModifyStoreInfoRunnable run = new ModifyStoreInfoRunnable(model, false);
                run.setHandler(mHandler);
                ThreadPool.getInstance().runTask(run);
				
			}
		});
    	
        mCoord = (TextView)findViewById(R.id.tv_store_info_coord);
        mEtStoreName = (EditText) findViewById(R.id.tv_store_info_name);
        mEtOwner = (EditText) findViewById(R.id.tv_store_info_owner);
        mEtPhone = (EditText) findViewById(R.id.tv_store_info_tel);
        mEtAddress = (EditText) findViewById(R.id.et_store_info_address);
        mEtLinePhone = (EditText) findViewById(R.id.et_store_info_line_tel);
        
        position = (TextView) findViewById(R.id.tv_store_info_local);
        
        position.setOnClickListener(this);
    }
    
    private void showNoticeDialog(String content){
        // A single DealerNoticeDialog is reused, created on the first call.
        if(mNoticeDialog == null){
            mNoticeDialog = new DealerNoticeDialog(this);
        }
        mNoticeDialog.setContent(content);
        mNoticeDialog.show();
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        
        case R.id.tv_store_info_local:
            Intent localIntent = new Intent(this, ModifyLocationActivity.class);
            // Passes the current coordinates, -1 when unset, to the picker.
            localIntent.putExtra("latitude", latitude);
            localIntent.putExtra("longitude", longitude);
            startActivityForResult(localIntent, 3001);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void finish() {

            // Every close path, including the one after a successful save, comes through here.
            if (!flag) {
                showBackNoticeDialog();
            } else {
                // Both ways of leaving hand result code 1 back to the caller.
                setResult(1);
                exit();
            }
    }
    
    private void exit(){

        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode; only ModifyLocationActivity.RESULTCODE is
        // handled.
        switch (resultCode) {
            case ModifyLocationActivity.RESULTCODE:
                latitude = data.getDoubleExtra("latitude",-1);
                longitude = data.getDoubleExtra("longitude",-1);
                // Only a positive longitude updates the model and display; a missing extra yields
                // -1 and leaves them as they were, though latitude and longitude keep the returned
                // values.
                if(longitude > 0){
                	// Stored as strings, e.g. 30.2 becomes "30.2", the same form onCreate parses.
                	model.setLatitude(latitude+"");
                	model.setLongitude(longitude+"");
                	mCoord.setText(longitude+" "+latitude);
                }
                
                break;

            default:
                break;
        }
        
    }

    /**
     * Created as a field on the UI thread, so messages posted from the worker are handled there
     * and may touch dialogs and toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Shows the progress dialog, creating it the first time, as long as the context is
            // set.
            case HandlerMessage.MSG_PREPARE:
            	if(mContext != null){
            		if(mProgressDialog == null){
                		mProgressDialog = new ProgressDialog(mContext);
                	}
            		mProgressDialog.show();
            	}
                break;
            case HandlerMessage.MSG_FAILURE:
            	// Each failure-type message dismisses the progress dialog before its toast.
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
            // The reply JSON in msg.obj must pass JsonUtil.isRequestSuccess before the success
            // toast and finish(); a null or unsuccessful reply only dismisses the progress dialog
            // and keeps the page open.
            case HandlerMessage.MSG_MODIFY_STOREINFO_SUCCESS:
            	dismissProgressDialog();
            	if(msg.obj != null){
            		JSONObject jsonObject = (JSONObject) msg.obj;
            		if (JsonUtil.isRequestSuccess(mContext, jsonObject)) {
                    	
            			UtlsTools.showLongToast(mContext, "修改成功");
            			finish();
                    	
                    }
            	}
            	
                break;
            default:
                break;
            }
        }
    };

}
