/*
 * Base activity with a sliding side menu. onCreate hides the title bar and registers the activity
 * with CloseMe so it can be closed together with the others. It then sets the menu layout, shadow,
 * offset and full-screen swipe, while onDestroy removes the registration. The action bar home item
 * toggles the menu.
 */
package com.tordevik.youmiyou.seller.base;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.util.CloseMe;

public class SlidingActivity extends SlidingFragmentActivity {
	private int mTitleRes;

	/**
	 * There is no no-argument constructor, so the system can only create subclasses that supply
	 * one and pass a title resource here.
	 */
	public SlidingActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any content is set, which is why it comes right after super.onCreate.
		this.requestWindowFeature((long) Window.FEATURE_NO_TITLE);

		// 加入统一管理的activity列表，便于集中关闭
		CloseMe.add(this);

		setBehindContentView(R.layout.menu_frame);  // 设置侧边栏布局

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();

		// set the shadow width
		sm.setShadowWidthRes(R.dimen.shadow_width);

		// set the behind offset
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// set the touch mode
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// set the action bar slide mode is enabled (for narrow screen)
		setSlidingActionBarEnabled(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 从统一管理的activity列表中移除
		CloseMe.remove(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home opens or closes the side menu and consumes the event; other items go to the
			// superclass.
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
