/*
 * Configurable notice dialog with a title, message, optional text input and one or two buttons,
 * shown as soon as it is constructed. Callers adjust it through the setters afterwards and attach
 * their own button handlers. Neither button closes the dialog on its own, so those handlers call
 * dismiss.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.UtlsTools;

public class YmyNoticeDialog{
	private TextView mTvFirst;
	private TextView mTvSecond;
	private TextView mTvTitle;
	private TextView mTvContent;
	private ImageView line;
	private EditText editText;
	private Dialog mDialog;


	public YmyNoticeDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_ymy_notice);
		line = (ImageView) window.findViewById(R.id.iv_notice_parting);
		mTvTitle = (TextView) window.findViewById(R.id.tv_notice_title);
		mTvContent = (TextView) window.findViewById(R.id.tv_notice_content);
		mTvFirst = (TextView) window.findViewById(R.id.tv_notice_first);
		mTvSecond = (TextView) window.findViewById(R.id.tv_notice_second);
		editText = (EditText) window.findViewById(R.id.edittext);
	}

	public void showEditText(){
		editText.setVisibility(View.VISIBLE);
	}
	public String getEditText(){
		return UtlsTools.editTrim(editText);
	}
	/**
	 * A title that CheckUtil.checkNotNull rejects hides the title view instead of showing empty
	 * text.
	 */
	public void setTitle(String title){
		if (CheckUtil.checkNotNull(title)) {
			mTvTitle.setText(title);
			mTvTitle.setVisibility(View.VISIBLE);
		}else {
			mTvTitle.setVisibility(View.GONE);
		}
	}

	public void setContent(String content) {
		mTvContent.setText(content);
	}
	
	
	/**
	 * In single mode the second button and its divider are hidden. The other branch only sets
	 * text, so it does not show them again after an earlier single-mode call.
	 */
	public void setDialogSingleBt(boolean isSingle, String firstStr , String secondStr){
		if(isSingle){
			line.setVisibility(View.GONE);
			mTvSecond.setVisibility(View.GONE);
		}else {
			mTvSecond.setText(secondStr);
		}
		mTvFirst.setText(firstStr);
	}
	/**
	 * Passing false stops both outside touches and the back key from cancelling the dialog.
	 */
	public void setDialogTouchBgDismiss(boolean isMiss){
		mDialog.setCanceledOnTouchOutside(isMiss);
		mDialog.setCancelable(isMiss);
	}
	
	public void setOnFirstClickListener(View.OnClickListener clickListener) {
		mTvFirst.setOnClickListener(clickListener);
	}
	public void setOnSecondClickListener(View.OnClickListener clickListener) {
		mTvSecond.setOnClickListener(clickListener);
	}
	public void dismiss() {
		mDialog.cancel();
	}

}
