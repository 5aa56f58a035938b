/*
 * Progress dialog that shows a message and a SpringProgressView bar on a 0 to 100 scale; neither
 * constructor shows it.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.view.SpringProgressView;

public class CustomProgressDialog extends Dialog{
	
	SpringProgressView pb;

	public CustomProgressDialog(Context context,String msg) {
		this(context, R.style.dialog,msg);
	}
	
	public CustomProgressDialog(Context context,int theme,String msg) {
		super(context, theme);
		init(context,msg);
	}

	private void init(final Context context,String msg){
		setContentView(R.layout.custom_progress_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView tipTextView = (TextView) findViewById(R.id.tipTextView);
		pb = (SpringProgressView) findViewById(R.id.pb);
		// Fixes the scale so that setProgress takes percentages.
		pb.setMaxCount(100 );
		
		tipTextView.setText(msg);//设置加载信息
	}
	
	
	/**
	 * Passes the value straight to the bar, so 40 shows as 40 of 100.
	 */
	public void setProgress(int progress){
		pb.setCurrentCount(progress);
	}
	
	
	public void dismisss(){
		dismiss();
	}
	

}
