/*
 * Keeps the app alive as a foreground service with an ongoing notification and, while it runs,
 * pings the application's web socket on a timer. onCreate starts the heartbeat and then calls
 * startForeground with a notification whose tap opens SplashActivity. onStartCommand hands each
 * start intent to YoumiyouApplication.
 */
package com.tordevik.youmiyou.seller.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

public class YoumiyouService extends Service {

	private static final int NOTIFICATION_ID = 8000;
	private static final int PING_INTERVAL = 30000; // 30秒
	private Timer mPingTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 心跳
		startPingTimerTask();

		// 配置通知栏
		Intent notificationIntent = new Intent(getApplicationContext(),
				SplashActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getResources()
				.getText(R.string.app_name)).setContentText("欢迎使用有米有").setContentIntent(pi).build();
		// 设置通知栏显示内容
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 发送通知
		startForeground(NOTIFICATION_ID, notification);
	}

	// 心跳包
	private void startPingTimerTask() {
		// The null check keeps a repeated call from starting a second timer.
		if (mPingTimer == null) {
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Catching here matters because an exception escaping a TimerTask ends the
					// Timer thread and cancels every later ping.
					try {
						YoumiyouApplication.getAppWebSocket().ping();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mPingTimer = new Timer();
			// The first ping fires at once, then every 30000 ms, measured from the scheduled start
			// times.
			mPingTimer.scheduleAtFixedRate(timerTask, 0, PING_INTERVAL);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		YoumiyouApplication.setServiceIntent(intent);
		return super.onStartCommand(intent, START_STICKY, startId);
	}

}
