/*
 * Bottom-anchored dialog that holds a list and a cancel button from a layout the caller supplies.
 * The constructor inflates the layout, sizes the window to the screen width and a density-scaled
 * height, and looks up the list and cancel views. The adapter, item-click and cancel setters then
 * configure those views.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.adapter.NonStdSpinnerAdapter;
import com.tordevik.youmiyou.seller.util.UtlsTools;

public class SpinnerDialogBottom extends Dialog {

	 private ListView list;
	 private static int default_width = 300;
	 private static int default_height = 320;
	 private NonStdSpinnerAdapter mAdapter;
	 private AdapterView.OnItemClickListener itemClickListener;
     TextView cancel;
     private Context context;
	 
	 /**
	  * Uses default_height 320, which becomes 320 times the screen density in pixels.
	  */
	 public SpinnerDialogBottom(Context context, int layout, int style) {
	  this(context, default_width, default_height, layout, style);
	 }
	 
	 
	 /**
	  * The layout must contain R.id.listview and R.id.cancel, because these setters use the views
	  * found in the constructor.
	  */
	 public void setOnItemClickListener(
	   AdapterView.OnItemClickListener onItem) {
	  this.itemClickListener = onItem;
	  list.setOnItemClickListener(this.itemClickListener);
	 }
	 
	 public void setAdapter(NonStdSpinnerAdapter adapter) {
	  this.mAdapter = adapter;
	  this.list.setAdapter(this.mAdapter);
	 }

     public void setCancelButton(String content, View.OnClickListener onclick) {
         this.cancel.setText(content);
         this.cancel.setOnClickListener(onclick);
     }



	 public SpinnerDialogBottom(Context context, int width, int height,
	   int layout, int style) {
	  super(context, style);
	  this.context  = context;
	  setContentView(layout);
	  Window window = getWindow();
	  WindowManager.LayoutParams params = window.getAttributes();
	  float density = getDensity(context);
	  // full screen width; the width argument is not used
	params.width = UtlsTools.getwidth(context);
	  // Height is scaled by screen density, e.g. 320 at density 2.0 gives 640 px.
	  params.height = (int) (height * density);
	  // The setGravity call below replaces this CENTER_HORIZONTAL value with BOTTOM, so the window
	  // ends up at the bottom edge.
	  params.gravity = Gravity.CENTER_HORIZONTAL;
	  list = (ListView) window.findViewById(R.id.listview);

	  this.cancel = (TextView)window.findViewById(R.id.cancel);
	  window.setAttributes(params);
      window.setGravity(Gravity.BOTTOM);
      window.setWindowAnimations(R.style.dialog_bottom_style);
	 }
	 
	 private float getDensity(Context context) {
	  Resources resources = context.getResources();
	  DisplayMetrics dm = resources.getDisplayMetrics();
	  return dm.density;
	 }

}
