/*
 * Runs the seller's store-management screen. It loads the account profile, shows and toggles
 * whether the shop is open or paused, opens editors for store, market and bank details, dials
 * support, checks for app updates and manages a Bluetooth receipt printer. Network work runs as
 * runnables on ThreadPool and reports back through mHandler, which updates mLoginModel, isOpen and
 * the status views. Printer work goes through the service from
 * YoumiyouApplication.getBluetoothService, which reports to BluetoothHandle. It connects to a
 * bonded device with a fixed name, or else opens DeviceListDialog, whose chosen address returns
 * through onActivityResult.
 */
package com.tordevik.youmiyou.seller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.activity.FeedbackActivity;
import com.tordevik.youmiyou.seller.activity.MarketInfoActivity;
import com.tordevik.youmiyou.seller.activity.ModifyBankInfoActivity;
import com.tordevik.youmiyou.seller.activity.StoreInfoActivity;
import com.tordevik.youmiyou.seller.bluetoothprint.BluetoothService;
import com.tordevik.youmiyou.seller.bluetoothprint.MyHandler;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.dialog.DeviceListDialog;
import com.tordevik.youmiyou.seller.dialog.NoNewVersionDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.model.CheckVersionModel;
import com.tordevik.youmiyou.seller.model.LoginModel;
import com.tordevik.youmiyou.seller.runnable.ChangeShopStatusRunnable;
import com.tordevik.youmiyou.seller.runnable.CheckVersionRunnable;
import com.tordevik.youmiyou.seller.runnable.DnldApkTask;
import com.tordevik.youmiyou.seller.runnable.GetUserInfoRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.SystemUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.HeaderView;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理店铺 包含：营业状况 店铺信息 营业信息 绑定银行卡 意见反馈 联系客服 版本更新
 */
