/*
 * Exercises the seller app's push channel, background service, message centre and Bluetooth
 * receipt printing under Robolectric, against the stub server that TestServer provides. Each test
 * starts a logged-in screen and drives the app through clicks, broadcasts and consumer actions on
 * the stub. It then polls with TestServer.waitFor until notifications, request log entries, view
 * text or toasts show the outcome. ShadowPrinter replaces the Bluetooth device shadow, so every
 * byte the app writes to a printer socket lands in one static buffer. clearPrinter empties that
 * buffer before each test and also stops the app-wide Bluetooth service. indexOf and printed
 * search the buffer.
 */
package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.MessageCenterActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.PromotionContentActivity;
import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.activity.WebViewActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.cache.MsgCache;
import com.tordevik.youmiyou.seller.dialog.DeviceListDialog;
import com.tordevik.youmiyou.seller.service.YoumiyouService;
import com.tordevik.youmiyou.seller.stub.ConsumerActions;
import com.tordevik.youmiyou.seller.stub.StubServer;
import com.tordevik.youmiyou.seller.websocket.AppWebSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push, background service, messages and receipt printing (issue 4). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowPrinter.class)
public class PushTest {

    /**
     * MAC address of the fake printer. printer() names and bonds the device at this address, and
     * the unreachable-printer test passes it straight back to the detail screen as the picked
     * device.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    /**
     * The printer end of Robolectric's Bluetooth socket: what the app writes is kept in
     * {@link #written}; with {@link #refuse} set the connect fails.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinter extends ShadowBluetoothDevice {
        /**
         * Static, so one buffer collects writes from every socket the shadow creates. Every access
         * (write, bytes, clearPrinter) synchronizes on the stream itself, so the test thread reads
         * whole writes whichever thread made them.
         */
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * UUID of the last socket requested, asserted by the print test after the connect toast
         * appears.
         */
        static UUID uuid;
        /**
         * When true, the socket is closed before the app receives it. clearPrinter sets it back to
         * false so the failure does not leak into later tests.
         */
        static boolean refuse;

