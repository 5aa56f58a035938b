package com.tordevik.youmiyou.seller.runnable;

import android.os.Handler;
import android.os.Message;

/**
 * A request run on a pool thread. Run() does the work and posts its results to the screen's
 * Handler under the codes of HandlerMessage.
 */
public abstract class BaseRunnable implements Runnable {

	protected Handler mHandler;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void run() {
		Run();
	}

	public abstract void Run();

	public void obtainMessage(int what) {
		obtainMessage(what, null);
	}

	public void obtainMessage(int what, Object obj) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * Posts the message after the given delay in milliseconds.
	 */
	public void obtainMessage(int what, Object obj, long delay) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delay);
		}
	}
}
