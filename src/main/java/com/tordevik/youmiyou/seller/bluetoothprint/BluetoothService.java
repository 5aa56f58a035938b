/*
 * Holds one Bluetooth RFCOMM link to a printer and reports its progress to a handler. connect()
 * cancels any earlier attempt and starts a ConnectThread. On success the thread hands its socket
 * to connected(), which stores the socket and its output stream and reports STATE_CONNECTED; on
 * failure the thread calls connectionFailed(). Both callbacks compare the calling thread with
 * mConnectThread, so a thread replaced by a later connect() or by stop() cannot change the state.
 * write() sends bytes only while connected, and a failed write drops the socket through
 * connectionLost().
 */
package com.tordevik.youmiyou.seller.bluetoothprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印服务：通过RFCOMM(SPP)连接打印机并写入数据。
 * Reports to the handler: what 1 = state in arg1 (obj = device name when connected),
 * what 4 = "device_name", what 5 = "toast".
 */
public class BluetoothService {

	private static final String TAG = BluetoothService.class.getSimpleName();
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	/**
	 * May be null. Then obtain() returns a detached Message and send() drops it, so the state
	 * still changes but nobody is told.
	 */
	private MyHandler mHandler;
	private ConnectThread mConnectThread;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;
	private String mDeviceName;
	/**
	 * Holds one of the STATE_ constants. Every change goes through setState(), which also reports
	 * it.
	 */
	private int mState;

	public BluetoothService(Context context, MyHandler handler) {
		mHandler = handler;
		mState = STATE_NONE;
	}

	public void setHandler(MyHandler handler) {
		mHandler = handler;
	}

	/**
	 * 设备是否有蓝牙
	 */
	public boolean isAvailable() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	/**
	 * 蓝牙是否已打开
	 */
	public boolean isOpen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public synchronized int getState() {
		return mState;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public BluetoothDevice getDevByMac(String mac) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
	}

	/**
	 * Drops any connection and connects to the device on its own thread.
	 */
	public synchronized void connect(BluetoothDevice device) {
		// The old socket is closed and the old thread cancelled before mConnectThread is replaced.
		// After that, the old thread's later callbacks fail the identity check and are ignored.
		closeSocket();
		if (mConnectThread != null) {
			mConnectThread.cancel();
		}
		mConnectThread = new ConnectThread(device);
		setState(STATE_CONNECTING, null);
		mConnectThread.start();
	}

	/**
	 * 向打印机写数据；写失败视为连接断开
	 */
	public void write(byte[] out) {
		OutputStream os;
		// The stream is taken under the lock but written outside it, so a slow write does not hold
		// up connect(), stop() or getState(). Nothing is sent unless the state is STATE_CONNECTED.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			os = mOutStream;
		}
		try {
			os.write(out);
			os.flush();
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
			connectionLost();
		}
	}

	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		closeSocket();
		setState(STATE_NONE, null);
	}

	private synchronized void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) throws IOException {
		// A thread superseded by connect() or stop() can still reach this point after connecting.
		// Its socket is closed instead of being installed.
		if (mConnectThread != thread) {
			socket.close();
			return;
		}
		mConnectThread = null;
		mSocket = socket;
		mOutStream = socket.getOutputStream();
		mDeviceName = device.getName();

		Message msg = obtain(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", mDeviceName);
		msg.setData(bundle);
		send(msg);
		setState(STATE_CONNECTED, mDeviceName);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		if (mConnectThread != thread) {
			return;
		}
		mConnectThread = null;
		setState(STATE_LISTEN, null);
		sendToast("不能连接到打印机");
	}

	private synchronized void connectionLost() {
		closeSocket();
		setState(STATE_LISTEN, null);
		sendToast("蓝牙连接失败,请重试");
	}

	private synchronized void setState(int state, Object obj) {
		mState = state;
		Message msg = obtain(MESSAGE_STATE_CHANGE);
		msg.arg1 = state;
		msg.obj = obj;
		send(msg);
	}

	private void sendToast(String text) {
		Message msg = obtain(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		send(msg);
	}

	private Message obtain(int what) {
		return mHandler == null ? Message.obtain() : mHandler.obtainMessage(what);
	}

	private void send(Message msg) {
		if (mHandler != null) {
			msg.sendToTarget();
		}
	}

	private void closeSocket() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
			mSocket = null;
			mOutStream = null;
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public void run() {
			try {
				mmSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				// Discovery is cancelled before connecting, since a running scan slows connection
				// setup.
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				mmSocket.connect();
			} catch (Exception e) {
				Log.e(TAG, "connect failed", e);
				cancel();
				connectionFailed(this);
				return;
			}
			try {
				connected(this, mmSocket, mDevice);
			} catch (IOException e) {
				cancel();
				connectionFailed(this);
			}
		}

		void cancel() {
			try {
				// Once connected() has adopted this socket as mSocket, cancel() leaves it open;
				// closing it is then left to closeSocket().
				if (mmSocket != null && mmSocket != mSocket) {
					mmSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}