        /**
         * Records the requested UUID and lets Robolectric's own shadow build the socket. It then
         * swaps the socket's output stream, so the app's writes reach the shared buffer instead of
         * a real connection.
         */
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            ShadowPrinter.uuid = uuid;
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            // Overriding write means the pipe is never connected to a reader; the bytes are copied
            // into written under its lock.
            shadowOf(socket).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(byte[] b, int off, int len) {
                    synchronized (written) {
                        written.write(b, off, len);
                    }
                }
            });
            // A socket already closed when the app gets it makes its connect fail. The
            // refused-printer test relies on this to reach the "cannot connect" toast and the
            // reopened device list.
            if (refuse) {
                socket.close();
            }
            return socket;
        }

        /**
         * Returns a copy of everything written so far, so a caller can search it while the app
         * keeps writing.
         */
        static byte[] bytes() {
            synchronized (written) {
                return written.toByteArray();
            }
        }
    }

    /**
     * Runs before every test and resets the static state that outlives one test: the app-wide
     * Bluetooth service, the capture buffer and the refuse flag. Without it, bytes printed or a
     * connection made in an earlier test could satisfy or break a later one.
     */
    @Before
    public void clearPrinter() {
        YoumiyouApplication.getBluetoothService(null).stop();
        synchronized (ShadowPrinter.written) {
            ShadowPrinter.written.reset();
        }
        ShadowPrinter.refuse = false;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls until the notification posted under this id exists and its sound equals the given URI,
     * then fetches it again to return it. Callers pass an order id as the notification id. The
     * sound must be non-null because equals is called on it.
     */
    private static Notification waitForNotification(int id, Uri sound) throws Exception {
        TestServer.waitFor(() -> {
            Notification n = shadowOf(notifications()).getNotification(id);
            return n != null && sound.equals(n.sound);
        });
        return shadowOf(notifications()).getNotification(id);
    }

    /**
     * Logs in, waits until the app's web socket reports open, then settles. Pushes that a test
     * triggers afterwards therefore travel over a live channel rather than racing its connect.
     */
    private static MainActivity startWithPushChannel() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TestServer.waitFor(() -> YoumiyouApplication.getAppWebSocket().isOpen());
        TestServer.settle();
        return main;
    }

    /** Opens an order's detail as the running screen and waits for it to load. */
    private static OrderDetailActivity showDetail(StubServer s, int orderId) throws Exception {
        // Clearing the log first means the wait below can only be satisfied by this screen's own
        // get-order request.
        s.log.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        OrderDetailActivity detail = TestServer.start(OrderDetailActivity.class, intent);
        // A fake task list with this detail screen on top, so app code that asks ActivityManager
        // for the running task finds the detail open. The push-refresh assertions depend on this.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = detail.getComponentName();
        shadowOf((ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Waits for both the request and a non-empty order id view. This proves the response has
        // been rendered, not merely requested.
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/get-order/")
                && ((TextView) detail.findViewById(R.id.tv_order_id)).getText().length() > 0);
        return detail;
    }

    private static String status(OrderDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_order_detail_status)).getText().toString();
    }

    /**
     * Plain search for the first offset where needle occurs in hay, or -1. For hay {1,2,3} and
     * needle {2,3}: i=0 fails on the first byte, and i=1 matches and returns 1. The loop bound
     * stops at the last offset where needle still fits. A needle longer than hay returns -1, and
     * an empty needle returns 0.
     */
    private static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The expected text is encoded as GBK before searching, so a match requires the app to have
     * written that encoding.
     */
    private static boolean printed(String text) {
        return indexOf(ShadowPrinter.bytes(), text.getBytes(Charset.forName("GBK"))) >= 0;
    }

    private static BluetoothDevice printer(int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        ShadowPrinter printer = (ShadowPrinter) shadowOf(device);
        printer.setName("Gprinter");
        printer.setBondState(bondState);
        return device;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void newOrderPushNotifiesWithRingAndTapOpensItsDetail() throws Exception {
        // Placing an order through the stub's consumer pushes a notify frame to the app. The app
        // must post a notification under the order's id with its own ring sound, refresh unread
        // stats and the order list, and make a tap lead to that order's detail.
        StubServer s = TestServer.server();
        startWithPushChannel();
        // Cleared after connecting, so the two GETs awaited below must be caused by the push.
        s.log.clear();
        JSONObject order = s.consumer.placeOrder();
        int id = order.getInt("id");

        Uri ring = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.orderring);
        Notification n = waitForNotification(id, ring);
        assertEquals("您有新的订单，请及时处理", shadowOf(n).getContentText().toString());
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/unread-stats/") && s.log.contains("GET api/dealer/list-order/"));

        // Starting SplashActivity with the intent saved in the notification's PendingIntent stands
        // in for the user's tap. The splash must then forward to OrderDetailActivity carrying the
        // same order_id.
        SplashActivity splash = TestServer.start(SplashActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("order_id", 0));
        OrderDetailActivity detail = TestServer.start(OrderDetailActivity.class, next);
        // The detail screen has loaded the right order once its order id view shows the order's
        // number.
        TestServer.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_order_id)).getText().toString()
                .contains(order.optString("number")));
    }

    /**
     * Consumer cancel and finish pushes must post a notification with the system default sound.
     * They must also refetch the order shown on the open detail screen and switch its status text,
     * with finish also refreshing today's stats.
     */
    @Test
    public void consumerCancelAndFinishRefreshTheOpenDetail() throws Exception {
        StubServer s = TestServer.server();
        startWithPushChannel();
        ConsumerActions consumer = s.consumer;
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int id = consumer.placeOrder().getInt("id");
        OrderDetailActivity detail = showDetail(s, id);
        // Cleared after showDetail's initial load, so the get-order awaited next can only be the
        // refresh triggered by the cancel push.
        s.log.clear();
        consumer.cancelOrder(id);
        waitForNotification(id, defaultSound);
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/get-order/") && s.log.contains("GET api/dealer/unread-stats/")
                && status(detail).equals(detail.getString(R.string.order_status_canceled)));

        // Order 1025 comes from the stub's seed data. It is finished by the consumer here rather
        // than placed, so its initial state comes from that seed.
        OrderDetailActivity delivering = showDetail(s, 1025);
        s.log.clear();
        consumer.finishOrder(1025);
        waitForNotification(1025, defaultSound);
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/get-order/") && s.log.contains("GET api/dealer/stats/today/")
                && status(delivering).equals(delivering.getString(R.string.order_status_received)));
    }

    @Test
    public void serviceKeepsNotificationAndReconnectsAndBootStartsIt() throws Exception {
        startWithPushChannel();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes the record it returns, so the later checks after each boot
        // broadcast see only starts caused by that broadcast.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(YoumiyouService.class.getName(), started.getComponent().getClassName());

        AppWebSocket socket = YoumiyouApplication.getAppWebSocket();
        socket.stop();
        TestServer.waitFor(() -> !socket.isOpen());
        // A fresh service instance is built from the intent the app used, and startCommand is
        // driven by hand; its foreground notification is then read from the shadow.
        YoumiyouService service = Robolectric.buildService(YoumiyouService.class, started).create().startCommand(0, 1).get();
        Notification kept = shadowOf(service).getLastForegroundNotification();
        assertTrue((kept.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        TestServer.waitFor(socket::isOpen);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the app's receivers before the
        // started-service list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(YoumiyouService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An empty stored password means no saved login, so the second boot broadcast must start
        // nothing.
        AppSharedPreference.getInstance().setPassword("");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void messagesShowOnTickerAndCenterAndTapOpensAndMarksRead() throws Exception {
        TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        Fragment orders = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TextView ticker = (TextView) orders.getView().findViewById(R.id.tv_my_order_message);
        TestServer.waitFor(() -> MsgCache.getMsgList().size() == 4 && ticker.getText().toString().contains("平台服务升级公告"));
        int unread = MsgCache.getUnReadNum();
        assertEquals(String.valueOf(unread), ((TextView) orders.getView().findViewById(R.id.tv_my_order_message_num)).getText().toString());
        // Read flags are captured before any tap, so the final count can allow for rows that were
        // already read.
        boolean read0 = MsgCache.getMsgList().get(0).isRead();
        boolean read3 = MsgCache.getMsgList().get(3).isRead();

        orders.getView().findViewById(R.id.ll_my_order_message).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), next.getComponent().getClassName());
        MessageCenterActivity center = TestServer.start(MessageCenterActivity.class, next);
        ListView list = (ListView) center.findViewById(R.id.lv_message_center);
        // The list's adapter is wrapped in a HeaderViewListAdapter, so the rows are counted on the
        // wrapped adapter to exclude header and footer views.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(4, rows.getCount());

        // newest first: 4 (type 2, a pre-order promotion) ... 1 (type 0, a notice)
        View promotion = rows.getView(0, null, list);
        assertEquals("阿克苏冰糖心苹果预售", ((TextView) promotion.findViewById(R.id.tv_msg_item_name)).getText().toString());
        promotion.findViewById(R.id.ll_msg_item).performClick();
        next = shadowOf(center).getNextStartedActivity();
        assertEquals(PromotionContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("id"));

        // The last row is expected to open a web page with a non-empty url.
        rows.getView(3, null, list).findViewById(R.id.ll_msg_item).performClick();
        next = shadowOf(center).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").length() > 0);
        assertTrue(MsgCache.getMsgList().get(0).isRead() && MsgCache.getMsgList().get(3).isRead());
        // Unread must drop by one for each tapped message that was unread before. For example,
        // with 3 unread, row 0 unread and row 3 already read, the expected count is 3 - 1 - 0 = 2.
        // The check also expects row positions to match cache indexes.
        assertEquals(unread - (read0 ? 0 : 1) - (read3 ? 0 : 1), MsgCache.getUnReadNum());
    }

    @Test
    public void printEnablesBluetoothPicksPrinterAndWritesReceipt() throws Exception {
        StubServer s = TestServer.server();
        startWithPushChannel();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // Edited in the stub's data before the detail loads, so the screen and receipt carry these
        // totals. In doubles 18.1 - 0.2 is 17.900000000000002, so the later check for "17.9"
        // without "17.900" rejects unrounded or three-decimal output.
        StubServer.byId(s.db.getJSONArray("orders"), 1025).put("price_total", 18.1).put("coupon_total", 0.2);
        OrderDetailActivity detail = showDetail(s, 1025);

        // Bluetooth off: asks to enable it
        detail.findViewById(R.id.tv_header_right).performClick();
        // The confirm button of the dialog the print click opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_second).performClick();
        Intent enable = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        // Bluetooth is turned on before the result is delivered, so the app's follow-up sees an
        // enabled adapter.
        shadowOf(detail).receiveResult(enable, Activity.RESULT_OK, null);

        // no paired printer: the device list, where a found printer is picked
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListDialog.class.getName(), pick.getComponent().getClassName());
        DeviceListDialog devices = TestServer.start(DeviceListDialog.class, pick);
        devices.findViewById(R.id.button_scan).performClick();
        // A true discovery flag shows that the scan button started discovery on the adapter.
        assertTrue(adapter.isDiscovering());
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer(BluetoothDevice.BOND_NONE)));
        // Idling delivers the found broadcast to the dialog's receiver, which adds the printer as
        // the only row of the new-devices list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) devices.findViewById(R.id.new_devices);
        found.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        // The dialog's own result intent is handed back to the detail screen, just as the system
        // would on return.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(devices).getResultIntent());

        // connects over RFCOMM (SPP) and reports it
        TestServer.waitFor(() -> "蓝牙已连接Gprinter".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), ShadowPrinter.uuid);

        // print, confirm: the receipt goes to the printer as ESC/POS
        detail.findViewById(R.id.tv_header_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_second).performClick();
        // Read without waiting, so the receipt must be fully written before the confirm click
        // returns.
        byte[] bytes = ShadowPrinter.bytes();
        // The output must begin with the two-byte sequence at offset 0, and the four-byte sequence
        // must appear somewhere after the start.
        assertEquals(0, indexOf(bytes, new byte[] {0x1B, 0x40}));
        assertTrue(indexOf(bytes, new byte[] {0x1D, 0x76, 0x30, 0x00}) > 0);
        JSONObject order = StubServer.byId(s.db.getJSONArray("orders"), 1025);
        assertTrue(printed("便利小店"));
        assertTrue(printed(order.getString("number")));
        assertTrue(printed(order.getJSONArray("products").getJSONObject(0).getString("name")));
        assertTrue(printed(order.getString("address")));
        assertTrue(printed("17.9") && !printed("17.900"));

        // connected: a new order's push prints that order by itself
        String number = s.consumer.placeOrder().getString("number");
        // Polled rather than read at once, because this receipt is printed from the push path, not
        // from a click.
        TestServer.waitFor(() -> printed(number));
    }

    @Test
    public void storeSettingsBluetoothRowConnectsThePairedPrinter() throws Exception {
        TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(printer(BluetoothDevice.BOND_BONDED))));
        main.findViewById(R.id.ll_left_menu_setting).performClick();
        // Idles so the fragment transaction commits before the settings view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View store = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        store.findViewById(R.id.ll_setting_blue_teeth).performClick();
        TextView tip = (TextView) store.findViewById(R.id.bluetooth_tip);
        TestServer.waitFor(() -> "（蓝牙已连接Gprinter）".equals(tip.getText().toString()));
        assertEquals(3, YoumiyouApplication.getBluetoothService(null).getState());
    }

    // ------------------------------------------------------------ error paths

    @Test
    public void printerThatCannotBeReachedReopensTheDeviceList() throws Exception {
        StubServer s = TestServer.server();
        TestServer.startLoggedIn(MainActivity.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OrderDetailActivity detail = showDetail(s, 1025);
        detail.findViewById(R.id.tv_header_right).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListDialog.class.getName(), pick.getComponent().getClassName());

        // Set after the list was requested but before its result arrives, since the app creates
        // the socket only when the picked address comes back.
        ShadowPrinter.refuse = true;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(DeviceListDialog.EXTRA_DEVICE_ADDRESS, PRINTER));
        TestServer.waitFor(() -> "不能连接到打印机".equals(ShadowToast.getTextOfLatestToast()));
        Intent again = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListDialog.class.getName(), again.getComponent().getClassName());
        assertEquals(0, ShadowPrinter.bytes().length);
    }

    @Test
    public void withoutBluetoothPrintOnlySaysSo() throws Exception {
        StubServer s = TestServer.server();
        TestServer.startLoggedIn(MainActivity.class);
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        OrderDetailActivity detail = showDetail(s, 1025);
        detail.findViewById(R.id.tv_header_right).performClick();
        assertEquals("蓝牙不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesOtherThanNotifyAreIgnored() throws Exception {
        StubServer s = TestServer.server();
        startWithPushChannel();
        s.push(new JSONObject().put("type", "hello").put("data", new JSONObject().put("id", 1).put("type", 200)
                .put("uid", 7).put("related", 1001).put("aps", new JSONObject().put("alert", "x"))));
        int id = s.consumer.placeOrder().getInt("id");
        TestServer.waitFor(() -> shadowOf(notifications()).getNotification(id) != null);
        assertEquals(1, shadowOf(notifications()).size());
    }

    /** Bluetooth on, a headset paired before the printer, and the detail of order 1025 shown. */
    private static OrderDetailActivity detailWithHeadsetPairedFirst() throws Exception {
        StubServer s = TestServer.server();
        TestServer.startLoggedIn(MainActivity.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(headset, printer(BluetoothDevice.BOND_BONDED))));
        return showDetail(s, 1025);
    }

    @Test
    public void printFindsThePairedPrinterAfterAnotherPairedDevice() throws Exception {
        OrderDetailActivity detail = detailWithHeadsetPairedFirst();
        detail.findViewById(R.id.tv_header_right).performClick();
        TestServer.waitFor(() -> "蓝牙已连接Gprinter".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bluetoothSwitchedOnToPrintFindsThePairedPrinterAfterAnotherPairedDevice() throws Exception {
        OrderDetailActivity detail = detailWithHeadsetPairedFirst();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        detail.findViewById(R.id.tv_header_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_second).performClick();
        Intent enable = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(adapter).setEnabled(true);
        shadowOf(detail).receiveResult(enable, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> "蓝牙已连接Gprinter".equals(ShadowToast.getTextOfLatestToast()));
    }
}
