package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.activity.BusinessRecordActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.RefusedReasonActivity;
import com.tordevik.youmiyou.seller.activity.SearchResultActivity;
import com.tordevik.youmiyou.seller.fragment.MyOrderFragment;
import com.tordevik.youmiyou.seller.model.BusinessRecordModel;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order screens (issue 3): tabs, detail, deliver, reject, finish, courier, search, records. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private StubServer s;

    // ------------------------------------------------------------------ helpers

    private static MyOrderFragment orders(MainActivity main) {
        return (MyOrderFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of one tab page, or null while it is not shown. */
    private static ListView page(MainActivity main, int index) {
        Fragment f = orders(main).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + index);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_my_order);
    }

    /** The order ids a list shows (-1 for the empty row), or null before the list has rows. */
    private static List<Integer> ids(ListView list) {
        if (list == null) {
            return null;
        }
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        if (a.getCount() == 0) {
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < a.getCount(); i++) {
            ids.add(a.getItem(i) == null ? -1 : ((OrderModel) a.getItem(i)).getId());
        }
        return ids;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JSONObject order(int id) {
        return StubServer.byId(s.db.optJSONArray("orders"), id);
    }

    private static Intent detailIntent(int id) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", id).putExtra("from_flag", 0);
    }

    /** Opens the detail of an order and waits for it to be shown. */
    private OrderDetailActivity detail(int id) throws Exception {
        OrderDetailActivity d = TestServer.start(OrderDetailActivity.class, detailIntent(id));
        TestServer.waitFor(() -> shown(d, R.id.rl_content));
        return d;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last notice dialog (YmyNoticeDialog) still showing, or null. */
    private static Dialog notice() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tv_notice_second) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static MainActivity main() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TestServer.waitFor(() -> ids(page(main, 0)) != null);
        return main;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void orderTabsPageByMarkAndShowDotsAndTodaysFigures() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        ListView news = page(main, 0);
        List<Integer> first = ids(news);
        assertEquals(20, first.size());
        assertEquals(1021, (int) first.get(0));
        assertEquals(1002, (int) first.get(19));

        // pulling up loads the next page after the mark (1002)
        ((com.tordevik.youmiyou.seller.view.XListView) news).getFooterView().performClick();
        TestServer.waitFor(() -> ids(news).size() == 21);
        assertEquals(1001, (int) ids(news).get(20));

        View root = orders(main).getView();
        TestServer.waitFor(() -> root.findViewById(R.id.tv_new_red).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_canceled_red).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_received_red).getVisibility());
        TestServer.waitFor(() -> "2".equals(((TextView) root.findViewById(R.id.tv_order_num)).getText().toString()));
        assertEquals("￥69.00", ((TextView) root.findViewById(R.id.tv_turnover)).getText().toString());
        assertEquals("￥3.00", ((TextView) root.findViewById(R.id.tv_subsidy)).getText().toString());
        assertEquals("￥30.00", ((TextView) root.findViewById(R.id.tv_refused_loss)).getText().toString());

        // each tab lists its statuses
        int[][] tabs = {{R.id.ll_deliveries, 1, 1024}, {R.id.ll_delivery, 2, 1029}, {R.id.ll_received, 3, 1038},
                {R.id.ll_canceled, 4, 1039}, {R.id.ll_refused, 5, 1042}};
        for (int[] tab : tabs) {
            root.findViewById(tab[0]).performClick();
            TestServer.waitFor(() -> ids(page(main, tab[1])) != null && ids(page(main, tab[1])).get(0) == tab[2]);
        }
        assertEquals(3, ids(page(main, 5)).size());
    }

    @Test
    public void rowOpensDetailWithProductsTotalsAndButtons() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        page(main, 0).performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(1021, next.getIntExtra("order_id", 0));
        OrderDetailActivity d = TestServer.start(OrderDetailActivity.class, next);
        TestServer.waitFor(() -> shown(d, R.id.rl_content));
        JSONObject o = order(1021);
        assertEquals(o.getString("number"), text(d, R.id.tv_order_id));
        assertEquals(o.getString("address"), text(d, R.id.tv_address));
        assertEquals(o.getString("phone"), text(d, R.id.tv_phone_image));
        assertEquals(o.getString("buyer_name"), text(d, R.id.tv_order_detail_contact));
        assertEquals(o.getJSONArray("products").length() + o.getJSONArray("coupons").length(),
                ((ViewGroup) d.findViewById(R.id.ll_list)).getChildCount());
        assertEquals("￥" + String.format("%.2f", o.getDouble("price_total")), text(d, R.id.tv_price_total));
        assertEquals("不要辣，谢谢", text(d, R.id.ll_note_content));
        assertEquals("新订单", text(d, R.id.tv_order_detail_status));
        assertEquals("开始配送", text(d, R.id.tv_confirm));
        assertTrue(shown(d, R.id.ll_bottom));
        assertFalse(o.getBoolean("is_news"));

        // an order without a buyer's note, a finished one with its comment and no buttons
        OrderDetailActivity plain = detail(1020);
        assertEquals(View.GONE, plain.findViewById(R.id.ll_note).getVisibility());
        OrderDetailActivity done = detail(1031);
        assertEquals("已完成", text(done, R.id.tv_order_detail_status));
        assertEquals("送货很快，点赞", text(done, R.id.comment_content));
        assertFalse(shown(done, R.id.ll_bottom));
    }

    @Test
    public void startDeliverySendsTimeAndNoteAndShowsCountdown() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        OrderDetailActivity d = detail(1021);
        d.findViewById(R.id.tv_confirm).performClick();
        Dialog dialog = dialog();
        for (int step : new int[] {R.id.five_minutes, R.id.ten_minutes, R.id.twenty_minutes, R.id.subtract_five_minutes,
                R.id.add, R.id.subtract}) {
            click(dialog, step);
        }
        assertEquals("30", text(dialog, R.id.edt_time));

        // a note over 30 characters is refused as the dialog says
        ((EditText) dialog.findViewById(R.id.edt_message)).setText("这是一条非常非常长的配送备注，超过了三十个字的限制，所以不能提交的");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.warning_msg_hint).getVisibility());
        click(dialog, R.id.ok);
        TestServer.settle();
        assertTrue(dialog.isShowing());
        assertEquals(40, order(1021).getInt("status"));

        ((EditText) dialog.findViewById(R.id.edt_message)).setText("马上就到");
        click(dialog, R.id.ok);
        TestServer.waitFor(() -> "配送中".equals(text(d, R.id.tv_order_detail_status)));
        assertEquals(100, order(1021).getInt("status"));
        assertEquals("马上就到", order(1021).getString("dealer_note"));
        assertTrue(shown(d, R.id.pb_countdown));
        TestServer.waitFor(() -> text(d, R.id.tv_status_explain).equals("30分钟后送达"));
        assertEquals("收货完成", text(d, R.id.tv_confirm));

        // the order now sits in the delivering tab
        orders(main).getView().findViewById(R.id.ll_delivery).performClick();
        TestServer.waitFor(() -> ids(page(main, 2)) != null && ids(page(main, 2)).contains(1021));
    }

    @Test
    public void rejectWithEachReasonRefusesTheOrder() throws Exception {
        s = TestServer.server();
        main();
        OrderDetailActivity d = detail(1022);
        d.findViewById(R.id.tv_cancel).performClick();
        Intent request = shadowOf(d).getNextStartedActivity();
        RefusedReasonActivity r = TestServer.start(RefusedReasonActivity.class, request);
        r.findViewById(R.id.stock).performClick();
        ((ViewGroup) r.findViewById(R.id.stock_list)).getChildAt(2).performClick();
        r.findViewById(R.id.submit).performClick();
        TestServer.waitFor(r::isFinishing);
        assertEquals("拒单成功", ShadowToast.getTextOfLatestToast());
        JSONObject o = order(1022);
        assertEquals(20, o.getInt("status"));
        assertEquals("商品缺货", o.getString("reject_reason"));
        assertEquals("[\"6\"]", o.getJSONArray("reject_goods").toString());
        shadowOf(d).receiveResult(request, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertEquals("已拒单", text(d, R.id.tv_order_detail_status));
        assertEquals("商品缺货", text(d, R.id.refused_reason_content));
        assertFalse(shown(d, R.id.ll_bottom));

        // too far, too busy and other (with its text) on orders without the courier
        Object[][] cases = {{1001, R.id.too_far, "太远了"}, {1002, R.id.too_busy, "太忙了"}, {1003, R.id.other_reason, "买家电话打不通"}};
        for (Object[] c : cases) {
            OrderDetailActivity od = detail((Integer) c[0]);
            od.findViewById(R.id.tv_cancel).performClick();
            RefusedReasonActivity rr = TestServer.start(RefusedReasonActivity.class, shadowOf(od).getNextStartedActivity());
            rr.findViewById((Integer) c[1]).performClick();
            ((EditText) rr.findViewById(R.id.reason)).setText((String) c[2]);
            rr.findViewById(R.id.submit).performClick();
            TestServer.waitFor(rr::isFinishing);
            assertEquals(20, order((Integer) c[0]).getInt("status"));
            assertEquals(c[2], order((Integer) c[0]).getString("reject_reason"));
        }
    }

    @Test
    public void finishDirectlyOrByTheBuyersCode() throws Exception {
        s = TestServer.server();
        main();
        OrderDetailActivity d = detail(1025);
        d.findViewById(R.id.tv_confirm).performClick();
        ((ViewGroup) dialog().findViewById(R.id.groups)).getChildAt(0).performClick();
        click(notice(), R.id.tv_notice_second);
        TestServer.waitFor(() -> "已送达".equals(text(d, R.id.tv_order_detail_status)));
        assertEquals(110, order(1025).getInt("status"));
        assertEquals("已确认送达，买家确认收货或24小时后货款到帐", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(d, R.id.ll_delivery_time));

        OrderDetailActivity c = detail(1028);
        String code = order(1028).getString("receive_code");
        for (String typed : new String[] {"000000", code}) {
            c.findViewById(R.id.tv_confirm).performClick();
            ((ViewGroup) dialog().findViewById(R.id.groups)).getChildAt(1).performClick();
            Dialog codeDialog = dialog();
            ((EditText) codeDialog.findViewById(R.id.ev_check_code_value)).setText(typed);
            click(codeDialog, R.id.tv_check_code_submit);
            if (!typed.equals(code)) {
                TestServer.waitFor(() -> "收货码错误，请向买家核对".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(100, order(1028).getInt("status"));
            }
        }
        TestServer.waitFor(() -> "已完成".equals(text(c, R.id.tv_order_detail_status)));
        assertEquals(120, order(1028).getInt("status"));
        assertEquals("收货成功，货款已实时到帐", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courierTaskIsCancelledResetAndCreatedAndItsStateShown() throws Exception {
        s = TestServer.server();
        main();
        OrderDetailActivity d = detail(1026);
        assertEquals("已向达达发送配送任务，请等待达达确认", text(d, R.id.dada_title));
        assertTrue(shown(d, R.id.abnormal_task));

        // cancel the waiting task, then deliver it ourselves
        d.findViewById(R.id.abnormal_task).performClick();
        click(notice(), R.id.tv_notice_second);
        TestServer.waitFor(() -> notice() != null && "商家取消了达达配送".equals(text(notice(), R.id.tv_notice_content)));
        assertEquals(0, order(1026).getJSONObject("third_delivery").getInt("status"));
        click(notice(), R.id.tv_notice_second);
        TestServer.waitFor(() -> !order(1026).optBoolean("is_third_delivery") && shown(d, R.id.ll_bottom));
        assertFalse(order(1026).has("third_delivery"));

        // hand it to the courier again from the courier row
        d.findViewById(R.id.dada).performClick();
        click(notice(), R.id.tv_notice_second);
        TestServer.waitFor(() -> "已向达达发送配送任务，请等待达达确认".equals(text(d, R.id.dada_title)));
        assertEquals(10, order(1026).getJSONObject("third_delivery").getInt("status"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // a courier who has accepted is shown with name and phone
        OrderDetailActivity accepted = detail(1027);
        assertEquals("达达快递员赵师傅(13700000001)正在赶来取货", text(accepted, R.id.dada_title));
        assertTrue(shown(accepted, R.id.call_dada));

        // refusing an order that allows the courier offers the courier instead
        OrderDetailActivity paid = detail(1022);
        paid.findViewById(R.id.tv_cancel).performClick();
        Intent request = shadowOf(paid).getNextStartedActivity();
        RefusedReasonActivity r = TestServer.start(RefusedReasonActivity.class, request);
        r.findViewById(R.id.too_far).performClick();
        r.findViewById(R.id.submit).performClick();
        click(notice(), R.id.tv_notice_second);
        TestServer.waitFor(r::isFinishing);
        shadowOf(paid).receiveResult(request, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        TestServer.waitFor(() -> "已向达达发送配送任务，请等待达达确认".equals(text(paid, R.id.dada_title)));
        assertEquals(100, order(1022).getInt("status"));
    }

    @Test
    public void searchFindsOrdersByNumberNameOrPhone() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        orders(main).getView().findViewById(R.id.search).performClick();
        SearchResultActivity a = TestServer.start(SearchResultActivity.class, shadowOf(main).getNextStartedActivity());
        EditText box = a.findViewById(R.id.search_text);
        a.findViewById(R.id.search).performClick();
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());

        ListView list = a.findViewById(R.id.list);
        String[][] searches = {{"YM202501101025", "1025"}, {"赵敏", "1007"}, {"13910001030", "1030"}};
        for (String[] q : searches) {
            box.setText(q[0]);
            a.findViewById(R.id.search).performClick();
            TestServer.waitFor(() -> list.getAdapter().getCount() == 1
                    && ((OrderModel) list.getAdapter().getItem(0)).getId() == Integer.parseInt(q[1]));
        }
        assertTrue(shown(a, R.id.list));

        box.setText("无此订单");
        a.findViewById(R.id.search).performClick();
        TestServer.waitFor(() -> shown(a, R.id.null_data));
        assertEquals("老板，没有找到与“无此订单”有关的订单", text(a, R.id.tv_search_noting));
    }

    @Test
    public void searchTextWithASpaceReachesTheServerForOrdersAndGoods() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        orders(main).getView().findViewById(R.id.search).performClick();
        SearchResultActivity a = TestServer.start(SearchResultActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.search_text)).setText("张 三");
        a.findViewById(R.id.search).performClick();
        TestServer.waitFor(() -> shown(a, R.id.null_data));
        assertEquals("老板，没有找到与“张 三”有关的订单", text(a, R.id.tv_search_noting));

        main.toggle();
        main.findViewById(R.id.ll_left_menu_add_product).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.search_text) != null);
        ((EditText) main.findViewById(R.id.search_text)).setText("可口 可乐");
        main.findViewById(R.id.search).performClick();
        SearchResultActivity goods = TestServer.start(SearchResultActivity.class, shadowOf(main).getNextStartedActivity());
        TestServer.waitFor(() -> shown(goods, R.id.null_data));
        assertEquals("老板，没有找到与“可口 可乐”有关的商品", text(goods, R.id.tv_search_noting));
        assertTrue(s.log.contains("GET api/dealer/order-search/") && s.log.contains("GET api/dealer/goods/search-by-name/"));
    }

    @Test
    public void todaysFiguresOpenBusinessRecordsAndRefusedLoss() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        View root = orders(main).getView();
        root.findViewById(R.id.ll_order_num).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", 0));
        BusinessRecordActivity records = TestServer.start(BusinessRecordActivity.class, next);
        ListView list = records.findViewById(R.id.lv_business_record);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 2);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(5, rows.getCount());
        BusinessRecordModel today = (BusinessRecordModel) rows.getItem(0);
        assertEquals("2", today.getCount());
        assertEquals(69.0, today.getAmount(), 0.001);
        View row = rows.getView(0, null, list);
        assertEquals("￥69.00", ((TextView) row.findViewById(R.id.tv_record_turnover)).getText().toString());
        assertEquals(16, shadowOf(records).getResultCode());

        root.findViewById(R.id.ll_refused_loss).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type", 0));
        BusinessRecordActivity loss = TestServer.start(BusinessRecordActivity.class, next);
        ListView lossList = loss.findViewById(R.id.lv_business_record);
        TestServer.waitFor(() -> lossList.getAdapter().getCount() > 2);
        ListAdapter lossRows = ((HeaderViewListAdapter) lossList.getAdapter()).getWrappedAdapter();
        assertEquals(3, lossRows.getCount());
        View first = lossRows.getView(0, null, lossList);
        assertEquals("￥30.00", ((TextView) first.findViewById(R.id.tv_loss_total)).getText().toString());
        assertEquals("￥30.00", ((TextView) first.findViewById(R.id.tv_loss_busy)).getText().toString());
        assertEquals(16, shadowOf(loss).getResultCode());
    }

    // ------------------------------------------------------------------ rules and errors

    @Test
    public void emptyTabShowsEmptyRowAndAMissingOrderKeepsTheDetailHidden() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        JSONArray kept = new JSONArray();
        JSONArray all = s.db.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            int status = all.getJSONObject(i).getInt("status");
            if (status != 40 && status != 60) {
                kept.put(all.getJSONObject(i));
            }
        }
        s.db.put("orders", kept);
        View root = orders(main).getView();
        root.findViewById(R.id.ll_deliveries).performClick();
        root.findViewById(R.id.ll_new).performClick();
        TestServer.waitFor(() -> ids(page(main, 0)) != null && ids(page(main, 0)).get(0) == -1);
        assertEquals(-1, (int) ids(page(main, 0)).get(0));
        assertEquals(1, ids(page(main, 0)).size());
        page(main, 0).performItemClick(null, 1, 1);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        OrderDetailActivity d = TestServer.start(OrderDetailActivity.class, detailIntent(9999));
        TestServer.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void refusingNeedsAMissingProductOrAReasonText() throws Exception {
        s = TestServer.server();
        main();
        OrderDetailActivity d = detail(1021);
        d.findViewById(R.id.tv_cancel).performClick();
        RefusedReasonActivity r = TestServer.start(RefusedReasonActivity.class, shadowOf(d).getNextStartedActivity());
        r.findViewById(R.id.stock).performClick();
        r.findViewById(R.id.submit).performClick();
        assertEquals("请选择缺货商品", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.other_reason).performClick();
        ((EditText) r.findViewById(R.id.reason)).setText("   ");
        r.findViewById(R.id.submit).performClick();
        assertEquals("原因不能为空", ShadowToast.getTextOfLatestToast());
        TestServer.settle();
        assertFalse(r.isFinishing());
        assertEquals(40, order(1021).getInt("status"));
    }

    @Test
    public void failedOrderRequestsEndTheWaitAndSayTheRequestFailed() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        s.failing.add("api/dealer/deliver-order/");
        s.failing.add("api/dealer/served-order/");
        OrderDetailActivity d = detail(1021);
        d.findViewById(R.id.tv_confirm).performClick();
        click(dialog(), R.id.twenty_minutes);
        click(dialog(), R.id.ok);
        TestServer.failed();
        assertEquals("新订单", text(d, R.id.tv_order_detail_status));
        assertEquals(40, order(1021).getInt("status"));

        OrderDetailActivity c = detail(1025);
        c.findViewById(R.id.tv_confirm).performClick();
        ((ViewGroup) dialog().findViewById(R.id.groups)).getChildAt(0).performClick();
        click(notice(), R.id.tv_notice_second);
        TestServer.failed();
        assertEquals(100, order(1025).getInt("status"));

        // a refusal that fails leaves the reason screen open
        s.failing.add("api/dealer/reject-order/");
        OrderDetailActivity rd = detail(1022);
        rd.findViewById(R.id.tv_cancel).performClick();
        RefusedReasonActivity r = TestServer.start(RefusedReasonActivity.class, shadowOf(rd).getNextStartedActivity());
        r.findViewById(R.id.stock).performClick();
        ((ViewGroup) r.findViewById(R.id.stock_list)).getChildAt(2).performClick();
        r.findViewById(R.id.submit).performClick();
        TestServer.failed();
        assertFalse(r.isFinishing());

        // the tab dots reload with the list
        s.failing.add("api/dealer/unread-stats/");
        orders(main).getView().findViewById(R.id.ll_deliveries).performClick();
        TestServer.waitFor(() -> "请求失败.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedOrderListsDetailAndSearchEndTheWait() throws Exception {
        s = TestServer.server();
        MainActivity main = main();
        for (String path : new String[] {"list-order/", "get-order/", "order-stats/", "order-search/"}) {
            s.failing.add("api/dealer/" + path);
        }
        View root = orders(main).getView();
        root.findViewById(R.id.ll_deliveries).performClick();
        TestServer.failed();
        assertEquals(java.util.Arrays.asList(-1), ids(page(main, 1)));
        TestServer.pull(page(main, 1));
        TestServer.failed();
        assertFalse(TestServer.refreshing(page(main, 1)));
        TestServer.start(OrderDetailActivity.class, detailIntent(1021));
        TestServer.failed();
        root.findViewById(R.id.ll_order_num).performClick();
        TestServer.start(BusinessRecordActivity.class, shadowOf(main).getNextStartedActivity());
        TestServer.failed();
        root.findViewById(R.id.search).performClick();
        SearchResultActivity a = TestServer.start(SearchResultActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.search_text)).setText("赵敏");
        a.findViewById(R.id.search).performClick();
        TestServer.failed();
    }
}
