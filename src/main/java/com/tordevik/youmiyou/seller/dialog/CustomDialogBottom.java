/*
 * Builds a bottom-anchored dialog from a caller's layout, which must contain a LinearLayout with
 * id groups and a TextView with id cancel; rows are inflated from custom_dialog_item and appended
 * to groups in call order. The window takes its width from UtlsTools.getwidth and the height
 * passed in, and animates with dialog_bottom_style.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.util.UtlsTools;

public class CustomDialogBottom extends Dialog {
	private Context context;
	private static int default_width = 250;
	private static int default_height = 170;
	
	private LinearLayout groups;	

	/**
	 * Passes default_height, so the window's layout height is 170 pixels.
	 */
	public CustomDialogBottom(Context context, int layout,int style) {
		this(context, default_width, default_height, layout,style);
	}
	
	/**
	 * Adds a title-only row; the listener sits on the title text, so only taps on the title fire
	 * it. isShowBottom shows or hides the row's divider line.
	 */
	public void addButton(String name, android.view.View.OnClickListener onClickListener,boolean isShowBottom){
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_item, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(name);	
		TextView desc = (TextView) view.findViewById(R.id.desc);
		desc.setVisibility(View.GONE);
		title.setOnClickListener(onClickListener);
		TextView line = (TextView) view.findViewById(R.id.line);
		if(isShowBottom){
			line.setVisibility(View.VISIBLE);
		}else{
			line.setVisibility(View.GONE);
		}
		groups.addView(view);
		
	}
	
	/**
	 * Adds a row that also shows a description; here the listener is on the whole row, so a tap
	 * anywhere on it fires.
	 */
	public void addButton(String name, String desc_name ,android.view.View.OnClickListener onClickListener,boolean isShowBottom){
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_item, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(name);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		desc.setVisibility(View.VISIBLE);
		desc.setText(desc_name);
		
		view.setOnClickListener(onClickListener);
		TextView line = (TextView) view.findViewById(R.id.line);
		if(isShowBottom){
			line.setVisibility(View.VISIBLE);
		}else{
			line.setVisibility(View.GONE);
		}
		groups.addView(view);
	}
	
	
	
	/**
	 * Relabels and wires the single cancel view from the dialog layout; calling it again replaces
	 * the previous listener.
	 */
	public void setCancelButton(String name,android.view.View.OnClickListener onClickListener){
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setText(name);
		cancel.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * The content view is set before groups is looked up, so addButton can be called right after
	 * construction.
	 */
	public CustomDialogBottom(Context context,int width,int height,int layout,int style){
		super(context,	style);
		this.context = context;
		setContentView(layout);
		
		groups = (LinearLayout) findViewById(R.id.groups);
		//设置窗口大小、位置
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		getDensity(context);
		lp.width = UtlsTools.getwidth(context);
		lp.height = height;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_style);
	}
	
	private float getDensity(Context context){
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

}
