/*
 * Shows a notice dialog with text set by the caller, a cancel button that closes it, and a call
 * button that opens the phone dialer on a fixed number.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;

public class DealerNoticeDialog {
	
	private TextView mTvCancel;
	
	private TextView mTvCall;
	
	private TextView mTvContent;
	
	private Dialog mDialog;
	
	/**
	 * The dialog is shown during construction; setContent may follow to fill in the text.
	 */
	public DealerNoticeDialog(final Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_notice_dealer);
		mTvContent = (TextView) window.findViewById(R.id.tv_notice_content);
		
		mTvCancel = (TextView) window.findViewById(R.id.tv_notice_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		
		mTvCall = (TextView) window.findViewById(R.id.tv_notice_call);
		mTvCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Uri uri = Uri.parse("tel:" + "4000000000");
				Intent connIntent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(connIntent);
			}
		});
	}
	
	public void setContent(String content) {
		mTvContent.setText(content);
	}
	
	public void show() {
		mDialog.show();
	}
	
	/**
	 * Uses cancel, so any cancel listener set on the dialog also fires.
	 */
	public void dismiss() {
		mDialog.cancel();
	}

}
