/*
 * Drives receipt printing from messages. The nested printHandler, on LOADPRINGIMG, prints the logo
 * asset and the order text, then the order's own bitmap or, when there is none, the barcode asset.
 * The outer handleMessage does nothing.
 */
package com.tordevik.youmiyou.seller.bluetoothprint;

import android.os.Handler;
import android.os.Message;

import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.model.OrderModel;

/**
 * 通过消息触发订单打印
 */

public abstract class MyHandler extends Handler {
	
	public static final int LOADPRINGIMG = 17;
	private static final String TAG = MyHandler.class.getSimpleName();
	OrderModel mOrderModel;
	
	PrintOrder printOrder;
	
	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * Built with the no-argument Handler constructor, so the enclosing object must be created on a
	 * thread that has a Looper.
	 */
	public Handler printHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADPRINGIMG:
				// obj must hold an OrderModel.
				mOrderModel = (OrderModel) msg.obj;
				// Getting the instance also resets the printer, so each order starts from the
				// printer's default state.
				printOrder = PrintOrder.getInstance(YoumiyouApplication.getBluetoothService(MyHandler.this));
				printOrder.printBitmap("logo.png");
				printOrder.printOrder(mOrderModel);
				
				if (mOrderModel.getPringBitmap() != null) {
					printOrder.printBitmap(mOrderModel.getPringBitmap());
				} else {
					printOrder.printBitmap("barcode.png");
				}
				// Clearing the bitmap and the field means the order is not kept after this
				// message.
				mOrderModel.setPringBitmap(null);
				mOrderModel = null;
				break;
			}
		}
	};
}
