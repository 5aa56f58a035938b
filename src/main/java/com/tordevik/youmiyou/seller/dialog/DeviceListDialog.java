/*
 * Screen that lets the user pick a Bluetooth device. Bonded devices are listed at once. The scan
 * button starts discovery, and the receiver adds each found device that is not bonded; when
 * discovery ends, it restores the title and shows a placeholder if nothing was found. Rows read
 * "name\naddress". Clicking a row that has an address cancels discovery, returns that address and
 * finishes the screen.
 */
package com.tordevik.youmiyou.seller.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.tordevik.youmiyou.seller.R;

import java.util.Set;

/**
 * 蓝牙设备列表：列出已配对及搜索到的设备，选中后以 EXTRA_DEVICE_ADDRESS 返回其地址（RESULT_OK）。
 */
public class DeviceListDialog extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedAdapter;
	private ArrayAdapter<String> mNewAdapter;
	private Button mScanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_list);
		// Set first so that leaving by Back, or any way other than picking a device, returns
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		mScanButton = (Button) findViewById(R.id.button_scan);
		mScanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});

		mPairedAdapter = new ArrayAdapter<String>(this, R.layout.item_device_name);
		mNewAdapter = new ArrayAdapter<String>(this, R.layout.item_device_name);
		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(mPairedAdapter);
		pairedList.setOnItemClickListener(mDeviceClickListener);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(mNewAdapter);
		newList.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		// Without a Bluetooth adapter no devices are listed, and the paired list shows only the
		// placeholder row.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null) {
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {
				mPairedAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		// The placeholder has no newline, so the click listener ignores it.
		if (mPairedAdapter.getCount() == 0) {
			mPairedAdapter.add(getString(R.string.none_paired));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		if (mBtAdapter == null) {
			return;
		}
		setTitle(R.string.scanning);
		// The button stays hidden once a scan starts, so each visit to this screen runs discovery
		// from the button only once.
		mScanButton.setVisibility(View.GONE);
		mNewAdapter.clear();
		// A scan already running is cancelled first, so startDiscovery() begins a fresh one after
		// the list has been cleared.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = (String) parent.getItemAtPosition(position);
			// The address is the text after the last newline. A device with a null name still
			// yields a "null\n…" row that carries its address.
			int index = info.lastIndexOf("\n");
			// “没有设备”一类的提示行没有地址
			if (index < 0) {
				return;
			}
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(index + 1));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because they are already in the paired list.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				if (mNewAdapter.getCount() == 0) {
					mNewAdapter.add(getString(R.string.none_found));
				}
			}
		}
	};
}
