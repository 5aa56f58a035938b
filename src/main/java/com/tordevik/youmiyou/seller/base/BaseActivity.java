package com.tordevik.youmiyou.seller.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tordevik.youmiyou.seller.util.CloseMe;

/**
 * Base of the app's plain screens: each registers with CloseMe, so that logout can close them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseMe.remove(this);
	}

	/**
	 * Hides the soft keyboard if it is showing for the focused view.
	 */
	public void hideInput() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
