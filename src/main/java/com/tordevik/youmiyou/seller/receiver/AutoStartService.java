/*
 * Starts YoumiyouService when this receiver gets a broadcast and YoumiyouApplication.isLogin()
 * reports a logged-in user. Without a login the broadcast is ignored.
 */
package com.tordevik.youmiyou.seller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.service.YoumiyouService;

public class AutoStartService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (YoumiyouApplication.isLogin()) {
			Intent mintent = new Intent(context, YoumiyouService.class);
			context.startService(mintent);
		}
	}
}
