/*
 * Shows a full-width code entry dialog that cannot be dismissed by touching outside it; the caller
 * reads the typed code and supplies the cancel and submit actions.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;

public class CheckCodeDialog {

	private Dialog mDialog;
	
	private TextView mTvCancel;
	
	private TextView mTvToOpen;
	
	private EditText mEtCode;
	
	/**
	 * The dialog is visible as soon as it is constructed.
	 */
	public CheckCodeDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);	
		window.setContentView(R.layout.dialog_check_code);
		
		mTvCancel = (TextView) window.findViewById(R.id.tv_check_code_cancle);
		mTvToOpen = (TextView) window.findViewById(R.id.tv_check_code_submit);
		mEtCode = (EditText) window.findViewById(R.id.ev_check_code_value);
	}
	
	/**
	 * Returns the raw text, untrimmed; an empty field gives an empty string.
	 */
	public String getCheckCode() {
		return mEtCode.getText().toString();
	}
	
	/**
	 * Neither button has an action until the caller sets its listener, so closing on cancel is
	 * left to the caller through dismiss.
	 */
	public void setOnCancelClickListener(View.OnClickListener onClickListener) {
		mTvCancel.setOnClickListener(onClickListener);
	}
	
	public void setOnSubmitClickListener(View.OnClickListener onClickListener) {
		mTvToOpen.setOnClickListener(onClickListener);
	}
	
	public void dismiss() {
		mDialog.cancel();
	}
}
