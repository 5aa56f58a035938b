/*
 * Shows one order to the seller and drives its next steps. On start, the order id from the intent
 * is fetched on the thread pool, and the main-thread mHandler parses the reply into mOrderModel,
 * then redraws through showDetail and changeDadaStatus. Buttons and dialogs send further requests:
 * start delivery, finish with or without a code, create, cancel or reset the courier task, and
 * refusal. Each success either moves the local status through a to*Status helper or reloads the
 * order, while a one-minute Timer counts down the delivery time during DELIVERIES. The header's
 * print action works through enabling Bluetooth, finding or picking a printer and connecting
 * through the application's BluetoothService, whose events come back to the inner BluetoothHandle.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.base.BaseActivity;
import com.tordevik.youmiyou.seller.bluetoothprint.BluetoothService;
import com.tordevik.youmiyou.seller.bluetoothprint.MyHandler;
import com.tordevik.youmiyou.seller.bluetoothprint.PrintOrder;
import com.tordevik.youmiyou.seller.cache.OrderNotifiedCache;
import com.tordevik.youmiyou.seller.dialog.CheckCodeDialog;
import com.tordevik.youmiyou.seller.dialog.CustomDialogBottom;
import com.tordevik.youmiyou.seller.dialog.DeviceListDialog;
import com.tordevik.youmiyou.seller.dialog.ProgressDialog;
import com.tordevik.youmiyou.seller.dialog.SettingDeliveryTimeDialog;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.http.RequestHandler;
import com.tordevik.youmiyou.seller.model.CouponModel;
import com.tordevik.youmiyou.seller.model.DeliveryModel;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.model.ProductModel;
import com.tordevik.youmiyou.seller.model.PunishmentReasonModel;
import com.tordevik.youmiyou.seller.runnable.BaseRunnable;
import com.tordevik.youmiyou.seller.runnable.CancelDadaTaskRunnable;
import com.tordevik.youmiyou.seller.runnable.CreateDeliveryTaskRunnable;
import com.tordevik.youmiyou.seller.runnable.FinshOrderRunnable;
import com.tordevik.youmiyou.seller.runnable.GetOrderDetailRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.runnable.RejectOrderRunnable;
import com.tordevik.youmiyou.seller.runnable.ResetWayRunnable;
import com.tordevik.youmiyou.seller.runnable.SettingDeliveryRunnable;
import com.tordevik.youmiyou.seller.runnable.StartDeliverOrderRunnable;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.DateTimeUtil;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.StringUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.tordevik.youmiyou.seller.view.CartItemView;
import com.tordevik.youmiyou.seller.view.HeaderView;
import com.tordevik.youmiyou.seller.view.HeaderView.Style;
import com.tordevik.youmiyou.seller.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the cancel and confirm buttons, the customer and courier call
 * links, the abnormal-task link and the courier card; onClick dispatches on the view id.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = OrderDetailActivity.class.getSimpleName();

	/**
	 * Intent extra keys; initData reads the "type" extra by its literal, which equals TYPE.
	 */
	public static final String TYPE = "type";
	public static final String ALERT = "alert";
	/**
	 * Values for the "from_flag" extra that initData copies into mFromFlag.
	 */
	public static final int FROM_ORDER_LIST = 0;
	public static final int FROM_NOTIFY = 1;
	public static final int FROM_BILL = 2;
	/**
	 * Message what-code for the countdown ticks posted by the Timer task; mHandler's switch
	 * handles it before falling to the default branch.
	 */
	private static final int COUNTDOWN = 256;

	private Context mContext;
	private HeaderView mHeaderView;
	private int mFromFlag = 0;// flag标记从什么界面到的订单详情界面 ，0代表的是普通的订单列表页，1代表的是notification页面进来的

	private OrderModel mOrderModel;
	private int mOrderId;

	private LinearLayout mNoteLayout;
	private TextView mNoteText;

	private TextView mEndTimeTitle;
	private TextView mDispatchingTimeValue, mEndTimeValue, mAddTimeText, mShippingTimeText, mDeliveryValue;
	private TextView mOrderIdText, mStatusText, mPayText, mPriceTotal, mPhoneBtn, mAddressText, mContactText, mCommentContent, mMarkContent, mPostageText, mDadaPostagetext, mRefusedReason;
	private TextView call, callDada, abnormalTask;
	private TextView mCancleBtn, mConfirmBtn, mCouponTipsText, mRealPrice;
	private RatingBar ratingBar;
	private TextView subsidy, lineSubsidy;
	private ImageView mStatusImg;
	private LinearLayout llName, llShipping, llSubsidy;
	private TextView mStatusExplain;
	private TextView dadaTitle;
	private ImageView dadaArrow, userType, high;
	private LinearLayout dada;
	private RoundProgressBar pbCountDown;
	private LinearLayout mLayoutBottom, mLayoutRefusedReason, mLayoutMark, mLayoutDispatchingTime, mLayoutEndTime, mLayoutDeliveryTime, mLayoutDadaPostage, mLayoutPostage, mLayoutComment, mLayoutFine;
	private LinearLayout mLayoutProducts, mLayoutConsumerFee, mLayoutCoupon, mLayoutFineContent;
	private RelativeLayout mContentLayout;

	private int middlePadding, fontSmall, lightGrey, fontMiddle, green;// 适配用的尺寸和颜色
	private String dadaHint,  bluetoothEnableFalse,  areYouSurePrint, openingBluetooth, openedBluetooth,bluetoothFail,bluetoothDialogHint,needBluetoothToPrint;
	/**
	 * Request codes for startActivityForResult; onActivityResult also handles the literal 3, which
	 * showRefusedReasonActivity uses for the refusal screen.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Set whenever a server-changing action is started or a refusal returns; finish reads it to
	 * decide whether to report ORDER_DETAIL_RESULT.
	 */
	private boolean isChange = false;
	/**
	 * Result code set by finish when isChange is true, so the caller can tell that the order may
	 * have changed.
	 */
	public static final int ORDER_DETAIL_RESULT = 8888;

	private ProgressDialog mProgressDialog;

	/**
	 * Products of the currently loaded order; initData clears and refills it on every load, and
	 * showRefusedReasonActivity passes it to the refusal screen.
	 */
	private ArrayList<ProductModel> products = new ArrayList<ProductModel>();
	private CheckCodeDialog mCheckCodeDialog;
	
	private BluetoothAdapter mBtAdapter;
	private PrintOrder mPrintOrder;
	/**
	 * Last device handed to BluetoothService.connect, whether found among bonded devices or chosen
	 * in DeviceListDialog.
	 */
	private BluetoothDevice con_dev = null;

	/**
	 * Main-thread handler that every request runnable reports to; it is built in initView, so it
	 * exists before loadData first runs.
	 */
	private Handler mHandler;
	
    /**
     * Runs the minute countdown; showDetail cancels and replaces it before scheduling, because a
     * cancelled java.util.Timer cannot schedule again, and onDestroy cancels it.
     */
    Timer timer = new Timer();
    /**
     * Minutes left in the countdown, shared by the Timer thread, which posts and decrements it,
     * and showDetail, which seeds it from the countdown in seconds.
     */
    int min ;
    
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData calls loadData, which hands mHandler
		// to the runnable, and mHandler is created inside initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		initView();
		initData(getIntent());

		// These sizes, colours and strings are read after loadData has started, yet they are ready
		// before any reply is drawn: replies reach handleMessage on the main thread only after
		// onCreate returns.
		middlePadding = (int) getResources().getDimension(R.dimen.middle_padding);
		fontSmall = (int) getResources().getDimension(R.dimen.font_size_small);
		lightGrey = getResources().getColor(R.color.text_color_dark_gray);
		fontMiddle = (int) getResources().getDimension(R.dimen.font_size_middle);
		green = getResources().getColor(R.color.green);
		dadaHint = getResources().getString(R.string.dada_hint);
		
		bluetoothEnableFalse = getResources().getString(R.string.bluetooth_enable_false);
		areYouSurePrint = getResources().getString(R.string.are_you_sure_print);
		openingBluetooth = getResources().getString(R.string.opening_bluetooth); 
		openedBluetooth  = getResources().getString(R.string.opened_bluetooth);
		bluetoothFail  = getResources().getString(R.string.bluetooth_fail);
		bluetoothDialogHint  = getResources().getString(R.string.bluetooth_dialog_hint); 
		needBluetoothToPrint  = getResources().getString(R.string.need_bluetooth_to_print); 
		// Registers this instance with the application; onDestroy clears the reference again.
		YoumiyouApplication.setOrderDetailActivity(this);
		
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();//获取本地蓝牙
		// Created last; every print path passes this handler to
		// YoumiyouApplication.getBluetoothService so that connection events and toasts come back
		// here.
		bluetoothHandle =new BluetoothHandle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this running instance replaces the order id, from_flag and
		// type, and reloads the order.
		initData(intent);
	}

	/**
	 * Reads the order id and optional flags from the extras and starts loading; without an
	 * "order_id" extra the screen closes at once.
	 */
	private void initData(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("order_id")) {
			if (bundle.containsKey("from_flag")) {
				mFromFlag = bundle.getInt("from_flag");
			}
			mOrderId = bundle.getInt("order_id");
			// The "type" extra is optional and defaults to -1.
			type = bundle.getInt("type", -1);
			loadData();
		} else {
			// Goes through the overridden finish, which still sets ORDER_DETAIL_RESULT only when
			// isChange is true (false at this point on a first start).
			finish();
		}
	}

	/**
	 * Receives BluetoothService events; created in onCreate, so it is null until then.
	 */
	private BluetoothHandle bluetoothHandle = null ;

	/**
	 * Tries to reconnect to a known printer, otherwise lets the user pick one: with the adapter
	 * on, it scans the bonded devices for a name match and connects to it; in every other case
	 * (adapter null or not on, nothing bonded, no match) it opens DeviceListDialog.
	 */
	private void BondedOrStartDeviceListDialog() { 
		// Fetched again because Bluetooth may have been switched on since onCreate.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null && mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();// 获取已经绑定的蓝牙设备
			if (pairedDevices.size() > 0) {
				String address = "";
				for (BluetoothDevice device : pairedDevices) {
					if (pairedDevices.size() > 0) {// 获取点对点蓝牙设备名称和Mac地址
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							// Only a bonded device whose name equals this literal is taken, and
							// the first match wins.
							if ("Gprinter".equals(device.getName())) {
								address = device.getAddress();
								break;
							}
						}
					}
				}
				// An empty address means no match was found, so the user chooses from the device
				// list instead.
				if (CheckUtil.checkNotNull(address)) {
					// connect returns before the outcome is known; connecting, connected or
					// failure arrive later as messages on bluetoothHandle.
					con_dev = YoumiyouApplication.getBluetoothService(bluetoothHandle).getDevByMac(address);
					YoumiyouApplication.getBluetoothService(bluetoothHandle).connect(con_dev);
				} else {
					startDeviceListDialog();
				}
			} else {
				startDeviceListDialog();
			}
		}else{
			startDeviceListDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Fetches the order on the pool; the reply reaches mHandler as
		// MSG_GET_ORDER_DETAIL_SUCCESS or one of the failure codes. It is called on start, after
		// courier-task cancel, create or reset succeeds, and when the refusal screen returns
		// without refusing.
		GetOrderDetailRunnable mGetOrderDetail = new GetOrderDetailRunnable(mOrderId);
		mGetOrderDetail.setHandler(mHandler);
		ThreadPool.getInstance().runTask(mGetOrderDetail);
 
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Looks up the views, wires the click listeners and creates mHandler; content stays hidden
		// until the first successful showDetail.
		mLayoutDeliveryTime = (LinearLayout) findViewById(R.id.ll_delivery_time);
		llSubsidy = (LinearLayout) findViewById(R.id.ll_subsidy);
		llShipping = (LinearLayout) findViewById(R.id.ll_shipping_time);
		pbCountDown = (RoundProgressBar) findViewById(R.id.pb_countdown);
		mLayoutComment = (LinearLayout) findViewById(R.id.comment);
		mLayoutConsumerFee = (LinearLayout) findViewById(R.id.ll_consumer_fee);
		mLayoutCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		mLayoutDadaPostage = (LinearLayout) findViewById(R.id.ll_dada_postage);
		mLayoutPostage = (LinearLayout) findViewById(R.id.ll_postage);
		mLayoutMark = (LinearLayout) findViewById(R.id.mark);
		mLayoutFine = (LinearLayout) findViewById(R.id.fine_record);
		mLayoutFineContent = (LinearLayout) findViewById(R.id.fine_record_content);
		mCommentContent = (TextView) findViewById(R.id.comment_content);
		subsidy = (TextView) findViewById(R.id.subsidy);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		lineSubsidy = (TextView) findViewById(R.id.line_subsidy);
		mDeliveryValue = (TextView) findViewById(R.id.tv_delivery_time_value);
		mMarkContent = (TextView) findViewById(R.id.mark_content);
		mPostageText = (TextView) findViewById(R.id.tv_postage);
		mDadaPostagetext = (TextView) findViewById(R.id.tv_dada_postage);
		dada = (LinearLayout) findViewById(R.id.dada);
		dadaTitle = (TextView) findViewById(R.id.dada_title);
		dadaArrow = (ImageView) findViewById(R.id.arrow);
		callDada = (TextView) findViewById(R.id.call_dada);
		abnormalTask = (TextView) findViewById(R.id.abnormal_task);
		userType = (ImageView) findViewById(R.id.user_type);
		high = (ImageView) findViewById(R.id.high);
		mLayoutRefusedReason = (LinearLayout) findViewById(R.id.refused_reason);
		mRefusedReason = (TextView) findViewById(R.id.refused_reason_content);
		abnormalTask.setOnClickListener(this);
		callDada.setOnClickListener(this);
		dada.setOnClickListener(this);
		mHeaderView = (HeaderView) findViewById(R.id.header);
		// Back goes through the overridden finish so that a changed order is reported to the
		// caller.
		mHeaderView.setStyle(Style.BACK);
		mHeaderView.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHeaderView.setTitle(R.string.order_detail);
		mHeaderView.setRightText(R.string.print);
		mHeaderView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				 
				// Print action: it checks the service and the adapter, prints at once when a
				// printer is connected, otherwise tries to connect or asks the user to turn
				// Bluetooth on.
				if (null == YoumiyouApplication.getBluetoothService(bluetoothHandle)) {  
					UtlsTools.showShortToast(OrderDetailActivity.this, bluetoothEnableFalse);
				} else { 
						// An unavailable service only shows a toast here; the flow still continues
						// to the adapter checks below.
						if (! YoumiyouApplication.getBluetoothService(bluetoothHandle).isAvailable()) { 
							UtlsTools.showShortToast(OrderDetailActivity.this, bluetoothEnableFalse); 
						} 
						
					// Any state other than STATE_OFF passes, including turning on or off; a
					// missing adapter goes to connAgainDialog.
					if (mBtAdapter != null && mBtAdapter.getState() != BluetoothAdapter.STATE_OFF) {

						// With the service open, a connected printer gets a confirm dialog and the
						// method returns; otherwise the switch below tries the bonded printer.
						if (YoumiyouApplication.getBluetoothService(bluetoothHandle).isOpen()) {  
							mBtAdapter = BluetoothAdapter.getDefaultAdapter();  
							
							// 已连接打印机时询问是否打印
							if (YoumiyouApplication.getBluetoothService(bluetoothHandle).getState() == BluetoothService.STATE_CONNECTED) {
			                	// Confirm before printing; the second button prints and the first
			                	// only closes the dialog.
			                	final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(OrderDetailActivity.this); 
								noticeDialog.setDialogTouchBgDismiss(false);
								noticeDialog.setTitle("蓝牙打印");
								noticeDialog.setContent(areYouSurePrint);
								noticeDialog.setDialogSingleBt(false, "取消", "打印");
								noticeDialog.setOnSecondClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) { 
										noticeDialog.dismiss();

										// Nothing is printed before the first load has filled
										// mOrderModel; a print is the logo image, the order text,
										// then the barcode image, in that order.
										if (mOrderModel != null) { 
				        					PrintOrder pPrintOrder = PrintOrder.getInstance(YoumiyouApplication.getBluetoothService(bluetoothHandle));
            								pPrintOrder.printBitmap("logo.png"); 
				        					pPrintOrder.printOrder(mOrderModel);
				        					pPrintOrder.printBitmap("barcode.png"); 
				        				}
									}
								});
								noticeDialog.setOnFirstClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										noticeDialog.dismiss(); 
									}
								});
											
						 		return ;
			                }
							
							// Only the idle states (NONE and LISTEN) start a new connection; in
							// any other state, such as connecting, the tap does nothing more.
							switch (YoumiyouApplication.getBluetoothService(bluetoothHandle).getState()) { 
							case BluetoothService.STATE_NONE:
							case BluetoothService.STATE_LISTEN:
								Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();// 获取已经绑定的蓝牙设备
								if (pairedDevices.size() > 0) {
									String address = "";
									for (BluetoothDevice device : pairedDevices) {
										if (pairedDevices.size() > 0) {// 获取点对点蓝牙设备名称和Mac地址
											if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
												if ("Gprinter".equals(device.getName())) {
													address = device.getAddress();
													break;
												}
											}
										}
									}
									// When devices are bonded but none matches the name, this
									// branch leaves it there and does not open the device list.
									if (CheckUtil.checkNotNull(address)) {

										con_dev = YoumiyouApplication.getBluetoothService(bluetoothHandle).getDevByMac(address);
										YoumiyouApplication.getBluetoothService(bluetoothHandle).connect(con_dev);
									}
								} else {
									// Nothing is bonded, so BondedOrStartDeviceListDialog ends up
									// opening the device list.
									BondedOrStartDeviceListDialog();
								}
								break;
							default:
								break;
							}
						}else{ 
							 
							// The service is not open, so BondedOrStartDeviceListDialog either
							// connects to the bonded printer or opens the list, depending on the
							// adapter state.
							BondedOrStartDeviceListDialog();
							
						}
					}else{  
						// The adapter is off or absent, so the user is asked whether to turn
						// Bluetooth on now.
						connAgainDialog(OrderDetailActivity.this);   
					}
		        	
				} 
			}
		});

		mCancleBtn = (TextView) findViewById(R.id.tv_cancel);
		mConfirmBtn = (TextView) findViewById(R.id.tv_confirm);
		call = (TextView) findViewById(R.id.call);

		mOrderIdText = (TextView) findViewById(R.id.tv_order_id);
		mStatusImg = (ImageView) findViewById(R.id.iv_status_icon);
		mStatusText = (TextView) findViewById(R.id.tv_order_detail_status);
		mStatusExplain = (TextView) findViewById(R.id.tv_status_explain);
		mLayoutBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		mRealPrice = (TextView) findViewById(R.id.tv_real_price);
		mPriceTotal = (TextView) findViewById(R.id.tv_price_total);

		mLayoutProducts = (LinearLayout) findViewById(R.id.ll_list);
		llName = (LinearLayout) findViewById(R.id.ll_name);
		mLayoutDispatchingTime = (LinearLayout) findViewById(R.id.ll_dispatching_time);
		mLayoutEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
		mDispatchingTimeValue = (TextView) findViewById(R.id.tv_dispatching_time_value);
		mEndTimeValue = (TextView) findViewById(R.id.tv_end_time_value);
		mEndTimeTitle = (TextView) findViewById(R.id.tv_end_time_title);

		mPhoneBtn = (TextView) findViewById(R.id.tv_phone_image);

		mContactText = (TextView) findViewById(R.id.tv_order_detail_contact);
		mAddressText = (TextView) findViewById(R.id.tv_address);
		mPayText = (TextView) findViewById(R.id.tv_pay_channel);
		mAddTimeText = (TextView) findViewById(R.id.tv_add_time);
		mShippingTimeText = (TextView) findViewById(R.id.tv_shipping_time);
		mCouponTipsText = (TextView) findViewById(R.id.tv_coupon);

		mCancleBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		call.setOnClickListener(this);

		mContentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		mContentLayout.setVisibility(View.INVISIBLE);

		mNoteLayout = (LinearLayout) findViewById(R.id.ll_note);
		mNoteText = (TextView) findViewById(R.id.ll_note_content);

		// Handles every request result on the main thread. Each branch checks the reply with
		// JsonUtil.isRequestSuccess, updates the model or view, and dismisses the progress dialog;
		// unknown codes go to RequestHandler.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// One ProgressDialog is created the first time and reused for every later request.
				case HandlerMessage.MSG_PREPARE:
					if (mContext != null) {
						if (mProgressDialog == null) {
							mProgressDialog = new ProgressDialog(mContext);
						}
						mProgressDialog.show();
					}
					break;

				// The order sits at data.order; a JSON error is only logged, leaving the previous
				// view as it was, and the dialog is dismissed in every case.
				case HandlerMessage.MSG_GET_ORDER_DETAIL_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(OrderDetailActivity.this, json);
						if (isSuc) {
							JSONObject data;
							try {
								data = json.getJSONObject("data");
								initData(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					dismissProgressDialog();
					break;
				// Failure, timeout and no-network replies all just close the dialog and show a
				// toast; the order view is not touched.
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
				// After the courier task is cancelled, the bottom buttons and the card arrow come
				// back, the abnormal link goes, and the order is reloaded so that changeDadaStatus
				// redraws from the server state.
				case HandlerMessage.MSG_CANCEL_DADA_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(OrderDetailActivity.this, json);
						if (isSuc) {
							mLayoutBottom.setVisibility(View.VISIBLE);
							dadaTitle.setText(getResources().getString(R.string.dada_hint));
							abnormalTask.setVisibility(View.GONE);
							dadaArrow.setVisibility(View.VISIBLE);
							loadData();
							UtlsTools.showShortToast(OrderDetailActivity.this, "操作成功");
						}
					}
					dismissProgressDialog();
					break;
				// Creating a courier task and switching to self delivery share this branch: the
				// card is shown with the default hint, and the reload refreshes everything else.
				case HandlerMessage.MSG_CREATE_DELIVERY_SUCCESS:
				case HandlerMessage.MSG_RESET_WAY_SUCCESS:
					dismissProgressDialog();
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(OrderDetailActivity.this, json);
						if (isSuc) {
							UtlsTools.showShortToast(OrderDetailActivity.this, "操作成功");
							dadaTitle.setText(getResources().getString(R.string.dada_hint));
							dada.setVisibility(View.VISIBLE);
							loadData();
						}
					}
					break;
				// Shows the refused state locally with the reject time set to now; the reason
				// comes from the model, which onActivityResult or a load filled in.
				case HandlerMessage.MSG_REJECT_ORDER_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(OrderDetailActivity.this, json);
						if (isSuc) {
							toRefuseStatus();
						}
					}
					dismissProgressDialog();
					break;
				// An optional non-empty data.msgbox is shown as a long toast; a JSON error there
				// is logged, and the status still moves to FINSH.
				case HandlerMessage.MSG_FINSH_ORDER_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(mContext, json);
						if (isSuc) {
							JSONObject data;
							try {
								data = json.getJSONObject("data");
								if (!data.isNull("msgbox")) {
									String toast = data.optString("msgbox");
									if (CheckUtil.checkNotNull(toast)) {
										UtlsTools.showLongToast(mContext, toast);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toFinshStatus();
						}
					}
					dismissProgressDialog();
					break;
				// The server's countdown and estimated_note replace the local guesses that the
				// confirm dialog stored, when present; toDeliverStatus then redraws DELIVERIES and
				// starts the minute countdown.
				case HandlerMessage.MSG_START_DELIVER_ORDER_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(OrderDetailActivity.this, json);
						if (isSuc) {
							JSONObject data;
							try {
								data = json.getJSONObject("data");
								if (!data.isNull("countdown")) {
									mOrderModel.setCountdown(data.optLong("countdown"));
								}
								if (!data.isNull("estimated_note")) {
									mOrderModel.setEstimatedNote(data.optString("estimated_note"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toDeliverStatus();
						}

					} 
					dismissProgressDialog();
					break;
				// Same optional msgbox toast as the finish branch, then the local status becomes
				// DELIVERY with the served time set to now.
				case HandlerMessage.MSG_SETTINGDELIVERY_SUCCESS:
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;
						boolean isSuc = JsonUtil.isRequestSuccess(OrderDetailActivity.this.mContext, json);
						if (isSuc) {
							JSONObject data;
							try {
								data = json.getJSONObject("data");
								if (!data.isNull("msgbox")) {
									String toast = data.optString("msgbox");
									if (CheckUtil.checkNotNull(toast)) {
										UtlsTools.showLongToast(mContext, toast);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toDeliveryStatus();
						}
					} 
					dismissProgressDialog();
					break;

				// Example: a countdown of 1800 s gives min 30, so the ticks show 30, 29, 28 and so
				// on a minute apart; a negative value is clamped to 0.
				case COUNTDOWN:
					int minute = (Integer) msg.obj; 
					minute = minute < 0 ? 0 : minute;
					pbCountDown.setProgress(minute);
					pbCountDown.invalidate();
					mStatusExplain.setText(StringUtil.format(getResources().getString(R.string.order_status_deliveries_time), minute ));
					// At zero the timer stops, and the text and icon switch to the
					// estimated-delivery note.
					if(minute==0){
						timer.cancel(); 
						mStatusExplain.setText(mOrderModel.getEstimatedNote());
						pbCountDown.setVisibility(View.GONE);
						mStatusImg.setVisibility(View.VISIBLE);
					}
					break;
				// Codes not listed above, such as session or server errors, are left to the shared
				// RequestHandler after the dialog is closed.
				default:
					dismissProgressDialog();
					RequestHandler.handleMessage(OrderDetailActivity.this, msg);
					break;
				}
			}

		};
		
	}
 

	/**
	 * Asks whether to enable Bluetooth; nothing is built when the activity is finishing. The
	 * second button either reports that Bluetooth is starting, asks the system to enable it, or,
	 * when the service is already open, goes on to find a printer.
	 */
	private void connAgainDialog(final Context mContext){
		if(!isFinishing()){
			final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
	 		noticeDialog.setDialogTouchBgDismiss(false);
			noticeDialog.setTitle(bluetoothDialogHint);
			noticeDialog.setContent(needBluetoothToPrint); 
			noticeDialog.setDialogSingleBt(false, "知道了", "现在连接");
			noticeDialog.setOnSecondClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();

					if(!YoumiyouApplication.getBluetoothService(bluetoothHandle).isOpen()){ 
						// State 2 of the service leads only to the openingBluetooth toast, without
						// a new enable request.
						if( YoumiyouApplication.getBluetoothService(bluetoothHandle).getState() == 2){ 
							UtlsTools.showShortToast(OrderDetailActivity.this, openingBluetooth);
						}else{  
							// The system asks the user to enable Bluetooth; the answer returns to
							// onActivityResult as REQUEST_ENABLE_BT.
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
						}  
					}else{ 
						UtlsTools.showShortToast(OrderDetailActivity.this, openedBluetooth); 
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
	}
	
	/**
	 * Completes the flows that leave this screen: printer choice, Bluetooth enabling, and the
	 * refusal screen (request code 3).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// On RESULT_OK the picker's result intent carries the chosen MAC address under
			// DeviceListDialog.EXTRA_DEVICE_ADDRESS.
			if (resultCode == Activity.RESULT_OK) { 
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListDialog.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				con_dev = YoumiyouApplication.getBluetoothService(bluetoothHandle).getDevByMac(address);
				YoumiyouApplication.getBluetoothService(bluetoothHandle).connect(con_dev);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) { 
				// Bluetooth is on, so the printer search can go on at once.
				UtlsTools.showShortToast(this, openedBluetooth);
				BondedOrStartDeviceListDialog();
			} else {
				// The user may have declined while the adapter still came up, so the real adapter
				// state decides what happens next; STATE_TURNING_OFF matches no case and does
				// nothing.
				Log.i(TAG,"mBtAdapter.getState()"+mBtAdapter.getState());
				switch (mBtAdapter.getState()) { 
				case BluetoothAdapter.STATE_ON: 
					BondedOrStartDeviceListDialog();
					break;
				case BluetoothAdapter.STATE_CONNECTING:
				case BluetoothAdapter.STATE_TURNING_ON:
					UtlsTools.showShortToast(this, openingBluetooth);
					BondedOrStartDeviceListDialog();
					break;
				case BluetoothAdapter.STATE_DISCONNECTED:
				case BluetoothAdapter.STATE_OFF: 
					connAgainDialog(this);
					break;
				}
			}
			break;
		// A successful refusal adopts the returned reason and shows the refused state locally
		// without a reload.
		case 3:
			if (resultCode == RefusedReasonActivity.REFUSEDSUCCESSCODE) {
				isChange = true;
				String reason = data.getStringExtra("reason");
				mOrderModel.setReject_reason(reason);
				toRefuseStatus();
			} else {
				// Back without refusing, or the courier was called instead: show the order as it is now.
				loadData();
			}
			break;
		}
 
	}

	/**
	 * Opens the device picker for REQUEST_CONNECT_DEVICE, unless the activity is already
	 * finishing.
	 */
	public void startDeviceListDialog() {
		if (!isFinishing()) {
			Intent serverIntent = new Intent(OrderDetailActivity.this, DeviceListDialog.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}
	}

	
	/**
	 * Shown when BluetoothHandle gets the connection-failed toast; retry reopens the device
	 * picker.
	 */
	public void backofDialog() {
		if(!isFinishing()){
        	final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(OrderDetailActivity.this); 
			noticeDialog.setDialogTouchBgDismiss(false);
			noticeDialog.setTitle("蓝牙打印");
			noticeDialog.setContent(bluetoothFail);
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
	
	/**
	 * 显示明细
	 */
	private void showDetail() {
		// Redraws every section from mOrderModel; each call first clears any pending notification
		// for this order id.
		OrderNotifiedCache.cacelNotifiedIfExist(mOrderModel.getId());
		// The supply-received time is held as a string of epoch seconds and is parsed with
		// Long.parseLong before formatting.
		if (CheckUtil.checkNotNull(mOrderModel.getSupplyReceivedTime())) {
			String shippingTimeStr = DateTimeUtil.formatUtcTimeFromSeconds(Long.parseLong(mOrderModel.getSupplyReceivedTime()), "yyyy.MM.dd HH:mm");
			mShippingTimeText.setText(shippingTimeStr);
			llShipping.setVisibility(View.VISIBLE);
		} else {
			llShipping.setVisibility(View.GONE);
		}

		// 商家备注
		if (CheckUtil.checkNotNull(mOrderModel.getDealerNote())) {
			mLayoutMark.setVisibility(View.VISIBLE);
			mMarkContent.setText(mOrderModel.getDealerNote());
		} else {
			mLayoutMark.setVisibility(View.GONE);
		}

		// 拒单理由
		if (CheckUtil.checkNotNull(mOrderModel.getReject_reason())) {
			mLayoutRefusedReason.setVisibility(View.VISIBLE);
			mRefusedReason.setText(mOrderModel.getReject_reason());

		} else {
			mLayoutRefusedReason.setVisibility(View.GONE);
		}

		// 评论
		if (CheckUtil.checkNotNull(mOrderModel.getComment())) {
			mCommentContent.setVisibility(View.VISIBLE);
			mCommentContent.setText(mOrderModel.getComment());
			mLayoutComment.setVisibility(View.VISIBLE);
		} else {
			mCommentContent.setVisibility(View.GONE);
		}

		// 评分
		if (mOrderModel.getCommentRating() > 0) {
			ratingBar.setVisibility(View.VISIBLE);
			mLayoutComment.setVisibility(View.VISIBLE);
			ratingBar.setProgress(mOrderModel.getCommentRating());
		} else {
			ratingBar.setVisibility(View.GONE);
		}

		if (mOrderModel.getCommentRating() <= 0 && !CheckUtil.checkNotNull(mOrderModel.getComment())) {
			mLayoutComment.setVisibility(View.GONE);
		} else {
			mLayoutComment.setVisibility(View.VISIBLE);
		}

		// 罚款明细
		List<PunishmentReasonModel> list = mOrderModel.getReasonModels();
		// A non-null list shows the fine block even when it is empty; rows are rebuilt from
		// scratch each time.
		if (list != null) {
			mLayoutFine.setVisibility(View.VISIBLE);

			mLayoutFineContent.removeAllViews();

			for (int i = 0; i < list.size(); i++) {
				PunishmentReasonModel prm = list.get(i);

				LinearLayout lineLayout = new LinearLayout(mContext);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView title = new TextView(mContext);
				title.setText(prm.getDesc());
				title.setTextColor(lightGrey);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontMiddle);

				// Only the first row has no top padding, so with three fines the rows get 0,
				// middlePadding, middlePadding on top.
				title.setPadding(0, i == 0 ? 0 : middlePadding, middlePadding, 0);

				LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				lineLayout.addView(title, titleLP);

				TextView money = new TextView(mContext);
				money.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontMiddle);
				money.setGravity(Gravity.CENTER);
				money.setTextColor(green);
				// The amount is appended exactly as the model returns it, followed by the currency
				// unit.
				money.setText(new StringBuilder().append(prm.getPunishMoney()).append("元").toString());
				LinearLayout.LayoutParams moneyLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lineLayout.addView(money, moneyLP);

				mLayoutFineContent.addView(lineLayout);
			}

		} else {
			mLayoutFine.setVisibility(View.GONE);
		}

		// 用户类型
		switch (mOrderModel.getUserType()) {
		case 1:
			userType.setVisibility(View.VISIBLE);
			break;
		default:
			userType.setVisibility(View.GONE);
			break;
		}
		// 订单类型
		switch (mOrderModel.getCategory()) {
		case -1:
		case 0:
		case 1:
			high.setVisibility(View.GONE);
			break;
		case 2:
			high.setVisibility(View.VISIBLE);
			break;
		}

		mOrderIdText.setText(String.valueOf(mOrderModel.getNumber()));
		// The subsidy row and its divider are shown only for a positive subsidy.
		if (mOrderModel.getSubsidy() > 0) {
			llSubsidy.setVisibility(View.VISIBLE);
			lineSubsidy.setVisibility(View.VISIBLE);
			subsidy.setText( StringUtil.formatDoubleToSimpleString(mOrderModel.getSubsidy()) + "元");

		} else {
			llSubsidy.setVisibility(View.GONE);
			lineSubsidy.setVisibility(View.GONE);
		}

		// 运费
		mPostageText.setText("￥" + StringUtil.formatDoubleToSimpleString(mOrderModel.getDeliveryFee()));

		// 达达对应的运费
		DeliveryModel deliveryModel = mOrderModel.getDeliveryModel();
		// The courier fee is shown as a deduction; the row itself becomes visible only in the
		// FINSH branch.
		if (deliveryModel != null) {
			mDadaPostagetext.setText("-￥" + StringUtil.formatDoubleToSimpleString(deliveryModel.getDealerFee()));
		}

		// Reset before the status switch so every redraw starts from the card hidden and the
		// static icon showing.
		dada.setVisibility(View.GONE);
		int status = mOrderModel.getStatus();
		pbCountDown.setVisibility(View.GONE);
		mStatusImg.setVisibility(View.VISIBLE);
		// Each status sets the icon, text, time rows and bottom buttons; views a branch leaves
		// alone keep whatever an earlier draw gave them.
		switch (status) {
		case OrderModel.Status.NEW:
		case OrderModel.Status.PAYING:
			mStatusImg.setImageResource(R.drawable.order_new);
			mStatusText.setText(R.string.order_status_new);
			mCancleBtn.setText(R.string.cancle_order);
			mConfirmBtn.setText(R.string.start_delivery);
			mLayoutBottom.setVisibility(View.VISIBLE);
			mLayoutDispatchingTime.setVisibility(View.GONE);
			mLayoutEndTime.setVisibility(View.GONE);
			break;
		case OrderModel.Status.DELIVERY:
			mStatusImg.setImageResource(R.drawable.order_delivery);
			mStatusText.setText(R.string.order_status_delivery);
			String dispatchTime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getDeliver_time(), "yyyy.MM.dd HH:mm");
			mDispatchingTimeValue.setText(dispatchTime);
			mLayoutBottom.setVisibility(View.GONE);
			mStatusExplain.setVisibility(View.GONE);
			mLayoutEndTime.setVisibility(View.GONE);
			
			// A served time of 0 or less hides the delivered-time row.
			if (mOrderModel.getServedTime() > 0) {
				mLayoutDeliveryTime.setVisibility(View.VISIBLE);
				String deliverytime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getServedTime(), "yyyy.MM.dd HH:mm");
				mDeliveryValue.setText(deliverytime);
			} else {
				mLayoutDeliveryTime.setVisibility(View.GONE);
			}
			break;
		case OrderModel.Status.PAYFINSH:
			
			mLayoutDispatchingTime.setVisibility(View.GONE);
			mLayoutEndTime.setVisibility(View.GONE);
			// For preorders the supply status picks the view: 10 keeps cancel and hides confirm,
			// 20 hides the bottom bar; other values leave the buttons as they are. Non-preorders
			// look like a new order.
			if(mOrderModel.isPreorder()){
				switch ( mOrderModel.getSupplyStatus()) {
				case 10:
						mCancleBtn.setVisibility(View.VISIBLE);
						mStatusImg.setImageResource(R.drawable.order_stock);
						mStatusText.setText(R.string.order_status_stock);
						mConfirmBtn.setVisibility(View.GONE);
					break;
				case 20:
						mCancleBtn.setVisibility(View.GONE);
						mStatusImg.setImageResource(R.drawable.order_shipping);
						mStatusText.setText(R.string.order_status_shipping);
						mConfirmBtn.setVisibility(View.GONE);
						mLayoutBottom.setVisibility(View.GONE);
					break;
				}
			}else{
				mStatusImg.setImageResource(R.drawable.order_new);
				mStatusText.setText(R.string.order_status_new);
				mCancleBtn.setText(R.string.cancle_order);
				mConfirmBtn.setText(R.string.start_delivery);
				mLayoutBottom.setVisibility(View.VISIBLE);
				mCancleBtn.setVisibility(View.VISIBLE);
			}
			break;
			
			
		// DELIVERIES offers cancel (except for preorders) and receive; changeDadaStatus may still
		// change the bottom bar afterwards.
		case OrderModel.Status.DELIVERIES : 
			if(mOrderModel.isPreorder()){
				mCancleBtn.setVisibility(View.GONE); 
			}else{
				mCancleBtn.setVisibility(View.VISIBLE); 
			}
			mLayoutBottom.setVisibility(View.VISIBLE); 
			// While a courier task is new, running or finished, the seller cannot cancel or
			// confirm here.
			if (deliveryModel != null) {
				int dstatus = deliveryModel.getStatus();
				switch (dstatus) {
				case OrderModel.DadaStatus.NEW_TASK:
				case OrderModel.DadaStatus.RUNNING_TASK:
				case OrderModel.DadaStatus.FINISH_TASK:
					mLayoutBottom.setVisibility(View.GONE);
					break;
				}
			}
			if(mOrderModel.isDelivery()){
				dada.setVisibility(View.VISIBLE);
			}else{
				dada.setVisibility(View.GONE);
			}
			
			// 剩余时间在一小时内时按分钟倒计时
			long second  = mOrderModel.getCountdown();
			// Only a positive countdown of at most 60 minutes runs the progress ring. Example:
			// 5000 s gives min 83, so the note is shown instead; 59 s gives min 0, and the first
			// tick stops the timer at once.
			if(second>0){
            	min = (int) (second/60);
            	if(min<=60){
        			pbCountDown.setVisibility(View.VISIBLE);
        			mStatusImg.setVisibility(View.GONE);
    				pbCountDown.setMax(60);
    				// One countdown at a time: a redraw in status 100 replaces the running task.
    				timer.cancel(); timer = new Timer();
    				// The first tick fires at once with the current min, because min-- posts the
    				// value before decrementing; later ticks come every 60000 ms.
    				timer.schedule(new TimerTask() {
    					@Override
    					public void run() {
    						Message msg = new Message();
    						msg.what = COUNTDOWN;
    						msg.obj = min--;
    						mHandler.sendMessage(msg);
    					}
    				}, 0, 60000);
            	}else{  
            		 
            		mStatusExplain.setText(mOrderModel.getEstimatedNote());
            		pbCountDown.setVisibility(View.GONE);
        			mStatusImg.setVisibility(View.VISIBLE);
            	}
			}else{
        		mStatusExplain.setText(mOrderModel.getEstimatedNote());
        		pbCountDown.setVisibility(View.GONE);
    			mStatusImg.setVisibility(View.VISIBLE);
			}
			
			

			// These run after either countdown branch, so DELIVERIES always gets its icon, labels
			// and dispatch time.
			mStatusImg.setImageResource(R.drawable.order_deliveries);
			mStatusExplain.setVisibility(View.VISIBLE);
			mCancleBtn.setText(R.string.cancle_order);
			mConfirmBtn.setText(R.string.receive_finish);
			mStatusText.setText(R.string.order_status_deliveries);
			String deliveriesingTime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getDeliver_time(), "yyyy.MM.dd HH:mm");
			mDispatchingTimeValue.setText(deliveriesingTime);
			mLayoutEndTime.setVisibility(android.view.View.GONE);
			
			 
			break;
		// A refused order shows its dispatch time and puts the reject time in the end-time row.
		case OrderModel.Status.DEALER_REFUSE:
			mStatusImg.setImageResource(R.drawable.order_refused);
			mStatusText.setText(R.string.order_status_refused);
			mStatusExplain.setVisibility(View.GONE);
			mLayoutBottom.setVisibility(View.GONE);

			String dispatchingTime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getDeliver_time(), "yyyy.MM.dd HH:mm");
			String rejectedTime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getReject_time(), "yyyy.MM.dd HH:mm");
			mDispatchingTimeValue.setText(dispatchingTime);

			mEndTimeValue.setText(rejectedTime);
			mEndTimeTitle.setText(R.string.rejected_time);

			break;
		// The cancel reason, when present, is shown under the status; the end-time row shows the
		// cancel time.
		case OrderModel.Status.CANCLE:
			mStatusImg.setImageResource(R.drawable.order_cancel);
			mStatusText.setText(R.string.order_status_canceled);
			if (CheckUtil.checkNotNull(mOrderModel.getReject_reason())) {
				mStatusExplain.setText(mOrderModel.getReject_reason());
				mStatusExplain.setVisibility(View.VISIBLE);
			}
			mLayoutBottom.setVisibility(View.GONE);

			String dt = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getDeliver_time(), "yyyy.MM.dd HH:mm");
			String ct = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getCancel_time(), "yyyy.MM.dd HH:mm");
			mDispatchingTimeValue.setText(dt);
			mEndTimeValue.setText(ct);
			mEndTimeTitle.setText(R.string.canceled_time);

			break;
		// The courier postage row and card appear only when the courier task has finished on a
		// courier-delivered order.
		case OrderModel.Status.FINSH:
			if (deliveryModel != null && mOrderModel.isDelivery()) {
				int dstatus = deliveryModel.getStatus();
				switch (dstatus) {
				case OrderModel.DadaStatus.FINISH_TASK:
					mLayoutDadaPostage.setVisibility(View.VISIBLE);
					dada.setVisibility(View.VISIBLE);
					break;
				}
			}
			if(!mOrderModel.isDelivery()){
				dada.setVisibility(View.GONE);
			}
			mStatusImg.setImageResource(R.drawable.order_finsh);
			mStatusText.setText(R.string.order_status_received);
			mStatusExplain.setVisibility(View.GONE);
			mLayoutBottom.setVisibility(View.GONE);

			if (mOrderModel.getServedTime() > 0) {
				mLayoutDeliveryTime.setVisibility(View.VISIBLE);
				String deliverytime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getServedTime(), "yyyy.MM.dd HH:mm");
				mDeliveryValue.setText(deliverytime);
			} else {
				mLayoutDeliveryTime.setVisibility(View.GONE);
			}

			String dealTime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getDeal_time(), "yyyy.MM.dd HH:mm");
			String deliverTime = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getDeliver_time(), "yyyy.MM.dd HH:mm");

			mDispatchingTimeValue.setText(deliverTime);
			mEndTimeValue.setText(dealTime);
			mEndTimeTitle.setText(R.string.received_time);
			break;
		}

		// Hidden when there is no name; this method never shows the row again.
		if (!CheckUtil.checkNotNull(mOrderModel.getName())) {
			llName.setVisibility(View.GONE);
		}

		mContactText.setText(mOrderModel.getName());

		// The paid amount and the price total are shown separately; the coupon total is converted
		// with doubleValue before formatting.
		String price = "￥" + StringUtil.formatDoubleToSimpleString(mOrderModel.getPaidAmount());
		mRealPrice.setText(price);
		boolean isPayOnline = mOrderModel.isPayOnline();

		if (isPayOnline) {
			mPayText.setText(R.string.cash_online);
			mPayText.setTextColor(getResources().getColor(R.color.blue));
		} else {
			mPayText.setText(R.string.cash_on_delivery);
			mPayText.setTextColor(getResources().getColor(R.color.green));
		}
		price = "￥" + StringUtil.formatDoubleToSimpleString(mOrderModel.getPrice_total());

		mPriceTotal.setText(price);
		mCouponTipsText.setText("￥" + StringUtil.formatDoubleToSimpleString(mOrderModel.getCoupon_total().doubleValue()));

		mPhoneBtn.setText(mOrderModel.getPhone());
		mAddressText.setText(mOrderModel.getAddress());

		String timeStr = DateTimeUtil.formatUtcTimeFromSeconds(mOrderModel.getAdd_time(), "yyyy.MM.dd HH:mm");
		mAddTimeText.setText(timeStr);

		// Reveals the content that initView hid, so nothing shows until a first successful load.
		mContentLayout.setVisibility(View.VISIBLE);

		if (CheckUtil.checkNotNull(mOrderModel.getBuyer_note())) {
			mNoteText.setText(mOrderModel.getBuyer_note());
			mNoteLayout.setVisibility(View.VISIBLE);
		} else {
			mNoteLayout.setVisibility(View.GONE);
		}

	}

	
	/**
	 * 配送中或已完成且为第三方配送时，显示达达配送状态
	 */
	private void changeDadaStatus(){
		 
		// Overrides what showDetail set for orders handed to a third-party courier. It runs only
		// when a courier task exists, the order is a delivery, the status is DELIVERIES or FINSH
		// and isThirdDelivery is true; it then hides the buttons and links before showing the ones
		// for the task state.
		DeliveryModel deliveryModel = mOrderModel.getDeliveryModel();
		int orderstatus = mOrderModel.getStatus();
		
		if (deliveryModel != null && mOrderModel.isDelivery() && ( orderstatus == OrderModel.Status.DELIVERIES || orderstatus == OrderModel.Status.FINSH ) && mOrderModel.isThirdDelivery() ) {
			mLayoutBottom.setVisibility(View.GONE);
			abnormalTask.setVisibility(View.GONE);
			dadaArrow.setVisibility(android.view.View.GONE);
			callDada.setVisibility(View.GONE);
			int status = deliveryModel.getStatus();
			switch (status) {
			// A task still in the create state is requested automatically on each draw; success
			// reloads the order through MSG_CREATE_DELIVERY_SUCCESS.
			case OrderModel.DadaStatus.CREATE_TASK:
				CreateDeliveryTaskRunnable mCreateDeliveryTaskRunnable = new CreateDeliveryTaskRunnable(String.valueOf(mOrderId));
				mCreateDeliveryTaskRunnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(mCreateDeliveryTaskRunnable);
				break;
			// A cancelled task asks the seller to refuse or deliver themselves, showing the
			// courier's cancel reason or the default hint when that is empty.
			case OrderModel.DadaStatus.CANCLE_TASK:
				if (deliveryModel != null && deliveryModel.getStatus() == OrderModel.DadaStatus.CANCLE_TASK) {
					oneselfDialog(deliveryModel.getCancelReason());
				}
				dadaTitle.setText(getResources().getString(R.string.dada_ask_cancel_task));
				dadaArrow.setVisibility(android.view.View.VISIBLE);
				mLayoutBottom.setVisibility(View.VISIBLE);
				break;
			// While the courier has not confirmed, the seller may mark the task abnormal, which
			// leads to cancelDadaDialog.
			case OrderModel.DadaStatus.NOREAD_TASK:
				dadaTitle.setText("已向达达发送配送任务，请等待达达确认");
				callDada.setVisibility(View.GONE);
				abnormalTask.setVisibility(android.view.View.VISIBLE);
				break;
			// Courier name and phone are shown, and callDada dials that phone.
			case OrderModel.DadaStatus.NEW_TASK:
				dadaTitle.setText(getResources().getString(R.string.data_start_task));
				dada.setVisibility(View.VISIBLE);
				dadaTitle.setText("达达快递员" + deliveryModel.getDmName() + "(" + deliveryModel.getDmPhone() + ")正在赶来取货");
				callDada.setVisibility(android.view.View.VISIBLE);
				break;
			case OrderModel.DadaStatus.RUNNING_TASK:
				dadaTitle.setText("达达快递员" + deliveryModel.getDmName() + "(" + deliveryModel.getDmPhone() + ")正在配送中");
				callDada.setVisibility(android.view.View.VISIBLE);
				break;
			case OrderModel.DadaStatus.FINISH_TASK:
				dadaTitle.setText("达达快递员" + deliveryModel.getDmName() + "(" + deliveryModel.getDmPhone() + ")已送达");
				callDada.setVisibility(android.view.View.VISIBLE);
				break;
			}
			// The card is shown for every task state once the guard above has passed.
			dada.setVisibility(View.VISIBLE);
			 
		}
		
		// Orders that are not deliveries never show the card, whatever showDetail set.
		if(!mOrderModel.isDelivery()){
			dada.setVisibility(View.GONE);
		} 
	}

	/**
	 * Action buttons, call links and the courier card.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Marked as changed before the refusal screen opens, so finish reports a change even
			// if that screen is left without refusing.
			isChange = true;
			cancleClick();
			break;
		case R.id.tv_confirm:
			confirmClick();
			break;
		case R.id.dada:
			// The card reacts only in DELIVERIES: with no task, or with a cancelled or new task,
			// it offers courier dispatch; with an unconfirmed task it offers cancellation.
			int status = mOrderModel.getStatus();
			switch (status) {
			case OrderModel.Status.DELIVERIES:
				DeliveryModel deliveryModel = mOrderModel.getDeliveryModel();
				if (deliveryModel != null) {
					int dstatus = deliveryModel.getStatus();
					switch (dstatus) {
					case OrderModel.DadaStatus.CANCLE_TASK:
					case OrderModel.DadaStatus.NEW_TASK:
						useDadaDialog(2,"");
						break;
					case OrderModel.DadaStatus.NOREAD_TASK:
						cancelDadaDialog();
						break;
					}
				} else {
					useDadaDialog(2,"");
				}
				break;
			}
			break;
		case R.id.abnormal_task:
			cancelDadaDialog();
			break;
		case R.id.call_dada:
			// The dialer is opened with the courier's phone and nothing is called directly;
			// without a task the tap does nothing.
			DeliveryModel deliveryModel = mOrderModel.getDeliveryModel();
			if (deliveryModel != null) {
				Uri dadaUri = Uri.parse("tel:" + deliveryModel.getDmPhone());
				Intent dadaIntent = new Intent("android.intent.action.DIAL", dadaUri);
				startActivity(dadaIntent);
			}
			break;
		case R.id.call:
			// Opens the dialer with the customer's phone.
			Uri uri = Uri.parse("tel:" + mOrderModel.getPhone());
			Intent intent = new Intent("android.intent.action.DIAL", uri);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 弹出问询取消配送弹窗
	 * */
	private void cancelDadaDialog() {
		// Confirming cancels the courier task on the server; success is handled in
		// MSG_CANCEL_DADA_SUCCESS, which reloads the order.
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(this);
		noticeDialog.setDialogTouchBgDismiss(false);
		noticeDialog.setContent(getResources().getString(R.string.dada_ask_abnormal_task));
		noticeDialog.setDialogSingleBt(false, "取消", "确认");
		noticeDialog.setOnFirstClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});

		noticeDialog.setOnSecondClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isChange is set before the request, so the caller is told even if the request
				// fails.
				isChange = true; 
				CancelDadaTaskRunnable mCancelDadaTaskRunnable = new CancelDadaTaskRunnable(String.valueOf(mOrderId));
				mCancelDadaTaskRunnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(mCancelDadaTaskRunnable);
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * 直接收货
	 * */
	private void settingDelivery() {
		// Marks the order as received without a code; MSG_SETTINGDELIVERY_SUCCESS moves it to
		// DELIVERY locally.
		SettingDeliveryRunnable mSettingDeliveryRunnable = new SettingDeliveryRunnable(mOrderId);
		mSettingDeliveryRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(mSettingDeliveryRunnable);
	}

	/**
	 * Opens the refusal screen for the statuses that can still be refused; for the others the tap
	 * does nothing.
	 */
	private void cancleClick() {
		int status = mOrderModel.getStatus();
		switch (status) {
		case OrderModel.Status.NEW:
		case OrderModel.Status.PAYING:
		case OrderModel.Status.PAYFINSH:
		case OrderModel.Status.DELIVERIES: 
			// Delivery orders ask the refusal screen to show its courier prompt; other orders skip
			// it.
			if (mOrderModel.isDelivery()) { 
				showRefusedReasonActivity(true);  
			} else {
				showRefusedReasonActivity(false);
			}
			
			break;
		}
	}

	/**
	 * Offers two ways out of a cancelled courier task: refuse directly, which opens the refusal
	 * screen without the courier prompt, or deliver in person through ResetWayRunnable, whose
	 * success reloads the order.
	 */
	private void oneselfDialog(String alert) {
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(this);
		noticeDialog.setContent(!CheckUtil.checkNotNull(alert) ? dadaHint : alert);
		noticeDialog.setDialogTouchBgDismiss(false);
		noticeDialog.setDialogSingleBt(false, "直接拒单", "自己配送");
		noticeDialog.setOnFirstClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				showRefusedReasonActivity(false);
				noticeDialog.dismiss(); 
			}
		});

		noticeDialog.setOnSecondClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetWayRunnable mResetWayRunnable = new ResetWayRunnable(String.valueOf(mOrderId));
				mResetWayRunnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(mResetWayRunnable);
				noticeDialog.dismiss();
			}
		});
	}
	
	/**
	 * Holds the "type" extra read in initData; the parameter of the same name in useDadaDialog
	 * shadows it there.
	 */
	private int type;
	
	/**
	 * 配送转拒单 可以走该接口
	 */
	private void rejectOrder(){
		// Sends the reason already stored on the model, with an empty string as the third
		// argument; success redraws the refused state through MSG_REJECT_ORDER_SUCCESS.
		RejectOrderRunnable mRejectOrderRunnable = new RejectOrderRunnable(mOrderId, mOrderModel.getReject_reason(), "");
		mRejectOrderRunnable.setHandler(mHandler);
		ThreadPool.getInstance().runTask(mRejectOrderRunnable);
	}

	@SuppressLint("InflateParams")
	private void showRefusedReasonActivity(boolean isShowDadaDialog) {
        Intent intent = new Intent(this, RefusedReasonActivity.class);
        intent.putExtra("order_id",mOrderId);
        intent.putExtra("isShowDadaDialog",isShowDadaDialog);
        intent.putExtra("todayLossTotal",mOrderModel.getTodayLossTotal());
        intent.putExtra("products",products );
        startActivityForResult(intent, 3);
	}

	/**
	 * 调用达达配送提醒
	 * 
	 * @param type
	 *            1:左侧按钮为直接拒单 其他：左侧按钮仅关闭弹窗
	 * @param alert
	 */
	private void useDadaDialog(int type,String alert) {
		// Tapping outside closes this dialog. The second button always requests a courier task and
		// sets isChange; the first button also rejects the order when type is 1.
		final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
		noticeDialog.setContent(!CheckUtil.checkNotNull(alert) ? dadaHint : alert);
		noticeDialog.setDialogTouchBgDismiss(true);

		if (type == 1) {
			noticeDialog.setDialogSingleBt(false, "直接拒单", "使用达达配送");
		} else {
			noticeDialog.setDialogSingleBt(false, "算了", "使用达达配送");
		}

		noticeDialog.setOnFirstClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type is captured by the listener, so the value passed in decides what the
				// left button does.
				if (type == 1) {
					rejectOrder();
				}
				noticeDialog.dismiss();
			}
		});

		noticeDialog.setOnSecondClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isChange = true; 
				CreateDeliveryTaskRunnable createDeliveryTaskRunnable = new CreateDeliveryTaskRunnable(String.valueOf(mOrderId));
				createDeliveryTaskRunnable.setHandler(mHandler);
				ThreadPool.getInstance().runTask(createDeliveryTaskRunnable);
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the receipt-code dialog; each listener checks the view id before acting.
	 */
	private void showCheckCodeDialog() {
		mCheckCodeDialog = new CheckCodeDialog(this);
		mCheckCodeDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_check_code_cancle:
					mCheckCodeDialog.dismiss();
					break;
				}
			}
		});
		mCheckCodeDialog.setOnSubmitClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_check_code_submit:
					isChange = true;
					// The code is read before dismissing, then sent as-is to the finish request.
					String code = mCheckCodeDialog.getCheckCode();
					mCheckCodeDialog.dismiss();
					orderFinsh(code);
				}
			}
		});
	}

	/**
	 * Completes the order with the receipt code; MSG_FINSH_ORDER_SUCCESS moves it to FINSH
	 * locally.
	 */
	private void orderFinsh(String code) {
		FinshOrderRunnable fr = new FinshOrderRunnable(mOrderId, code);
		fr.setHandler(mHandler);
		ThreadPool.getInstance().runTask(fr);
	}

	/**
	 * 确认订单
	 */
	private void confirmClick() {
		// For new, paying and paid orders the seller sets a delivery time and note to start
		// delivering; in DELIVERIES a bottom sheet offers the two ways to mark the order received.
		int status = mOrderModel.getStatus();
		switch (status) {
		case OrderModel.Status.NEW:
		case OrderModel.Status.PAYING:
		case OrderModel.Status.PAYFINSH:
			final SettingDeliveryTimeDialog dialog = new SettingDeliveryTimeDialog(this);
			dialog.setOnCancelClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnSubmitClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String note = dialog.getMessage();
					String time = dialog.getTime();
					
					// The chosen time is in minutes. Example: "30" gives 1800 s of countdown and
					// an estimate of now plus 1 800 000 ms; these local values are drawn if the
					// server reply omits its own.
					int min = Integer.parseInt(time);  
					int second = min*60; 
					mOrderModel.setCountdown( second);
					String estimatedTime = DateTimeUtil.formatUtcTimeFromSeconds(new Date(System.currentTimeMillis()+second*1000), "yyyy.MM.dd HH:mm");
					mOrderModel.setEstimatedNote("预计"+estimatedTime+"送达");
					mOrderModel.setDealerNote(note);
					
					// The request is sent only for notes of at most 30 characters; a longer note
					// keeps the dialog open, and nothing is sent.
					if (note.length() <= 30) {
						dialog.dismiss();
						BaseRunnable r = new StartDeliverOrderRunnable(mOrderId, time, note);
						r.setHandler(mHandler);
						ThreadPool.getInstance().runTask(r);
						isChange = true;
					}
				}
			});
			break;
		case OrderModel.Status.DELIVERIES:
			// Sheet height fits four item rows and three gaps. Example: with an item height of 48
			// px and padding of 10 px it is 48*4 + 10*3 = 222 px.
			int sub = (int) (getResources().getDimension(R.dimen.item_height));
			int space = (int) (getResources().getDimension(R.dimen.middle_padding)) ;
			CustomDialogBottom dialogBottom = new CustomDialogBottom(this, 250, (sub * 4 + space * 3), R.layout.custom_dialog_bottom, R.style.Theme_dialog);

			// Receiving directly asks for one more confirmation, then calls settingDelivery.
			dialogBottom.addButton("直接收货", "(24小时后到帐)", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBottom.dismiss();
					final YmyNoticeDialog noticeDialog = new YmyNoticeDialog(mContext);
					noticeDialog.setDialogTouchBgDismiss(false);
					noticeDialog.setTitle(getResources().getString(R.string.dialog_delivery_title));
					noticeDialog.setContent(getResources().getString(R.string.dialog_delivery_desc));
					noticeDialog.setDialogSingleBt(false, getResources().getString(R.string.cancle), getResources().getString(R.string.ok));
					noticeDialog.setOnFirstClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
						}
					});
					noticeDialog.setOnSecondClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
							isChange = true;
							settingDelivery();
						}
					});
				}
			}, true);
			// Receiving with a code opens the code dialog, and its submit calls orderFinsh.
			dialogBottom.addButton("输入收货码收货", "(实时到帐)", new OnClickListener() {

				@Override
				public void onClick(View v) {
					showCheckCodeDialog();
					dialogBottom.dismiss();
				}
			}, false);
			dialogBottom.setCancelButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogBottom.dismiss();
				}
			});
			dialogBottom.show();
			break;
		}
	}

	/**
	 * 解析订单数据并显示
	 * 
	 * @param object
	 * @throws JSONException
	 */
	private void initData(JSONObject object) throws JSONException {
		// Parses data.order and redraws. A missing "order" key throws JSONException, which the
		// caller in mHandler logs.
		JSONObject order = object.getJSONObject("order");
		mOrderModel = OrderModel.format(order);
		showDetail();
		// Must come after showDetail, because it overrides the bottom bar and courier card that
		// showDetail has just set.
		changeDadaStatus();
		// Product and coupon rows are rebuilt from scratch so a reload never duplicates them;
		// products first, coupons after.
		products.clear();
		products.addAll(mOrderModel.getProducts());
		mLayoutProducts.removeAllViews();
		int i;
		for (i = 0; i < products.size(); i++) {
			CartItemView cartItemView = new CartItemView(this);
			cartItemView.setData(products.get(i));
			mLayoutProducts.addView(cartItemView);
		}
		ArrayList<CouponModel> coupons = mOrderModel.getCoupons();
		for (i = 0; i < coupons.size(); i++) {
			CartItemView cartItemView = new CartItemView(this);
			cartItemView.setData(coupons.get(i));
			mLayoutProducts.addView(cartItemView);
		}
		
	}

	/**
	 * These helpers only change the status (and the time it was reached) held locally and redraw.
	 * The server state is changed by the request that came before.
	 */
	private void toDeliverStatus() {
		// Redraws as DELIVERIES, which restarts the countdown from the model's countdown value.
		mOrderModel.setStatus(OrderModel.Status.DELIVERIES);
		showDetail();
	}

	/**
	 * Redraws as cancelled; the cancel time already on the model is kept.
	 */
	private void toCancleStatus() {
		mOrderModel.setStatus(OrderModel.Status.CANCLE);
		showDetail();
	}

	private void toRefuseStatus() {
		mOrderModel.setStatus(OrderModel.Status.DEALER_REFUSE);
		// The reject time is set to now in epoch seconds, matching the formatter used in
		// showDetail.
		mOrderModel.setReject_time(System.currentTimeMillis() / 1000);
		showDetail();
	}

	private void toDeliveryStatus() {
		mOrderModel.setStatus(OrderModel.Status.DELIVERY);
		// The served time is set to now in epoch seconds so the delivered-time row appears.
		mOrderModel.setServedTime(System.currentTimeMillis() / 1000);
		showDetail();
	}

	private void toFinshStatus() {
		mOrderModel.setStatus(OrderModel.Status.FINSH);
		// The deal time is stored as int seconds.
		mOrderModel.setDeal_time((int) (System.currentTimeMillis() / 1000));
		showDetail();
	}

	/**
	 * Safe to call before any request, since a dialog that was never created is just skipped.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Every exit goes through here, including the header back button and the missing-order case,
	 * so the caller gets ORDER_DETAIL_RESULT whenever isChange is set.
	 */
	@Override
	public void finish() {  
		if (isChange) {
			setResult(ORDER_DETAIL_RESULT);
		}
		exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel(); 
		YoumiyouApplication.setOrderDetailActivity(null);
	}
	
	/**
	 * Reaches Activity.finish directly, because this class overrides finish.
	 */
	private void exit() {
		super.finish();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session end, paired with onResume.
		MobclickAgent.onPause(this);
	}
	
	/** 
	 * 处理蓝牙连接状态和打印消息
     */  
	private class BluetoothHandle extends MyHandler {
		// The order being printed; the order the screen shows stays as it is.
		private OrderModel mOrderModel;
    	
		/**
		 * Handles BluetoothService events for this screen: state changes and toasts are reported
		 * to the user, two failure toasts lead to retry dialogs, and an order-detail reply is
		 * printed.
		 */
		@Override
		public void handleMessage(Message msg) {
			// The parent MyHandler handles the message first, then the switch below adds this
			// screen's reactions.
			super.handleMessage(msg); 
			switch (msg.what) {
			case BluetoothService.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					String deviceName = msg.obj+"";
					UtlsTools.showShortToast(YoumiyouApplication.getContext(), "蓝牙已连接"+deviceName);
					break;
				case BluetoothService.STATE_CONNECTING:
					UtlsTools.showShortToast(YoumiyouApplication.getContext(), "正在连接蓝牙打印机");
					break;
				case BluetoothService.STATE_LISTEN:
					Log.i(TAG, "连接失败");
					break;
				}
				break;
			case BluetoothService.MESSAGE_DEVICE_NAME:
				msg.getData().getString("device_name");
				break;
			// The toast text itself decides the follow-up: a failed connection offers a retry
			// dialog, and an unreachable printer reopens the device picker.
			case BluetoothService.MESSAGE_TOAST:
				String toast = msg.getData().getString("toast");
				UtlsTools.showShortToast(YoumiyouApplication.getContext(), toast);
				if ("蓝牙连接失败,请重试".equals(toast)) { 
					backofDialog(); 
				}else if("不能连接到打印机".equals(toast)){
					startDeviceListDialog(); 
				} 
				break;
			// Prints a freshly loaded order, but only while the service is open; the parsed order
			// goes into this handler's own mOrderModel.
			case HandlerMessage.MSG_GET_ORDER_DETAIL_SUCCESS:{//打印
				if(YoumiyouApplication.getBluetoothService(bluetoothHandle).isOpen()){

				JSONObject json = (JSONObject) msg.obj;
				boolean isSuc = JsonUtil.isRequestSuccess(YoumiyouApplication.getContext(), json);
				if (isSuc) {
					JSONObject data;
					try {
						data = json.getJSONObject("data");
						JSONObject order = data.getJSONObject("order");
						mOrderModel = OrderModel.format(order);
						// The PrintOrder instance is fetched once and kept in the activity's
						// mPrintOrder.
						if (mPrintOrder == null )mPrintOrder = PrintOrder.getInstance(YoumiyouApplication.getBluetoothService(bluetoothHandle));
        								
        								
        								// With a print image URL, printing waits for the image;
        								// without one, the fixed logo, order and barcode are
        								// printed at once.
        								final String shareImg = mOrderModel.getPrintImg(); 
		    							
						if (CheckUtil.checkNotNull(shareImg)) {  
							// The image is loaded synchronously off the main thread, attached to
							// the order, and then handed to printHandler as LOADPRINGIMG to finish
							// printing.
							new Thread(new Runnable() {
		    	                @Override
		    	                public void run() {  
		    	                    if (shareImg != null && shareImg.length() > 0) {
		    	                        Bitmap thumb = ImageLoader.getInstance().loadImageSync(shareImg);
		    	                        mOrderModel.setPringBitmap(thumb);
		    	                        printHandler.obtainMessage(MyHandler.LOADPRINGIMG, mOrderModel).sendToTarget();
		    	                        
		    	                    } 
		    	                }
		    						
		    				}).start();
 
						} else {
							// Same logo, order, barcode sequence as the header action; afterwards
							// the bitmap and the held order are cleared.
							mPrintOrder.printBitmap("logo.png");
							mPrintOrder.printOrder(mOrderModel); 
		        			mPrintOrder.printBitmap("barcode.png");
		        			mOrderModel.setPringBitmap(null);
		        			mOrderModel =null;
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				}
				break;
			}
			default:
				break;
			}
		}
    }
}
