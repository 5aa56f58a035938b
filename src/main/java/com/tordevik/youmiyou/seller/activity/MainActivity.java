/*
 * Hosts the seller's main sliding-menu screen, with a swappable content fragment in front and
 * LeftMenuFragment behind. onCreate restores or creates the content fragment and registers this
 * activity with the application. It also opens the WebSocket if needed, starts the background
 * service, starts a version check, and forwards to order detail when launched with from_flag 1.
 * Runnables on the thread pool report back through mHandler, which updates the order tab badges or
 * offers an update dialog. finish() is overridden so that leaving needs two back presses less than
 * 2 seconds apart, and exit() then ends the process.
 */
package com.tordevik.youmiyou.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordevik.youmiyou.seller.R;
import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.base.SlidingActivity;
import com.tordevik.youmiyou.seller.dialog.YmyNoticeDialog;
import com.tordevik.youmiyou.seller.fragment.LeftMenuFragment;
import com.tordevik.youmiyou.seller.fragment.MyOrderFragment;
import com.tordevik.youmiyou.seller.model.CheckVersionModel;
import com.tordevik.youmiyou.seller.model.OrderTabStatsModel;
import com.tordevik.youmiyou.seller.runnable.CheckVersionRunnable;
import com.tordevik.youmiyou.seller.runnable.DnldApkTask;
import com.tordevik.youmiyou.seller.runnable.GetUnreadStatusRunnable;
import com.tordevik.youmiyou.seller.runnable.HandlerMessage;
import com.tordevik.youmiyou.seller.service.YoumiyouService;
import com.tordevik.youmiyou.seller.util.CloseMe;
import com.tordevik.youmiyou.seller.util.SystemUtil;
import com.tordevik.youmiyou.seller.util.ThreadPool;
import com.tordevik.youmiyou.seller.util.UtlsTools;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingActivity{

    private long firstPressTime;// 第一次按
    private long secondPressTime;// 第二次按
    /**
     * True only until the first back press; ifLogout never sets it back, so every later press is
     * compared with firstPressTime.
     */
    private boolean isFirstPressLogout = true;

    /**
     * The fragment shown in content_frame. onSaveInstanceState saves it under the empty key and
     * onCreate restores it. updateOrderList and refreshTabRed act on it only when it is exactly a
     * MyOrderFragment.
     */
    private Fragment mContent;
    private String logoutHint;// 注销信息提示
    private Context mContext;

    LinkedList<String> menuList = new LinkedList<String>();

    public static boolean isShow = false;

    public MainActivity() {
        // Passes the app name string resource to SlidingActivity.
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recovers the fragment saved in onSaveInstanceState; a first launch, or a bundle without
        // it, falls back to a new MyOrderFragment.
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "");
        if (mContent == null)
            mContent = new MyOrderFragment();

        mContext = this;

        logoutHint = getResources().getString(R.string.press_again_to_logout);

        // set the Above View
        setContentView(R.layout.content_frame);

        // setContentView and setBehindContentView run before their transactions, so content_frame
        // and menu_frame exist as containers.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftMenuFragment()).commit();

        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // Registers this activity with the application so code elsewhere can reach it, for example
        // to call updateOrderList.
        YoumiyouApplication.setMainActivity(this);
        // 连接WebSocket服务器
        if (!YoumiyouApplication.getAppWebSocket().isOpen()) {
            // The connection is opened only when it is not already open.
            YoumiyouApplication.getAppWebSocket().initWebSocket();
        }
        YoumiyouApplication.setMainActivity(this);
        Intent serviceIntent = new Intent(this, YoumiyouService.class);
        startService(serviceIntent);

        // The result comes back as MSG_CHECK_VERSION_SUCCESS in mHandler.
        checkVersion();

        // from_flag为1时跳转到订单详情
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // Copies the whole extras bundle to OrderDetailActivity; REORDER_TO_FRONT brings an
            // existing instance of it forward instead of stacking a new one.
            if (mBundle.containsKey("from_flag") && mBundle.getInt("from_flag") == 1) {
                Intent intent = new Intent(YoumiyouApplication.getContext(), OrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void toStopService() {
        // Uses the service intent held by the application; does nothing if none is stored.
        Intent serviceIntent = YoumiyouApplication.getServiceIntent();
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Expects menu_frame to hold the LeftMenuFragment added in onCreate; its name is refreshed
        // on every resume.
        LeftMenuFragment leftFragment = (LeftMenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.menu_frame);
        leftFragment.refreshName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same empty key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "", mContent);
    }

    public void switchContent(Fragment fragment) {
        // Records the new fragment before replacing it so later saves and type checks see it, then
        // slides the menu away to show it.
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSlidingMenu().showContent();
    }

    @Override
    public void finish() {
        // Any finish() call, including the default back handling, is routed to the double-press
        // check, so this activity never closes on a single call.
        ifLogout();
    }

    public void exit() {
        // super.finish() closes the activity, and System.exit(0) then terminates the process.
        super.finish();
        System.exit(0);
        CloseMe.close();
        CloseMe.closeMain();
        CloseMe.closeFragment();
    }

    /**
     * Example: the first press at 10000 ms shows the hint. A second press at 11500 ms gives a
     * difference of 1500, which is under 2000, so the task moves back and exit() runs. A second
     * press at 13000 ms instead shows the hint again and sets firstPressTime to 13000, so the next
     * press must come before 15000. The return value is always true.
     */
    private boolean ifLogout() {
        // 判断用户是第几次按返回键,两次返回键之间最多的间隔时间为2秒
        if (isFirstPressLogout) {
            UtlsTools.showShortToast(mContext, logoutHint);
            firstPressTime = System.currentTimeMillis();
            isFirstPressLogout = false;

        } else {
            secondPressTime = System.currentTimeMillis();
            // 比较两次按返回键的时间差
            if ((secondPressTime - firstPressTime) < 2000) {
                moveTaskToBack(false);
                exit();
            } else { // 如果两次按下的时间差不小于2秒，则不退出
                UtlsTools.showShortToast(mContext, logoutHint);
                // 更新firstPressTime
                firstPressTime = secondPressTime;
                isFirstPressLogout = false;
            }
        }
        return true;
    }

    /**
     * 通知订单列表刷新数据
     */
    public void updateOrderList() {
        // Compares the exact class, so a subclass of MyOrderFragment would not be reloaded.
        if (mContent.getClass() == MyOrderFragment.class) {
            MyOrderFragment orderListFragment = (MyOrderFragment) mContent;
            orderListFragment.loadData();

        }
    }

    /**
     * 刷新未读状态
     */

    public void toRefreshTabRed() {
        // Runs on the shared thread pool; the counts come back as MSG_GET_UNREAD_STATS_SUCCESS.
        GetUnreadStatusRunnable runnable = new GetUnreadStatusRunnable();
        runnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(runnable);
    }

    public void refreshTabRed(OrderTabStatsModel tab) {
        if (mContent.getClass() == MyOrderFragment.class) {
            MyOrderFragment orderListFragment = (MyOrderFragment) mContent;
            orderListFragment.refreshTabRed(tab);
        }
    }
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Errors here only toast; this screen has no progress dialog to dismiss.
            case HandlerMessage.MSG_FAILURE:
                UtlsTools.showShortToast(mContext, "请求失败.");
                break;
            case HandlerMessage.MSG_TIMEOUT:
                UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
            case HandlerMessage.MSG_NO_NETWORK:
                UtlsTools.showShortToast(mContext, "您的网络似乎不太通畅,\n请检查您的网络连接.");
                break;
            case HandlerMessage.MSG_GET_UNREAD_STATS_SUCCESS:
                try {
                    JSONObject json=(JSONObject) msg.obj;
                    // errnum 0 formats data into an OrderTabStatsModel for the current fragment.
                    // Any other value, or a missing errnum, toasts errmsg. If errmsg is absent,
                    // getString throws and the catch only prints it.
                    if(!json.isNull("errnum")){
                        int errno=json.getInt("errnum");
                        if(errno==0){
                            JSONObject obj = json.getJSONObject("data");
                            OrderTabStatsModel orderTab = OrderTabStatsModel.format(obj);
                            refreshTabRed(orderTab);
                        }else{
                            String errmsg=json.getString("errmsg");
                            Toast.makeText(MainActivity.this,errmsg, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        String errmsg=json.getString("errmsg");
                        Toast.makeText(MainActivity.this,errmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HandlerMessage.MSG_CHECK_VERSION_SUCCESS:
                // A null result is ignored, so no dialog and no toast appear.
                if(msg.obj!=null){
                    JSONObject json=(JSONObject) msg.obj;
                    Log.i("check version", json.toString());
                    try {
                        if(!json.isNull("errnum")){
                            int errno=json.getInt("errnum");
                            if(errno==0){
                                JSONObject dataJson=json.getJSONObject("data");
                                final CheckVersionModel checkVersionModel=CheckVersionModel.format(dataJson);
                                // The dialog appears only when SystemUtil.isNeedUpdate reports
                                // that the returned version needs an update; otherwise nothing is
                                // shown.
                                if(SystemUtil.isNeedUpdate(checkVersionModel.getVersion())){
                                    final YmyNoticeDialog noticeDialog=new YmyNoticeDialog(MainActivity.this);
                                    // Touching outside does not close the dialog, so the user must
                                    // pick one of the two buttons set below.
                                    noticeDialog.setDialogTouchBgDismiss(false);
                                    noticeDialog.setTitle(getResources().getString(R.string.new_version_pleas_update));
                                    noticeDialog.setContent(checkVersionModel.getNotes());
                                    noticeDialog.setDialogSingleBt(false, getResources().getString(R.string.goto_download), getResources().getString(R.string.cancel));
                                    noticeDialog.setOnFirstClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The first button starts the APK download task for
                                            // the returned version and closes the dialog.
                                            new DnldApkTask(checkVersionModel,MainActivity.this).execute();
                                            noticeDialog.dismiss();
                                        }
                                    });
                                    noticeDialog.setOnSecondClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noticeDialog.dismiss();
                                            // Cancelling a forced update ends the app through
                                            // exit(), so the old version cannot stay in use; an
                                            // optional update just closes the dialog.
                                            if(checkVersionModel.getForceUpdate()){
                                                exit();
                                            }
                                        }
                                    });
                                }
                            }else{
                                String errmsg=json.getString("errmsg");
                                Toast.makeText(MainActivity.this,errmsg, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            String errmsg=json.getString("errmsg");
                            Toast.makeText(MainActivity.this,errmsg, Toast.LENGTH_SHORT).show();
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

    private void checkVersion() {
        // Runs on the thread pool with mHandler attached; it is called once from onCreate.
        CheckVersionRunnable runnable = new CheckVersionRunnable();
        runnable.setHandler(mHandler);
        ThreadPool.getInstance().runTask(runnable);
    }


}
