/*
 * Shows a time picker dialog on construction, and touching outside it cancels it. Callers supply
 * cancel and submit handlers, read the chosen hour and minute from the TimePicker, and close it
 * with dismiss.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordevik.youmiyou.seller.R;

public class TimePickerDialog {
	private TimePicker mTimePicker;
	private TextView mCancel;
	private TextView mSubmit;
	private Dialog mDialog;


	public TimePickerDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_time_picker);
		mCancel = (TextView) window.findViewById(R.id.cancel);
		mSubmit = (TextView) window.findViewById(R.id.submit);
		mTimePicker = (TimePicker) window.findViewById(R.id.time_picker);
	}

	/**
	 * The hour is returned in 24-hour form, 0 to 23, whatever the picker's display mode.
	 */
	public Integer getCurrentHour() {
		return mTimePicker.getCurrentHour();
	}
	public Integer getCurrentMinute() {
		return mTimePicker.getCurrentMinute();
	}
	public void setOnCancelClickListener(View.OnClickListener clickListener) {
		mCancel.setOnClickListener(clickListener);
	}
	public void setOnSubmitClickListener(View.OnClickListener clickListener) {
		mSubmit.setOnClickListener(clickListener);
	}
	/**
	 * Uses cancel(), so any cancel listener on the inner Dialog runs before it closes.
	 */
	public void dismiss() {
		mDialog.cancel();
	}

}
