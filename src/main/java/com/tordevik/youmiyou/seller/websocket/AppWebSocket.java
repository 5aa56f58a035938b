/*
 * Keeps one WebSocket connection to the seller server, opened with signed request headers, and
 * turns each incoming "notify" message into a system notification, screen refreshes and, for new
 * orders, a receipt print. initWebSocket starts an asynchronous connect. Its callback stores the
 * socket, installs a close callback that retries after three seconds while the network is up, and
 * installs a string callback that routes notify payloads to notifyParse. ping is the periodic
 * entry point: it reconnects when the socket is missing or closed, and otherwise sends a text
 * "ping". Printing runs through BluetoothHandle, which receives the fetched order detail as a
 * handler message and writes it to the Bluetooth printer.
 */
package com.tordevik.youmiyou.seller.websocket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.YoumiyouSetting;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.bluetoothprint.MyHandler;
import com.tordevik.youmiyou.seller.bluetoothprint.PrintOrder;
import com.tordevik.youmiyou.seller.http.YoumuyouUrl;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.model.SocketDataModel;
import com.tordevik.youmiyou.seller.runnable.GetOrderDetailRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.util.CheckUtil;
import com.tordevik.youmiyou.seller.util.DateTimeUtil;
import com.tordevik.youmiyou.seller.util.Encryption;
import com.tordevik.youmiyou.seller.util.JsonUtil;
import com.tordevik.youmiyou.seller.util.SystemUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWebSocket {
	private AsyncHttpGet asyncHttpGet;
    private WebSocket mWebSocket;

    private String mConnectedDeviceName = null;

    /**
     * This flag is static, so all instances share it. It is set before the connect request and
     * cleared first thing in the connect callback, on success or failure, so initWebSocket cannot
     * start a second attempt while one is pending.
     */
    private static boolean mIsConnecting = false;
    
    /**
     * The handler is created once per instance here, so notifyParse and handleMessage always pass
     * the same BluetoothHandle to getBluetoothService.
     */
    public AppWebSocket(){
    	if(bluetoothHandle == null){
    		bluetoothHandle = new BluetoothHandle();
    	}
    }
    
    
    /**
     * There are three cases: an open socket only logs; a pending attempt or a missing network does
     * nothing; otherwise a new GET is built and upgraded to a WebSocket. The result arrives later
     * in ymyWebSocketCallback, not here.
     */
    public void initWebSocket(){
        if(isOpen()){

            Log.i("websocket", "already contenct");
        }else if(isConnecting() || (!SystemUtil.isHaveNetwork(YoumiyouApplication.getContext()))){
        	
        }else{
        	// Set before the request is issued, so a ping or a close retry arriving in the
        	// meantime falls into the do-nothing branch.
        	mIsConnecting = true;
            String url = YoumuyouUrl.WEB_SOCKET_URL;
            asyncHttpGet = new AsyncHttpGet(url);
            // Date and Authorization are computed for this URL at connect time, so every attempt
            // carries fresh headers. X-UID is sent only when the uid passes checkNotNull.
            asyncHttpGet.setHeader("Date", DateTimeUtil.getHttpDateHeader());
            asyncHttpGet.setHeader("Authorization", Encryption.getAuthorization(url));
            String uid = YoumiyouApplication.getUid();
            if (CheckUtil.checkNotNull(uid)) {
            	asyncHttpGet.setHeader("X-UID", uid);
            }
            asyncHttpGet.setHeader("X-Client", SystemUtil.getClient());
            Log.i("websocket", asyncHttpGet.getHeaders().toString());
            // "my-protocol" is the subprotocol requested in the handshake.
            AsyncHttpClient.getDefaultInstance().websocket(asyncHttpGet, "my-protocol", ymyWebSocketCallback());
    	}

    }
    /**
     * Does nothing unless the user is logged in. With no usable socket it acts as a reconnect
     * trigger. With an open socket it sends the literal text "ping", but only when the network is
     * present and the IMEI check passes.
     */
    public void ping(){
        if(YoumiyouApplication.isLogin()){
            if(mWebSocket==null || (!mWebSocket.isOpen())){
                if(SystemUtil.isHaveNetwork(YoumiyouApplication.getContext())) {
                	initWebSocket();
                }
              
            }else{
            	if(SystemUtil.isHaveNetwork(YoumiyouApplication.getContext())){
            		Log.i("websocket", "ping");
            		if(CheckUtil.checkNotNull(SystemUtil.getIMEI())){
            			mWebSocket.send("ping");
            		}
            	}
            	
            }
        }
    }
    public boolean isOpen(){
        return mWebSocket == null ? false : mWebSocket.isOpen();
    }


    /**
     * Clearing the closed callback before closing keeps the three-second reconnect timer from
     * firing for this deliberate shutdown. A null or already closed socket makes this a no-op.
     */
    public void stop(){
        if(mWebSocket!=null&&mWebSocket.isOpen()) {
            mWebSocket.setClosedCallback(null);
            mWebSocket.close();
            Log.i("websocket", "stop websocket");
        }
    }
    
    private boolean isConnecting(){
    	return mIsConnecting;
    }


    /**
     * The callback runs on the connection library's thread, so everything it triggers, including
     * notifications and activity calls, starts off the main thread.
     */
    private AsyncHttpClient.WebSocketConnectCallback ymyWebSocketCallback(){
        return new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
            	mIsConnecting = false;
                Log.i("websocket", "connect completed.");
                // Nothing here schedules a retry after a failed connect; the next attempt comes
                // from a later ping call.
                if (ex != null) {
                    Log.i("websocket", "connect exception:"+ex.getStackTrace());
                    ex.printStackTrace();
                    return;
                }
                Log.i("websocket", "connect success." + YoumuyouUrl.WEB_SOCKET_URL);
                mWebSocket = webSocket;
                if(mWebSocket == null || (!mWebSocket.isOpen())){
                    Log.i("websocket", "connect failed");
                }else{
                	// Each disconnect that happens while the network is available schedules one
                	// initWebSocket call 3000 ms later on a fresh Timer. The checks in
                	// initWebSocket drop that call if the socket is already open again or an
                	// attempt is pending.
                	mWebSocket.setClosedCallback(new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception ex) {
                            Log.i("websocket", "disconnect.");
                            if(SystemUtil.isHaveNetwork(YoumiyouApplication.getContext())){
                            	Timer timer = new Timer();
                            	timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										 initWebSocket();
									}
								}, 3000);
                            }
                           
                        }
                    });
                	 // Messages are JSON objects, and only type "notify" is handled, with its
                	 // "data" object passed on. A missing or null type becomes "" and is ignored.
                	 // Parse errors are caught and printed per message, so one bad frame does not
                	 // stop later ones.
                	 mWebSocket.setStringCallback(new WebSocket.StringCallback() {
 	                    public void onStringAvailable(String s) {
 	                        try {
 	                            final JSONObject jsonObject = new JSONObject(s);
 	                            Log.i("websocket", s);
 	                            String type = "";
 	                            if (!jsonObject.isNull("type")) {
 	                                type = jsonObject.getString("type");
 	                            }
 	                            if (type.equals("notify")) {
 	                                // 消息通知
 	                            	JSONObject data = jsonObject.getJSONObject("data");
 	                            	notifyParse(data);
 	                            }
 	                            
 	                        } catch (Exception e) {
 	                            e.printStackTrace();
 	                        }
 	                    }
 	                });
                }
               
            }
        };
    }

    private BluetoothHandle bluetoothHandle;

   

	/**
	 * Shows the notification first. For new orders it then starts an order detail fetch on the
	 * thread pool, but only if the Bluetooth service reports open; the result comes back to
	 * bluetoothHandle as MSG_GET_ORDER_DETAIL_SUCCESS. Finally it refreshes the main activity's
	 * order list if one is registered. The alert text is passed twice, as the message and as the
	 * extras value.
	 */
	private void notifyParse(JSONObject data) throws JSONException {
		SocketDataModel socketDataModel = SocketDataModel.format(data);
		showNotifiation(YoumiyouApplication.getContext(), socketDataModel.getAlsert(), socketDataModel.getOrderId(), socketDataModel.getType(),socketDataModel.getAlsert());
		
		// 新订单打印
		if(socketDataModel.getType() == YoumiyouSetting.SOCKET_ORDER_NEW){
			if(YoumiyouApplication.getBluetoothService(bluetoothHandle).isOpen()){
				GetOrderDetailRunnable detailRunnable = new GetOrderDetailRunnable(socketDataModel.getOrderId());
        		detailRunnable.setHandler(bluetoothHandle);
        		ThreadPool.getInstance().runTask(detailRunnable);
			}
			
		}
		MainActivity activity = YoumiyouApplication.getMainActivity();
		if(activity != null){
			YoumiyouApplication.getMainActivity().updateOrderList();
		}
	}
	
	/**
	 * Reloads the order detail screen only when it is the top activity, compared by simple class
	 * name such as "OrderDetailActivity", and the application still holds a reference to it.
	 */
	private void refreshOrderDetail(Context context){
		String activityName = OrderDetailActivity.class.getSimpleName();
		String topActivityName = UtlsTools.getTopActivity(context);
		Log.i("Activity", "name=" + topActivityName);
		if(activityName.equals(topActivityName)){
			OrderDetailActivity orderDetailActivity = YoumiyouApplication.getOrderDetailActivity();
			if(orderDetailActivity != null){
				orderDetailActivity.loadData();
			}
			
		}
	}

    /**
     * The order or promotion id serves as both the PendingIntent request code and the notification
     * id. A second message with the same id therefore replaces the earlier notification and,
     * through FLAG_UPDATE_CURRENT, the extras of its pending intent. Tapping the notification
     * always opens SplashActivity with type, alert and id in the extras.
     */
    public void showNotifiation(Context context,String message,int id,int type,String unAlert) throws JSONException{
    	MainActivity mainActivity = YoumiyouApplication.getMainActivity();
        NotificationCompat.Builder builder = null;
        NotificationManager mNotifyMgr = null;
        Notification n = null;
        PendingIntent contentIntent;
        Uri alert = null;
        int requestCode = id;
        int flag = Notification.FLAG_AUTO_CANCEL;
        Intent resultIntent = new Intent(context, SplashActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("alert", unAlert);
        // New and untreated orders use the bundled raw sound orderring; the other order cases use
        // the default notification sound. Promotions and unknown types leave alert null, so
        // setSound receives null.
        switch (type) {
		case YoumiyouSetting.SOCKET_ORDER_NEW:
			bundle.putInt("order_id", id);
            bundle.putInt("from_flag", 1);
            alert = Uri.parse("android.resource://"+ YoumiyouApplication.getContext().getPackageName() +"/" + R.raw.orderring);
            if(mainActivity != null){
            	mainActivity.toRefreshTabRed();
            }
			break;
		case YoumiyouSetting.SOCKET_DADA_ORDER_READ:
			 bundle.putInt("order_id", id);
	         bundle.putInt("from_flag", 1);
	         alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	         if(mainActivity != null){
	            mainActivity.toRefreshTabRed();
	         }
			break;
			
		// Untreated orders refresh the detail screen but, unlike the other order cases, do not
		// mark the tab.
		case YoumiyouSetting.SOCKET_ORDER_UNTREATED:
			bundle.putInt("order_id", id);
            bundle.putInt("from_flag", 1);
            refreshOrderDetail(context);
            alert = Uri.parse("android.resource://"+ YoumiyouApplication.getContext().getPackageName() +"/" + R.raw.orderring);
            break;
			
		case YoumiyouSetting.SOCKET_DADA_ORDER_CANCEL:
			bundle.putInt("order_id", id);
            bundle.putInt("from_flag", 1);
            refreshOrderDetail(context);
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(mainActivity != null){
            	mainActivity.toRefreshTabRed();
            }
			break;
		case YoumiyouSetting.SOCKET_ORDER_CANCLE_BY_CONSUMER:
			bundle.putInt("order_id", id);
            bundle.putInt("from_flag", 1);
            refreshOrderDetail(context);
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(mainActivity != null){
            	mainActivity.toRefreshTabRed();
            }
			break;
		// Finished orders also ask the order fragment, when one is registered, to reload the day
		// statistics.
		case YoumiyouSetting.SOCKET_ORDER_FINSH_BY_CONSUMER:
			bundle.putInt("order_id", id);
            bundle.putInt("from_flag", 1);
            refreshOrderDetail(context);
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(YoumiyouApplication.getmOrderFragment() != null) {
                YoumiyouApplication.getmOrderFragment().getDayStats();
            }
            if(mainActivity != null){
            	mainActivity.toRefreshTabRed();
            }
			break;
		// Promotions store the id under "id" rather than "order_id" and carry no from_flag.
		case YoumiyouSetting.SOCKET_PROMOTION:
			bundle.putInt("id", id);
			break;

		default:
			break;
		}
       
        resultIntent.putExtras(bundle);

        contentIntent = PendingIntent.getActivity(context, requestCode, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setSound(alert);
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        n = builder.build();
        // This assignment replaces every flag set by build() with FLAG_AUTO_CANCEL alone.
        n.flags = flag;
        mNotifyMgr.notify(requestCode, n);
    }
    
    /**
     * printOrder is created on the first print and reused afterwards. mOrderModel holds the order
     * being printed and is shared with the image loading thread.
     */
    PrintOrder printOrder;
	OrderModel mOrderModel;
    /**
     * Receives the results posted by GetOrderDetailRunnable.
     */
    private class BluetoothHandle extends MyHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMessage.MSG_GET_ORDER_DETAIL_SUCCESS:
				// The Bluetooth state is checked again because the printer may have disconnected
				// while the detail request ran.
				if(YoumiyouApplication.getBluetoothService(bluetoothHandle).isOpen()){
					JSONObject json = (JSONObject) msg.obj;
					boolean isSuc = JsonUtil.isRequestSuccess(YoumiyouApplication.getContext(), json);
					if (isSuc) {
						try {
							JSONObject jsonData = json.getJSONObject("data");
							JSONObject jsonOrder = jsonData.getJSONObject("order");
							mOrderModel = OrderModel.format(jsonOrder);
							if(printOrder == null){
								printOrder = PrintOrder.getInstance(YoumiyouApplication.getBluetoothService(bluetoothHandle));
							}

							// With a print image URL, the image is loaded synchronously on a new
							// thread, set on the model, and the model is sent on as a LOADPRINGIMG
							// message, so printing happens where that message is handled. Without
							// a URL, the order prints at once: logo, order text, then barcode,
							// after which the model is cleared.
							final String shareImg = mOrderModel.getPrintImg();
							if (CheckUtil.checkNotNull(shareImg)) {
								new Thread(new Runnable(){
									public void run() {
										if (shareImg != null && shareImg.length() > 0) {
											Bitmap bitmap = ImageLoader.getInstance().loadImageSync(shareImg);
											mOrderModel.setPringBitmap(bitmap);
											printHandler.obtainMessage(MyHandler.LOADPRINGIMG, mOrderModel).sendToTarget();
										}
									}
								}).start();
							} else {
								printOrder.printBitmap("logo.png");
								printOrder.printOrder(mOrderModel);
								printOrder.printBitmap("barcode.png");
								mOrderModel.setPringBitmap(null);
								mOrderModel = null;
								
							}
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				break;

			default:
				break;
			}
		}
    	
    	
    }

}
