/*
 * Dialog for entering a message and a delivery time in minutes, shown as soon as it is
 * constructed. Quick buttons add 5, 10 or 20 minutes, add or remove one, or remove five. Each
 * button reads the time field, adjusts the shared time counter and writes the result back into the
 * field, which also fires the time text watcher. Callers attach their own cancel and confirm
 * handlers, then read the trimmed inputs through getMessage and getTime.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.listener.DialogMessageTextWatcher;
import com.tordevik.youmiyou.seller.listener.DialogTimeTextWatcher;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.UtlsTools;

public class SettingDeliveryTimeDialog implements View.OnClickListener {
	/**
	 * Public, like the two inputs and moreThanWordHint, and the dialog itself is handed to both
	 * text watchers.
	 */
	public TextView warningMsgHint;
	public TextView warningTimeHint;
	private Dialog mDialog;
	public EditText edtMessage;
	public EditText edtTime;
	private TextView fiveMinutes;
	private TextView tenMinutes;
	private TextView twentyMinutes;
	private TextView subtractFiveMinutes;
	private ImageView add;
	private ImageView subtract;
	private TextView cancel;
	private TextView ok;
	/**
	 * Last value computed by a button. It is not reset when the time field is blank, so a blank
	 * field continues from this value. For example, after reaching 15 and clearing the field, +5
	 * gives 20.
	 */
	private int time = 0;
	String strTime;
	public String moreThanWordHint ;

	public SettingDeliveryTimeDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		moreThanWordHint = context.getResources().getString(R.string.more_than_word_warning_hint);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_setting_delivery_time);
		warningMsgHint = (TextView) window.findViewById(R.id.warning_msg_hint);
		warningTimeHint = (TextView) window.findViewById(R.id.warning_time_hint);
		fiveMinutes = (TextView) window.findViewById(R.id.five_minutes);
		tenMinutes = (TextView) window.findViewById(R.id.ten_minutes);
		twentyMinutes = (TextView) window.findViewById(R.id.twenty_minutes);
		subtractFiveMinutes = (TextView) window.findViewById(R.id.subtract_five_minutes);
		add = (ImageView) window.findViewById(R.id.add);
		subtract = (ImageView) window.findViewById(R.id.subtract);
		cancel = (TextView) window.findViewById(R.id.cancel);
		ok = (TextView) window.findViewById(R.id.ok);
		edtMessage = (EditText) window.findViewById(R.id.edt_message);
		edtTime = (EditText) window.findViewById(R.id.edt_time);
		fiveMinutes.setOnClickListener(this);
		tenMinutes.setOnClickListener(this);
		twentyMinutes.setOnClickListener(this);
		subtractFiveMinutes.setOnClickListener(this);
		add.setOnClickListener(this);
		subtract.setOnClickListener(this);
		edtMessage.addTextChangedListener(new DialogMessageTextWatcher(this));
		edtTime.addTextChangedListener(new DialogTimeTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.five_minutes://加5
				strTime = UtlsTools.editTrim(edtTime);
				if(CheckUtil.checkNotNull(strTime)){
					time = Integer.parseInt(strTime);
				}
				time = time + 5;
				// Writing the field fires DialogTimeTextWatcher just as typing does.
				edtTime.setText(time + "");
				break;
			case R.id.ten_minutes://加10
				strTime = UtlsTools.editTrim(edtTime);
				if(CheckUtil.checkNotNull(strTime)){
					time = Integer.parseInt(strTime);
				}
				time = time + 10;
				edtTime.setText(time + "");
				break;
			case R.id.twenty_minutes://加20
				strTime = UtlsTools.editTrim(edtTime);
				if(CheckUtil.checkNotNull(strTime)){
					time = Integer.parseInt(strTime);
				}
				time = time + 20;
				edtTime.setText(time + "");
				break;
			case R.id.add:
				strTime = UtlsTools.editTrim(edtTime);
				if(CheckUtil.checkNotNull(strTime)){
					time = Integer.parseInt(strTime);
				}
				time++;
				edtTime.setText(time + "");
				break;
			case R.id.subtract_five_minutes:
				strTime = UtlsTools.editTrim(edtTime);
				if(CheckUtil.checkNotNull(strTime)){
					time = Integer.parseInt(strTime);
				}
				// Clamps at zero instead of going negative: 3 becomes 0, 12 becomes 7.
				if(time <= 5){
					time = 0;
				}else {
					time = time - 5;
				}
				edtTime.setText(time + "");
				break;
			case R.id.subtract:
				strTime = UtlsTools.editTrim(edtTime);
				if(CheckUtil.checkNotNull(strTime)){
					time = Integer.parseInt(strTime);
				}
				// A value already at or below zero, such as a typed -3, is written back as 0;
				// otherwise it drops by one.
				if(time <= 0){
					time = 0;
				}else {
					time--;
				}
				edtTime.setText(time + "");
				break;
		}
	}
	public String getMessage() {
		return UtlsTools.editTrim(edtMessage);
	}
	public String getTime() {
		return UtlsTools.editTrim(edtTime);
	}
	/**
	 * Cancel and confirm have no listener until these setters are called, so those buttons do
	 * nothing by default.
	 */
	public void setOnCancelClickListener(View.OnClickListener clickListener) {
		cancel.setOnClickListener(clickListener);
	}
	public void setOnSubmitClickListener(View.OnClickListener clickListener) {
		ok.setOnClickListener(clickListener);
	}
	/**
	 * Uses cancel() rather than dismiss(), so any cancel listener on the inner Dialog also runs.
	 */
	public void dismiss() {
		mDialog.cancel();
	}
}
