/*
 * Shows a modal notice as soon as it is constructed, telling the user that the installed version,
 * read from SystemUtil.getVersionName(), is current. The message is a string resource formatted by
 * StringUtil.format, and the single button closes the dialog.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.SystemUtil;

public class NoNewVersionDialog {
	private TextView mTvContent;
	private TextView mTvSubmit;
	private Dialog mDialog;


	public NoNewVersionDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its content view is set, and both view lookups must follow
		// setContentView because the views exist only after it.
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_no_new_version);
		mTvContent = (TextView) window.findViewById(R.id.tv_no_new_version_content);
		String content = context.getResources().getString(R.string.no_new_version_content);
		mTvContent.setText(StringUtil.format(content,SystemUtil.getVersionName()));
		mTvSubmit = (TextView) window.findViewById(R.id.tv_check_barcode_submit);
		mTvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}


}
