package com.tordevik.youmiyou.seller.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tordevik.youmiyou.seller.util.CloseMe;

/**
 * Base of the screens that hold support fragments; registered with CloseMe like BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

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
}