public class ManageStoreFragment extends Fragment implements OnClickListener {
	private static final String TAG = ManageStoreFragment.class.getSimpleName();
	private View view;
	private Context mContext;// 上下文
	private TextView mTvWorkStatus;// 营业状态
	private CheckBox cbOpen;
	/**
	 * Last known shop status. The checkbox listener compares against it, so a setChecked call that
	 * passes the same value sends no status-change request.
	 */
	private boolean isOpen;
	private String uid;
	/**
	 * Starts non-null so the click handlers can pass it before the first profile load. It is
	 * replaced by the result of LoginModel.format in MSG_GET_USERINFO_SUCCESS, which the code then
	 * checks for null.
	 */
	private LoginModel mLoginModel = new LoginModel();
	private ProgressDialog mProgressDialog;
	private AppSharedPreference preference;
	private BluetoothAdapter mBtAdapter;
	/**
	 * The editor activities in onClick are also started with the literal request code 1, so their
	 * results enter this same onActivityResult branch.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1; // 连接设备
	private static final int REQUEST_ENABLE_BT = 2; // 打开蓝牙
	/**
	 * Last device handed to the service's connect. It is filled from a MAC address, either the
	 * auto-picked bonded device or the one chosen in DeviceListDialog.
	 */
	private BluetoothDevice con_dev = null;
	private TextView bluetoothTip;
	private BluetoothHandle bluetoothHandle;
	public static final String MODEL = "model";// intent data key值
	/**
	 * Equal to Activity.RESULT_FIRST_USER and distinct from RESULT_OK (-1). An editor that returns
	 * this code triggers a profile reload in onActivityResult without entering the device-connect
	 * branch.
	 */
	public static final int RESULTCODE = 0x01;// 返回码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_manage_store, null);
		mContext = this.getActivity();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothHandle = new BluetoothHandle();
		initView();
		// 3：打印服务已连接
		if (YoumiyouApplication.getBluetoothService(bluetoothHandle).getState() == BluetoothService.STATE_CONNECTED) {
			bluetoothTip.setText("（蓝牙已连接"
					+ YoumiyouApplication.getBluetoothService(bluetoothHandle)
							.getDeviceName() + "）");
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigned before the profile request starts, because the MSG_GET_USERINFO_SUCCESS branch
		// calls preference.setPhone.
		preference = AppSharedPreference.getInstance();
		// 获取用户信息
		GetUserInfoRunnable runnable = new GetUserInfoRunnable();
		runnable.setHandler(mHandler);
		// The runnable runs off the main thread and posts its results to mHandler. That Handler is
		// bound to the looper of the thread that created the fragment, so its UI updates happen
		// there.
		ThreadPool.getInstance().runTask(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化控件
	private void initView() {
		// 标题
		HeaderView headerView = (HeaderView) view
				.findViewById(R.id.hv_manage_store);
		headerView.setTitle(R.string.manage_store);
		headerView.setStyle(HeaderView.Style.SLIDING);
		bluetoothTip = (TextView) view.findViewById(R.id.bluetooth_tip);
		// LinearLayout执行跳转事件的控件
		view.findViewById(R.id.ll_setting_store_info).setOnClickListener(this);// 店铺信息
		view.findViewById(R.id.ll_setting_business_info).setOnClickListener(
				this);// 营业信息
		view.findViewById(R.id.ll_setting_bank_card).setOnClickListener(this);// 绑定银行卡
		view.findViewById(R.id.ll_setting_blue_teeth).setOnClickListener(this);// 蓝牙打印机
		view.findViewById(R.id.ll_setting_feedback).setOnClickListener(this);// 意见反馈
		view.findViewById(R.id.ll_setting_conn_service)
				.setOnClickListener(this);// 联系客服
		view.findViewById(R.id.ll_setting_version).setOnClickListener(this);// 版本更新

		// 营业状态
		mTvWorkStatus = (TextView) view.findViewById(R.id.tv_setting_work_status);
		cbOpen = (CheckBox) view.findViewById(R.id.cb_open);
		cbOpen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a real user change sends a request. The handler's own setChecked calls pass
				// a value that already equals isOpen, so they are ignored here.
				if (isChecked != isOpen) {
					isOpen = isChecked;

					ChangeShopStatusRunnable runnable = new ChangeShopStatusRunnable();
					runnable.setHandler(mHandler);
					ThreadPool.getInstance().runTask(runnable);
				}
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更新店铺信息
		case R.id.ll_setting_store_info:
			Intent storeInfoIntent = new Intent(mContext,StoreInfoActivity.class);
			storeInfoIntent.putExtra(MODEL, mLoginModel);
			// The result comes back to onActivityResult. A RESULTCODE result refreshes the profile
			// so later clicks pass updated models.
			startActivityForResult(storeInfoIntent, 1);
			break;
		// 营业信息
		case R.id.ll_setting_business_info:
			Intent infoIntent = new Intent(mContext, MarketInfoActivity.class);
			if (mLoginModel != null) {
				infoIntent.putExtra(MODEL, mLoginModel.getMarketInfoModel());
			}
			startActivityForResult(infoIntent, 1);
			break;
		// 绑定银行卡
		case R.id.ll_setting_bank_card:
			Intent bankIntent = new Intent(mContext,
					ModifyBankInfoActivity.class);
			if (mLoginModel != null) {
				bankIntent.putExtra(MODEL, mLoginModel.getBankInfoModel());
			}
			startActivityForResult(bankIntent, 1);
			break;
		// 蓝牙打印机蓝牙
		case R.id.ll_setting_blue_teeth:
			// With no service, the label reports it unavailable and the printer flow stops here.
			if (YoumiyouApplication.getBluetoothService(bluetoothHandle) == null) {
				bluetoothTip.setText("（蓝牙不可用）");
				break;
			}
			// This only updates the label. Unlike the null case, the flow continues to the adapter
			// checks below.
			if (!YoumiyouApplication.getBluetoothService(bluetoothHandle)
					.isAvailable()) {
				bluetoothTip.setText("（蓝牙不可用）");
			}

			// With no adapter, or the adapter off, the user is offered the enable prompt instead
			// of a connection attempt.
			if (mBtAdapter == null
					|| mBtAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				connAgainDialog();
				break;
			}
			if (YoumiyouApplication.getBluetoothService(bluetoothHandle)
					.isOpen()) {
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				// 如果已经配对，且连接上蓝牙打印设备，则马上可以打印
				if (YoumiyouApplication.getBluetoothService(bluetoothHandle)
						.getState() == BluetoothService.STATE_CONNECTED) {
					bluetoothTip.setText("（蓝牙已连接"
							+ YoumiyouApplication.getBluetoothService(
									bluetoothHandle).getDeviceName() + "）");
					break;
				}
				// Only the NONE and LISTEN service states try an automatic connect. Any other
				// state, such as connecting, leaves the click with no effect.
				switch (YoumiyouApplication.getBluetoothService(bluetoothHandle)
						.getState()) {
				case BluetoothService.STATE_NONE:
				case BluetoothService.STATE_LISTEN:
					Set<BluetoothDevice> pairedDevices = mBtAdapter
							.getBondedDevices();
					// If there are paired devices
					String address = "";

					// The loop breaks after its first element, so only the first bonded device is
					// tested. Its address is kept only if it is bonded and its name equals the
					// fixed printer name. If it does not match, address stays empty and nothing
					// further happens on this path.
					if (pairedDevices.size() > 0) {
						// 只看第一台已配对设备是否为打印机
						for (BluetoothDevice device : pairedDevices) {
							if (pairedDevices.size() <= 0) {
								continue;
							}
							if (device.getBondState() == BluetoothDevice.BOND_BONDED
									&& "Gprinter".equals(device.getName())) {
								address = device.getAddress().toString();
							}

							break;
						}
						if (CheckUtil.checkNotNull(address)) {
							con_dev = YoumiyouApplication
									.getBluetoothService(bluetoothHandle)
									.getDevByMac(address);
							YoumiyouApplication.getBluetoothService(bluetoothHandle)
									.connect(con_dev);
						}
					} else {
						// With no bonded devices at all, the helper opens the device picker.
						BondedOrStartDeviceListDialog();// 从已配对打印机无法连接跳转active配对打印机
						break;
					}
					break;
				}
			} else {
				BondedOrStartDeviceListDialog();
			}
			break;
		// 意见反馈
		case R.id.ll_setting_feedback:
			Intent feedbackIntent = new Intent(mContext, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		// 联系客服
		case R.id.ll_setting_conn_service:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call, so
			// it needs no call permission.
			Uri uri = Uri.parse("tel:4000000000");
			Intent connIntent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(connIntent);
			break;
		// 版本更新
		case R.id.ll_setting_version:
			checkVersion();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a two-button notice. The first label pairs with the first listener, which only
	 * dismisses. The second ("现在连接") either reports that Bluetooth is being turned on, asks the
	 * system to enable it with REQUEST_ENABLE_BT, or goes straight to connecting when the service
	 * reports it is already open.
	 */
	private void connAgainDialog() {
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
		noticeDialog.setDialogTouchBgDismiss(false);
		noticeDialog.setTitle("蓝牙打印连接");
		noticeDialog.setContent("只能连接了您才能打印小票");
		noticeDialog.setDialogSingleBt(false, "知道了", "现在连接");
		noticeDialog.setOnSecondClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				if (YoumiyouApplication.getBluetoothService(bluetoothHandle)
						.isOpen() == false) {
					if (YoumiyouApplication.getBluetoothService(
							bluetoothHandle).getState() == 2) {
						bluetoothTip.setText("（正在打开蓝牙）");
					} else {

						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The outer fragment reference makes the system enable result arrive in
						// this fragment's onActivityResult rather than the activity's.
						ManageStoreFragment.this.startActivityForResult(
								enableIntent, REQUEST_ENABLE_BT);
					}

				} else {
					bluetoothTip.setText("（蓝牙打开成功）");
					BondedOrStartDeviceListDialog();
				}
			}
		});
		noticeDialog.setOnFirstClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the request-code switch, so any returning activity with RESULTCODE
		// reloads the profile, whatever request code it was started with.
		if (resultCode == RESULTCODE) {
			// 获取用户信息
			GetUserInfoRunnable runnable = new GetUserInfoRunnable();
			runnable.setHandler(mHandler);
			ThreadPool.getInstance().runTask(runnable);
		}
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				// A RESULT_OK from the picker is expected to carry the address extra. The device
				// is looked up by MAC and connected, and progress is reported to BluetoothHandle.
				String address = data.getExtras().getString(
						DeviceListDialog.EXTRA_DEVICE_ADDRESS);
				// 通过MAC地址获取蓝牙设备相关信息
				con_dev = YoumiyouApplication.getBluetoothService(
						bluetoothHandle).getDevByMac(address);
				// 连接该设备
				YoumiyouApplication.getBluetoothService(bluetoothHandle)
						.connect(con_dev);
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				bluetoothTip.setText("（蓝牙打开成功）");
				BondedOrStartDeviceListDialog();

			} else {
				// User did not enable Bluetooth or an error occurred
				Log.i(TAG, "mBtAdapter.getState()" + mBtAdapter.getState());
				// When the user declines, the adapter's live state decides the next step. Off or
				// disconnected shows the prompt again. Turning on or connecting updates the label
				// and tries to connect. Already on goes straight to connecting.
				switch (mBtAdapter.getState()) {
				case BluetoothAdapter.STATE_DISCONNECTED:
				case BluetoothAdapter.STATE_OFF:
					connAgainDialog();
					break;
				case BluetoothAdapter.STATE_CONNECTING:
				case BluetoothAdapter.STATE_TURNING_ON:
					bluetoothTip.setText("（正在打开蓝牙）");
					BondedOrStartDeviceListDialog();
					break;
				case BluetoothAdapter.STATE_ON:
					BondedOrStartDeviceListDialog();
					break;
				}
			}
			break;
		}
	}

	/**
	 * Receives the print service's messages. For MESSAGE_STATE_CHANGE, arg1 holds the new state,
	 * and in the connected case obj is appended to the label. For MESSAGE_TOAST, the text in the
	 * "toast" extra is shown in the label and also chooses the follow-up dialog.
	 */
	private class BluetoothHandle extends MyHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 在这里修改界面
			case BluetoothService.MESSAGE_STATE_CHANGE: // 连接状态改变
				switch (msg.arg1) {
				case BluetoothService.STATE_LISTEN:
					Log.i(TAG, "连接失败");
					break;
				case BluetoothService.STATE_CONNECTING: // 正在连接
					bluetoothTip.setText("（正在连接蓝牙打印机）");
					break;
				case BluetoothService.STATE_CONNECTED: // 已连接
					bluetoothTip
							.setText("（蓝牙已连接" + msg.obj + "）");
					break;
				}
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:
				msg.getData().getString("device_name");
				break;
			case BluetoothService.MESSAGE_TOAST: // 提示信息
				String text = msg.getData().getString("toast");
				bluetoothTip.setText("（" + text + "）");
				// These are exact string matches, so they only fire if the service sends these
				// very texts. Connection failure offers a retry dialog. Failure to reach the
				// printer opens the device picker directly.
				if ("蓝牙连接失败,请重试".equals(text)) {
					backofDialog();
					break;
				}
				if ("不能连接到打印机".equals(text)) {
					startDeviceListDialog();
				}
				break;
			}
		}

	};

	@SuppressWarnings("deprecation")
	private void BondedOrStartDeviceListDialog() {
		// Fetched again so the state check below uses the current default adapter. For example,
		// bonded devices {a headset} leave address empty and open the picker, while a first bonded
		// device with the printer name is connected at once.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null
				&& mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
			Set<BluetoothDevice> pairedDevices = mBtAdapter
					.getBondedDevices();
			// If there are paired devices
			String address = "";

			if (pairedDevices.size() > 0) {
				// 只看第一台已配对设备是否为打印机
				for (BluetoothDevice device : pairedDevices) {
					if (pairedDevices.size() <= 0) {
						continue;
					}
					if (device.getBondState() == BluetoothDevice.BOND_BONDED
							&& "Gprinter".equals(device.getName())) {
						address = device.getAddress().toString();
					}

					break;
				}
				// An empty address means the first bonded device was not the printer, so the user
				// must choose one from the picker.
				if (!CheckUtil.checkNotNull(address)) {
					startDeviceListDialog();
					return;
				}
				con_dev = YoumiyouApplication.getBluetoothService(
						bluetoothHandle).getDevByMac(address);
				YoumiyouApplication.getBluetoothService(bluetoothHandle)
						.connect(con_dev);
			} else {
				startDeviceListDialog();
			}
		} else {
			startDeviceListDialog();
		}
	}

	/**
	 * startActivityForResult needs the fragment added to an activity, so a fragment that was
	 * removed or detached opens nothing.
	 */
	public void startDeviceListDialog() {
		if (this.isAdded()) {
			Intent serverIntent = null;
			serverIntent = new Intent(mContext, DeviceListDialog.class);
			// The chosen address returns through the REQUEST_CONNECT_DEVICE branch of
			// onActivityResult.
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}
	}

	// 版本更新
	private void checkVersion() {
		// Runs on ThreadPool. The outcome arrives as MSG_CHECK_VERSION_SUCCESS, or as a failure,
		// timeout or no-network message, on mHandler.
		CheckVersionRunnable checkVersionRunnable = new CheckVersionRunnable();
		checkVersionRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(checkVersionRunnable);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage.MSG_PREPARE: // 线程开始
				// mContext is set in onCreateView, so a prepare message that arrives earlier shows
				// no dialog.
				if (mContext != null) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mContext);
					}
					mProgressDialog.show();
				}
				break;
			case HandlerMessage.MSG_CHANGE_SHOP_STATUS_SUCCESS:
				// 更改店铺营业状态成功
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					// On a failed request the shop is shown as closed. For example, the user
					// checks the box, isOpen becomes true and the request fails. isOpen is set to
					// false and setChecked(false) fires the listener, which sees false equal to
					// false and sends nothing.
					if (JsonUtil.isRequestSuccess(getActivity(), json)) {
						UtlsTools.showLongToast(mContext, "营业状态切换成功");
					} else {
						isOpen = false;
						cbOpen.setChecked(false);
					}

					if (isOpen) {
						mTvWorkStatus.setText("开始营业");
					} else {
						mTvWorkStatus.setText("暂停营业");
					}
				}
				break;
			case HandlerMessage.MSG_FAILURE:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "请求失败.");
				break;
			case HandlerMessage.MSG_TIMEOUT:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			case HandlerMessage.MSG_NO_NETWORK:
				dismissProgressDialog();
				UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
				break;
			// 获取用户信息
			case HandlerMessage.MSG_GET_USERINFO_SUCCESS:
				dismissProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				// Unlike the status branch, obj is cast and used without a null check.
				if (JsonUtil.isRequestSuccess(getActivity(), json)) {
					try {
						JSONObject data = json.getJSONObject("data");

						// The status switch below only runs when format returns a model. Otherwise
						// isOpen keeps its previous value.
						mLoginModel = LoginModel.format(data);
						if (mLoginModel != null) {
							preference.setPhone(mLoginModel.getPhone());
							// 判断营业状况，32为营业中
							switch (mLoginModel.getStatus()) {
							case 32:
								isOpen = true;
								break;
							default:
								isOpen = false;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs even if parsing threw, so the label and checkbox then show the
					// previous isOpen. setChecked here matches isOpen, so the listener sends no
					// request.
					if (isOpen) {
						mTvWorkStatus.setText("开始营业");
					} else {
						mTvWorkStatus.setText("暂停营业");
					}
					cbOpen.setChecked(isOpen);
				}
				break;
			// 版本检查结果
			case HandlerMessage.MSG_CHECK_VERSION_SUCCESS:
				dismissProgressDialog();
				if (msg.obj != null) {
					JSONObject resultResponse = (JSONObject) msg.obj;
					Log.i("check version", resultResponse.toString());
					try {
						// A response without errnum, or with a nonzero errnum, shows its errmsg as
						// a toast. Only errnum 0 goes on to parse the version data.
						if (!resultResponse.isNull("errnum")) {
							int errno = resultResponse.getInt("errnum");
							if (errno == 0) {
								final CheckVersionModel versionModel = CheckVersionModel
										.format(resultResponse
												.getJSONObject("data"));
								// The update dialog appears only when SystemUtil.isNeedUpdate
								// accepts the server version. Otherwise a NoNewVersionDialog is
								// constructed.
								if (SystemUtil.isNeedUpdate(versionModel
										.getVersion())) {
									final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(
											mContext);
									noticeDialog.setDialogTouchBgDismiss(false);
									noticeDialog
											.setTitle(getResources()
													.getString(
															R.string.new_version_pleas_update));
									noticeDialog.setContent(versionModel
											.getNotes());
									noticeDialog.setDialogSingleBt(
											false,
											getResources().getString(
													R.string.goto_download),
											getResources().getString(
													R.string.cancel));
									noticeDialog
											.setOnSecondClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													noticeDialog.dismiss();
													// Cancelling a forced update exits the main
													// activity, so the app cannot be used without
													// updating.
													if (versionModel
															.getForceUpdate()) {
														YoumiyouApplication
																.getMainActivity()
																.exit();
													}
												}
											});
									noticeDialog
											.setOnFirstClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													// Download starts the DnldApkTask and also opens the
													// version link in a viewer activity, then finishes
													// the main activity.
													new DnldApkTask(
															versionModel,
															mContext)
															.execute();
													noticeDialog.dismiss();
													Intent intent = new Intent();
													intent.setAction("android.intent.action.VIEW");
													Uri content_url = Uri
															.parse(versionModel
																	.getLink());
													intent.setData(content_url);
													startActivity(intent);
													YoumiyouApplication
															.getMainActivity()
															.finish();
												}
											});
								} else {
									new NoNewVersionDialog(mContext);
								}
							} else {
								String errmsg = resultResponse
										.getString("errmsg");
								Toast.makeText(mContext, errmsg,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext,
									resultResponse.getString("errmsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 隐藏dialog
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Shown when the service reports a failed connection. Retry opens the device picker so another
	 * printer can be chosen, and the other button only dismisses.
	 */
	public void backofDialog() {
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
		noticeDialog.setDialogTouchBgDismiss(false);
		noticeDialog.setTitle("蓝牙打印");
		noticeDialog.setContent("蓝牙打印连接失败");
		noticeDialog.setDialogSingleBt(false, "知道了", "重试");
		noticeDialog.setOnSecondClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				startDeviceListDialog();
			}
		});
		noticeDialog.setOnFirstClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
	}
}
