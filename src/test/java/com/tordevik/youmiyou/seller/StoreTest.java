/*
 * Drives the seller app's store screens in Robolectric against a StubServer and checks both what
 * each screen shows and what the server's dealer record, database and request log end up holding.
 * The private helpers log in through the splash screen, open the settings fragment, follow started
 * intents into new activities, set and read fields, count logged requests, find showing dialogs
 * and pick times. Each test edits server data before starting the screen that reads it, then
 * chains the helpers, waiting on TestServer.waitFor wherever a screen only reacts after a request
 * returns. Failure cases add request paths to s.failing before the click that sends them.
 */
package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.MapView;
import com.tordevik.youmiyou.seller.activity.FeedbackActivity;
import com.tordevik.youmiyou.seller.activity.FirstMarketInfoActivity;
import com.tordevik.youmiyou.seller.activity.FirstStoreInfoActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.MarketInfoActivity;
import com.tordevik.youmiyou.seller.activity.ModifyBankInfoActivity;
import com.tordevik.youmiyou.seller.activity.ModifyLocationActivity;
import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.activity.StoreInfoActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.fragment.ManageStoreFragment;
import com.tordevik.youmiyou.seller.stub.StubServer;
import com.tordevik.youmiyou.seller.util.FileUtil;

import java.io.File;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store settings, first-time setup, location, bank card, feedback and the version check (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Starts the app from its launcher against the stand-in as it is now (not reset), logged in. */
    private static <T extends Activity> T startAs(StubServer s, Class<T> expected) throws Exception {
        // The login name and password come from the server's own dealer record, so the splash
        // screen's login matches what the StubServer accepts; the uid is overwritten so none left
        // in the shared preferences from an earlier test carries over.
        AppSharedPreference prefs = AppSharedPreference.getInstance();
        prefs.setUserName(s.dealer().optString("username"));
        prefs.setPassword(s.dealer().optString("password"));
        prefs.setUid("");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the lambda below store the intent it found, since a lambda can
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps the first
        // non-null one instead of asking again and getting null.
        TestServer.waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        // Checks where the splash routed: with the dealer's check_info.flag set to true the tests
        // expect FirstStoreInfoActivity, otherwise MainActivity.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // The new activity is built with the splash's own intent so any extras it carries reach
        // the screen, and setup runs it through to resumed.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The left menu's settings entry, once the shop's status is shown. */
    private static TextView openSettings(MainActivity main) throws Exception {
        main.findViewById(R.id.ll_left_menu_setting).performClick();
        // The settings fragment fills the status label only after its data arrives, so waiting for
        // a non-empty label makes later clicks act on a loaded screen; the fragment check keeps a
        // label from an earlier fragment from passing.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ManageStoreFragment && main.findViewById(R.id.tv_setting_work_status) != null
                && ((TextView) main.findViewById(R.id.tv_setting_work_status)).length() > 0);
        return (TextView) main.findViewById(R.id.tv_setting_work_status);
    }

    /** Presses a row of the screen and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> expected) throws Exception {
        // The intent is read straight after the click, without waiting, so this helper only suits
        // rows that start their screen synchronously; the assertNotNull gives a clear failure
        // instead of a NullPointerException when nothing started.
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return TestServer.start(expected, next);
    }

    /**
     * Waits for the next started intent, for screens that start the next one only after a request
     * has returned.
     */
    private static Intent nextStarted(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The view is cast to EditText whatever its id prefix, so ids such as tv_store_info_name must
     * be editable fields for this to work.
     */
    private static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as plain text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts exact matches of a request line such as "POST api/dealer/basic-info/"; a request that
     * was never made gives 0.
     */
    private static int served(StubServer s, String request) {
        int n = 0;
        // Iterates while holding the list's lock, so an append that synchronizes on s.log cannot
        // change it mid-loop.
        synchronized (s.log) {
            for (String line : s.log) {
                if (line.equals(request)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The newest showing dialog that has the view, or null. */
    private static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dismissed dialogs, so when an earlier notice
        // dialog is still in the list the latest showing one that contains the view wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        // Null lets waitFor lambdas test for a dialog that has not appeared yet.
        return null;
    }

    /**
     * Takes the latest dialog as the time picker the row opened, sets its hour and minute and
     * presses submit; for example pickTime(market, R.id.open_hour, 7, 30) leaves the row reading
     * "07:30".
     */
    private static void pickTime(Activity a, int row, int hour, int minute) {
        a.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.submit).performClick();
    }

    @Test
    public void firstTimeSetupSavesBothFormsThenOpensMain() throws Exception {
        // The flag sends the splash to first-time setup, and removing the market keys leaves the
        // second form with no saved values, so the final assertions can only pass if saving wrote
        // them.
        StubServer s = TestServer.server();
        JSONObject dealer = s.dealer();
        dealer.getJSONObject("check_info").put("flag", true);
        for (String key : new String[] {"base_price", "range_describe", "delivery_fee", "free_delivery_fee",
                "business_start", "business_end", "info"}) {
            dealer.remove(key);
        }
        FirstStoreInfoActivity store = startAs(s, FirstStoreInfoActivity.class);
        // Waits for the fetched name so the edit below is not made before the fetched details are
        // shown.
        TestServer.waitFor(() -> text(store, R.id.tv_store_info_name).equals("便利小店"));
        // Coordinates are shown as longitude, a space, then latitude.
        assertEquals("116.404 39.915", text(store, R.id.tv_store_info_coord));
        setText(store, R.id.tv_store_info_name, "幸福便利店");
        store.findViewById(R.id.tv_header_right).performClick();
        Intent next = nextStarted(store);
        assertEquals(FirstMarketInfoActivity.class.getName(), next.getComponent().getClassName());
        // Checked right after the next screen started, so the name was saved on the server before
        // the store form moved on.
        assertEquals("幸福便利店", s.dealer().getString("shop_name"));

        FirstMarketInfoActivity market = TestServer.start(FirstMarketInfoActivity.class, next);
        setText(market, R.id.send_the_price, "15");
        setText(market, R.id.delivery_range, "小区周边2公里");
        // Ticking the postage box turns the fee label to the "有" text and the fee fields are then
        // filled in.
        market.findViewById(R.id.cb_postage).performClick();
        assertEquals("有", text(market, R.id.not_have));
        setText(market, R.id.postage, "4");
        setText(market, R.id.no_postage, "40");
        // With no saved hours, this click shows the hours row; compare
        // firstMarketInfoSavesNoHoursOnceTheBoxIsTicked, where the dealer had hours and the same
        // click clears them.
        market.findViewById(R.id.cb_time).performClick();
        assertEquals(View.VISIBLE, market.findViewById(R.id.ll_business_time).getVisibility());
        pickTime(market, R.id.open_hour, 7, 30);
        pickTime(market, R.id.close_hour, 21, 0);
        assertEquals("07:30", text(market, R.id.open_hour));
        market.findViewById(R.id.tv_header_right).performClick();
        next = nextStarted(market);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        dealer = s.dealer();
        assertEquals("15", dealer.getString("base_price"));
        assertEquals("4", dealer.getString("delivery_fee"));
        assertEquals("40", dealer.getString("free_delivery_fee"));
        assertEquals("07:30", dealer.getString("business_start"));
        assertEquals("21:00", dealer.getString("business_end"));
        // Saving the second form clears the setup flag both on the server and in the application's
        // cached dealer info.
        assertFalse(dealer.getJSONObject("check_info").getBoolean("flag"));
        assertFalse(YoumiyouApplication.getDealerInfo().getCheckInfoModel().isFlag());
    }

    @Test
    public void firstStoreInfoNamesTheFirstEmptyFieldInTheScreensOrder() throws Exception {
        StubServer s = TestServer.server();
        s.dealer().getJSONObject("check_info").put("flag", true);
        FirstStoreInfoActivity store = startAs(s, FirstStoreInfoActivity.class);
        TestServer.waitFor(() -> text(store, R.id.tv_store_info_name).length() > 0);
        // Fields are listed in the order the screen checks them, which is not the order of their
        // ids; each toast names the field in the same position.
        int[] fields = {R.id.et_store_info_line_tel, R.id.et_store_info_address, R.id.tv_store_info_tel,
                R.id.tv_store_info_name, R.id.tv_store_info_owner};
        String[] toasts = {"备用电话不能为空", "商店地址不能为空", "手机号不能为空", "商铺名称不能为空", "店主姓名不能为空"};
        for (int field : fields) {
            // A single space counts as empty, so the checks trim the input.
            setText(store, field, " ");
        }
        for (int i = 0; i < fields.length; i++) {
            store.findViewById(R.id.tv_header_right).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Filling the field just named lets the next click report the next empty one; for
            // example round 0 fills the line phone with "x0" and round 1 then names the address.
            setText(store, fields[i], "x" + i);
        }
        // No save click follows the last round, so a count of 0 shows that none of the refused
        // clicks sent the form.
        assertEquals(0, served(s, "POST api/dealer/basic-info/"));
    }

    @Test
    public void shopSwitchTogglesOnceEachWayAndTheLabelFollows() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TextView label = openSettings(main);
        CheckBox open = (CheckBox) main.findViewById(R.id.cb_open);
        // The default dealer is shown as open with the box ticked.
        assertEquals("开始营业", label.getText().toString());
        assertTrue(open.isChecked());

        open.performClick();
        // The first click is only done once the server holds status 31 and the label has changed.
        TestServer.waitFor(() -> s.dealer().optInt("status") == 31 && "暂停营业".equals(label.getText().toString()));
        open.performClick();
        TestServer.waitFor(() -> "开始营业".equals(label.getText().toString()));
        // settle lets any late requests finish before the totals are checked.
        TestServer.settle();
        assertEquals(32, s.dealer().getInt("status"));
        // Exactly two toggle requests prove each click sent one and nothing was repeated.
        assertEquals(2, served(s, "POST api/dealer/toggle-business/"));
        assertTrue(open.isChecked());
    }

    @Test
    public void storeInfoSavesTheEmptyFieldKeepsFilledOnesLockedAndAsksBeforeLeaving() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        // Set before settings open, so the store screen receives an empty line phone while the
        // other fields keep their values.
        s.dealer().put("fixed_phone", "");
        openSettings(main);
        main.findViewById(R.id.ll_setting_store_info).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        StoreInfoActivity info = TestServer.start(StoreInfoActivity.class, intent);
        // Filled fields are locked and the empty one stays editable.
        assertFalse(info.findViewById(R.id.tv_store_info_name).isFocusable());
        assertTrue(info.findViewById(R.id.et_store_info_line_tel).isFocusable());

        info.findViewById(R.id.iv_header_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("是否放弃对商店信息的修改？", ((TextView) ask.findViewById(R.id.tv_notice_content)).getText().toString());
        // The second notice button keeps the screen open.
        ask.findViewById(R.id.tv_notice_second).performClick();
        assertFalse(info.isFinishing());

        setText(info, R.id.et_store_info_line_tel, "010-12345678");
        info.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(info::isFinishing);
        assertEquals("010-12345678", s.dealer().getString("fixed_phone"));
        // Result code 1 is what callers later feed back through receiveResult.
        assertEquals(1, shadowOf(info).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void businessInfoSavesWithoutDeliveryFee() throws Exception {
        // The default dealer has base price 20 and postage ticked.
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        MarketInfoActivity market = open(main, R.id.ll_setting_business_info, MarketInfoActivity.class);
        assertEquals("20", text(market, R.id.send_the_price));
        assertTrue(((CheckBox) market.findViewById(R.id.cb_postage)).isChecked());
        setText(market, R.id.send_the_price, "25");
        market.findViewById(R.id.cb_postage).performClick();
        // Unticking postage hides the per-order fee row, and the saved delivery fee becomes "0".
        assertEquals(View.GONE, market.findViewById(R.id.ll_each_postage).getVisibility());
        market.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(market::isFinishing);
        assertEquals("25", s.dealer().getString("base_price"));
        assertEquals("0", s.dealer().getString("delivery_fee"));
        // The hours are left as they were.
        assertEquals("08:00", s.dealer().getString("business_start"));
        assertEquals(1, shadowOf(market).getResultCode());
    }

    @Test
    public void locationMapMovesTheMarkerAndSavesItsPoint() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        StoreInfoActivity info = open(main, R.id.ll_setting_store_info, StoreInfoActivity.class);
        ModifyLocationActivity map = open(info, R.id.tv_store_info_local, ModifyLocationActivity.class);
        TextView lat = (TextView) map.findViewById(R.id.tv_modify_latitude);
        TextView lng = (TextView) map.findViewById(R.id.tv_modify_longitude);
        // settle lets the map screen show the dealer's saved point before it is read.
        TestServer.settle();
        assertEquals(39.915, Double.parseDouble(lat.getText().toString()), 0.001);
        assertEquals(116.404, Double.parseDouble(lng.getText().toString()), 0.001);

        MapView view = (MapView) map.findViewById(R.id.mv_modify);
        long t = SystemClock.uptimeMillis();
        // A drag from (100,100) to (60,130), with increasing event times, moves the marker; the
        // test expects both latitude and longitude to grow.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 130, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 130, 0));
        double newLat = Double.parseDouble(lat.getText().toString());
        double newLng = Double.parseDouble(lng.getText().toString());
        assertTrue(newLat > 39.95 && newLng > 116.45);

        map.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(map::isFinishing);
        // A tolerance of 1e-9 means the server got the same values the labels show.
        assertEquals(newLat, Double.parseDouble(s.dealer().getString("latitude")), 1e-9);
        assertEquals(newLng, Double.parseDouble(s.dealer().getString("longitude")), 1e-9);
        assertEquals(1, shadowOf(map).getResultCode());
        // Hands the map's result to the store screen as if it had come back, with result code 1 as
        // the map set, using the intent the store screen used to start the map.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, 1,
                shadowOf(map).getResultIntent());
        // The store screen shows the new point as longitude then latitude.
        assertEquals(newLng + " " + newLat, text(info, R.id.tv_store_info_coord));
    }

    @Test
    public void bankCardSendsACodeAndSavesTheCardWithIt() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        ModifyBankInfoActivity bank = open(main, R.id.ll_setting_bank_card, ModifyBankInfoActivity.class);
        // The card number comes from the dealer's saved card.
        assertEquals("6222020200112233445", text(bank, R.id.card_card));
        bank.findViewById(R.id.send).performClick();
        // The send click makes the server record a verify_code in the account, and the send button
        // stops taking clicks.
        TestServer.waitFor(() -> s.db.optJSONObject("account").has("verify_code"));
        assertFalse(bank.findViewById(R.id.send).isClickable());
        setText(bank, R.id.card_card, "6217000011112222333");
        setText(bank, R.id.card_subbranch, "望京支行");
        // The code is read from the server's database, so the save uses exactly the code that was
        // sent.
        setText(bank, R.id.card_code, s.db.getJSONObject("account").getString("verify_code"));
        bank.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(bank::isFinishing);
        assertEquals("6217000011112222333", s.dealer().getString("bank_card"));
        assertEquals("望京支行", s.dealer().getString("bank_card_subbranch"));
        // The owner name is the one the dealer already had, since card_name was not edited.
        assertEquals("王店主", s.dealer().getString("bank_card_ownername"));
    }

    @Test
    public void bankCardNamesEachEmptyFieldAndShowsTheServersRefusal() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        ModifyBankInfoActivity bank = open(main, R.id.ll_setting_bank_card, ModifyBankInfoActivity.class);
        int[] fields = {R.id.card_card, R.id.card_name, R.id.card_deposit, R.id.card_subbranch};
        String[] toasts = {"银行卡号不能为空！", "开户人不能为空！", "开户行不能为空！", "支行不能为空！"};
        // The old values are kept so each refused field can be restored before the next click.
        String[] kept = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            kept[i] = text(bank, fields[i]);
            setText(bank, fields[i], "");
        }
        for (int i = 0; i < fields.length; i++) {
            bank.findViewById(R.id.tv_header_right).performClick();
            // Each click names the first empty field in the screen's order, and refilling it moves
            // the next click to the following field.
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            setText(bank, fields[i], kept[i]);
        }
        // A code that was never sent passes the local checks, so the server's refusal toast
        // appears and the screen stays open.
        setText(bank, R.id.card_code, "000000");
        bank.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bank.isFinishing());
    }

    @Test
    public void feedbackSendsTheTextAndThanks() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        FeedbackActivity feedback = open(main, R.id.ll_setting_feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.tv_header_right).performClick();
        // An empty text is refused with a toast before any request is sent.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        setText(feedback, R.id.et_feedback_content, "希望增加夜间配送设置");
        feedback.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(feedback::isFinishing);
        // The server stores the text as the first entry of its feedback array.
        assertEquals("希望增加夜间配送设置", s.db.getJSONArray("feedback").getJSONObject(0).getString("content"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceRowDialsTheServiceNumber() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        main.findViewById(R.id.ll_setting_conn_service).performClick();
        // The intent is read straight after the click, so the row starts ACTION_DIAL
        // synchronously; ACTION_DIAL opens the dialer with the number and places no call by
        // itself.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void newVersionAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        StubServer s = TestServer.server();
        // A version above the app's "1.0.0", as seen in
        // settingsVersionRowSaysThereIsNoNewerVersion, makes the start show the update dialog with
        // the notes.
        s.db.getJSONObject("app_update").put("version", "1.1.0");
        MainActivity main = startAs(s, MainActivity.class);
        TestServer.waitFor(() -> dialogWith(R.id.tv_notice_content) != null);
        Dialog dialog = dialogWith(R.id.tv_notice_content);
        assertEquals(s.db.getJSONObject("app_update").getString("notes"),
                ((TextView) dialog.findViewById(R.id.tv_notice_content)).getText().toString());
        dialog.findViewById(R.id.tv_notice_first).performClick();
        // The first button downloads the file and then starts an ACTION_VIEW intent with the
        // package MIME type pointing at it.
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(FileUtil.getSdcardDir("down", false), "youmiyou-seller.apk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // A file of over 40000 bytes shows the whole body was written, not only created.
        assertTrue(apk.length() > 40000);
        assertEquals("youmiyou-seller.apk", AppSharedPreference.getInstance().getString("apkname"));
    }

    @Test
    public void declinedForcedUpdateExits() throws Exception {
        StubServer s = TestServer.server();
        // A forced update whose second button is pressed must end the process.
        s.db.getJSONObject("app_update").put("version", "2.0.0").put("force_update", true);
        MainActivity main = startAs(s, MainActivity.class);
        TestServer.waitFor(() -> dialogWith(R.id.tv_notice_second) != null);
        // Kept so the finally block can put back the JVM's security manager.
        SecurityManager before = System.getSecurityManager();
        // Both permission checks allow everything, so the rest of the test keeps running, and only
        // checkExit is refused; System.exit then throws a SecurityException that carries its
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialogWith(R.id.tv_notice_second).findViewById(R.id.tv_notice_second).performClick();
            // fail throws an AssertionError, which the catch below does not take, so a missing
            // exit still fails the test.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // "exit 0" shows the app exited with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests never run with exits blocked.
            System.setSecurityManager(before);
        }
        // The screen finishes before exiting.
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsVersionRowSaysThereIsNoNewerVersion() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        main.findViewById(R.id.ll_setting_version).performClick();
        TestServer.waitFor(() -> dialogWith(R.id.tv_no_new_version_content) != null);
        // The server's default version equals the app's, so the row shows the no-new-version
        // dialog with the current version.
        assertEquals("当前已是最新版本（1.0.0）", ((TextView) dialogWith(R.id.tv_no_new_version_content)
                .findViewById(R.id.tv_no_new_version_content)).getText().toString());
    }

    @Test
    public void failedStoreRequestsEndTheWaitSayTheRequestFailedAndKeepTheScreen() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TextView label = openSettings(main);
        // Every dealer request the store screens send is set to fail from here on; feedback is
        // added later because its path is not under api/dealer/.
        for (String path : new String[] {"toggle-business/", "basic-info/", "location-info/", "business-info/",
                "bank-info/", "get-info/", "verify-phone/", "check-update/"}) {
            s.failing.add("api/dealer/" + path);
        }
        main.findViewById(R.id.cb_open).performClick();
        TestServer.failed();
        // A failed toggle leaves the label as it was.
        assertEquals("开始营业", label.getText().toString());

        StoreInfoActivity info = open(main, R.id.ll_setting_store_info, StoreInfoActivity.class);
        info.findViewById(R.id.tv_header_right).performClick();
        TestServer.failed();
        ModifyLocationActivity map = open(info, R.id.tv_store_info_local, ModifyLocationActivity.class);
        map.findViewById(R.id.tv_header_right).performClick();
        TestServer.failed();
        MarketInfoActivity market = open(main, R.id.ll_setting_business_info, MarketInfoActivity.class);
        market.findViewById(R.id.tv_header_right).performClick();
        TestServer.failed();
        ModifyBankInfoActivity bank = open(main, R.id.ll_setting_bank_card, ModifyBankInfoActivity.class);
        bank.findViewById(R.id.send).performClick();
        TestServer.failed();
        // A code is typed so the save click gets past the local empty-field checks and reaches the
        // failing bank-info request.
        setText(bank, R.id.card_code, "000000");
        bank.findViewById(R.id.tv_header_right).performClick();
        TestServer.failed();
        // No screen finished after its request failed.
        assertFalse(info.isFinishing() || map.isFinishing() || market.isFinishing() || bank.isFinishing());
        // Status 32 is unchanged, since no toggle reached the server.
        assertEquals(32, s.dealer().getInt("status"));
        s.failing.add("api/feedback/");
        FeedbackActivity feedback = open(main, R.id.ll_setting_feedback, FeedbackActivity.class);
        setText(feedback, R.id.et_feedback_content, "希望增加夜间配送设置");
        feedback.findViewById(R.id.tv_header_right).performClick();
        TestServer.failed();
        assertFalse(feedback.isFinishing());
        main.findViewById(R.id.ll_setting_version).performClick();
        TestServer.failed();

        // the first-time setup loads the dealer's details itself
        s.dealer().getJSONObject("check_info").put("flag", true);
        // get-info is still failing, so this start exercises that failure too.
        startAs(s, FirstStoreInfoActivity.class);
        TestServer.failed();
    }

    @Test
    public void firstStoreInfoWhoseFetchFailedTakesAPickedPointAndSaves() throws Exception {
        StubServer s = TestServer.server();
        s.dealer().getJSONObject("check_info").put("flag", true);
        // The details fetch fails, so the setup form starts without the dealer's point.
        s.failing.add("api/dealer/get-info/");
        FirstStoreInfoActivity store = startAs(s, FirstStoreInfoActivity.class);
        // Waits for exactly the one fetch before going on.
        TestServer.waitFor(() -> served(s, "GET api/dealer/get-info/") == 1);
        TestServer.settle();
        store.findViewById(R.id.tv_store_info_local).performClick();
        Intent pick = shadowOf(store).getNextStartedActivity();
        ModifyLocationActivity map = TestServer.start(ModifyLocationActivity.class, pick);
        TestServer.settle();
        MapView view = (MapView) map.findViewById(R.id.mv_modify);
        long t = SystemClock.uptimeMillis();
        // A drag from x 1000 to x 0 at the same height moves the marker, giving the map a point to
        // return.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 100, 0));
        map.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(map::isFinishing);
        // The map's result goes back to the store form under the same intent that started it, and
        // the form shows the saved point.
        shadowOf(store).receiveResult(pick, 1, shadowOf(map).getResultIntent());
        assertEquals(s.dealer().getString("longitude") + " " + s.dealer().getString("latitude"),
                text(store, R.id.tv_store_info_coord));

        // Started again as the app does at its next start, and saved without picking a point.
        FirstStoreInfoActivity again = TestServer.start(FirstStoreInfoActivity.class, store.getIntent());
        // get-info is still in s.failing, so this second fetch also fails.
        TestServer.waitFor(() -> served(s, "GET api/dealer/get-info/") == 2);
        TestServer.settle();
        for (int field : new int[] {R.id.et_store_info_line_tel, R.id.et_store_info_address, R.id.tv_store_info_tel,
                R.id.tv_store_info_name, R.id.tv_store_info_owner}) {
            // Every required field gets the same text so the save passes the empty-field checks
            // without a point being picked on this start.
            setText(again, field, "幸福便利店");
        }
        again.findViewById(R.id.tv_header_right).performClick();
        assertEquals(FirstMarketInfoActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The address was saved along with the other fields.
        assertEquals("幸福便利店", s.dealer().getString("address"));
    }

    @Test
    public void firstMarketInfoSavesNoHoursOnceTheBoxIsTicked() throws Exception {
        StubServer s = TestServer.server();
        s.dealer().getJSONObject("check_info").put("flag", true);
        FirstStoreInfoActivity store = startAs(s, FirstStoreInfoActivity.class);
        // Waits for the fetched details so the default form passes its checks.
        TestServer.waitFor(() -> text(store, R.id.tv_store_info_name).length() > 0);
        store.findViewById(R.id.tv_header_right).performClick();
        FirstMarketInfoActivity market = TestServer.start(FirstMarketInfoActivity.class, nextStarted(store));
        // The default dealer's opening hour is 08:00.
        assertEquals("08:00", text(market, R.id.open_hour));
        market.findViewById(R.id.cb_time).performClick();
        market.findViewById(R.id.tv_header_right).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(market).getComponent().getClassName());
        // With the box ticked, both hours are saved as empty strings.
        assertEquals("", s.dealer().getString("business_start"));
        assertEquals("", s.dealer().getString("business_end"));
    }

    @Test
    public void businessInfoSavesNoHoursOnceTheBoxIsTicked() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openSettings(main);
        MarketInfoActivity market = open(main, R.id.ll_setting_business_info, MarketInfoActivity.class);
        // The same default hour is shown on the settings screen.
        assertEquals("08:00", text(market, R.id.open_hour));
        market.findViewById(R.id.cb_time).performClick();
        market.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(market::isFinishing);
        // Ticking the box here saves both hours as empty strings too.
        assertEquals("", s.dealer().getString("business_start"));
        assertEquals("", s.dealer().getString("business_end"));
    }

    @Test
    public void bankCardSetUpFromTheAccountAsksBeforeLeavingEitherWay() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        // Set before the account page opens, so withdrawing finds no card.
        s.dealer().put("bank_card", "");
        main.findViewById(R.id.to_myaccount).performClick();
        // The balance text fills once the account data has arrived.
        TestServer.waitFor(() -> main.findViewById(R.id.balance) != null
                && ((TextView) main.findViewById(R.id.balance)).length() > 0);
        main.findViewById(R.id.withdraw_deposit).performClick();
        // With no card, withdrawing shows a notice dialog, and its second button leads to the bank
        // card screen.
        dialogWith(R.id.tv_notice_second).findViewById(R.id.tv_notice_second).performClick();
        ModifyBankInfoActivity bank = TestServer.start(ModifyBankInfoActivity.class, nextStarted(main));
        for (int field : new int[] {R.id.card_card, R.id.card_name, R.id.card_deposit, R.id.card_subbranch}) {
            setText(bank, field, "6217000011112222333");
        }
        bank.findViewById(R.id.iv_header_back).performClick();
        assertEquals("是否放弃对银行卡信息的修改？", ((TextView) dialogWith(R.id.tv_notice_content)
                .findViewById(R.id.tv_notice_content)).getText().toString());
        // The second button keeps the screen open.
        dialogWith(R.id.tv_notice_second).findViewById(R.id.tv_notice_second).performClick();
        assertFalse(bank.isFinishing());
        // The hardware back key also asks instead of finishing.
        bank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(bank.isFinishing());
        // dialogWith picks the newest showing dialog, so the first button of the latest question
        // is pressed, and it finishes the screen.
        dialogWith(R.id.tv_notice_first).findViewById(R.id.tv_notice_first).performClick();
        assertTrue(bank.isFinishing());
    }

    @Test
    public void printerThatFailsAfterTheSettingsWereLeftOpensNoDeviceList() throws Exception {
        TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        // Stops the running Bluetooth service first, so the printer set up below is met by the
        // settings screen.
        YoumiyouApplication.getBluetoothService(null).stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Gprinter");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter is enabled with one bonded device named as a printer.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>(java.util.Collections.singleton(printer)));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID());
        // blockConnect makes a connect on this socket wait until the socket is closed.
        shadowOf(socket).blockConnect();
        openSettings(main);
        TextView tip = (TextView) main.findViewById(R.id.bluetooth_tip);
        main.findViewById(R.id.ll_setting_blue_teeth).performClick();
        // Leaves the settings for the order list while the connection is still waiting.
        main.findViewById(R.id.ll_left_menu_my_order).performClick();
        TestServer.settle();
        // Closing ends the waiting connect, which then fails.
        socket.close(); // the printer does not answer
        // The settings' tip shows that the printer could not be connected.
        TestServer.waitFor(() -> "（不能连接到打印机）".equals(tip.getText().toString()));
        TestServer.settle();
        // Drains every intent started so far and checks that none opened the device list after the
        // settings were left.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().endsWith("DeviceListDialog"));
        }
    }
}
