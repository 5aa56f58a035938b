/*
 * Robolectric tests that drive the seller app's account, top-up, withdrawal and bill-term screens
 * through clicks and touch events. They check both what the screens show and what the StubServer
 * recorded in its db JSON and request log. Most tests start with TestServer.server() and
 * TestServer.startLoggedIn, then open a screen with the helpers here and poll with
 * TestServer.waitFor until the asynchronous loads land. The helpers chain together: page and rows
 * read one ViewPager page's list, tapRow clicks a data row, and startNext checks and starts the
 * activity that click asked for. Failure cases add API paths to s.failing before the action and
 * then call TestServer.failed.
 */
package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.activity.BillListActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.RewardPunishmentRecordActivity;
import com.tordevik.youmiyou.seller.activity.TopUpActivity;
import com.tordevik.youmiyou.seller.activity.TopUpResultActivity;
import com.tordevik.youmiyou.seller.activity.WithDrawDepositActivity;
import com.tordevik.youmiyou.seller.activity.WithDrawDepositResultActivity;
import com.tordevik.youmiyou.seller.adapter.MyAccountFagmentAdapter;
import com.tordevik.youmiyou.seller.fragment.MyAccountFragment;
import com.tordevik.youmiyou.seller.fragment.TermListFragment;
import com.tordevik.youmiyou.seller.stub.StubServer;
import com.tordevik.youmiyou.seller.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My account, balance records, top-up, withdrawals and bills by term (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /** The left menu's account entry, once the balance is shown. */
    private static MyAccountFragment openAccount(MainActivity main) throws Exception {
        // Replaces the content frame with the account fragment; the balance text arrives later
        // from the account request.
        main.findViewById(R.id.to_myaccount).performClick();
        // The three-part condition goes in order because each step can be missing: the fragment
        // may not be attached yet, its view may be null, and the balance TextView stays empty
        // until the data loads.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MyAccountFragment && ((MyAccountFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getView() != null && ((TextView) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.balance)).length() > 0);
        // By this point the wait above has confirmed the content frame holds a MyAccountFragment,
        // so the cast cannot fail.
        return (MyAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the account's page i (0 records, 1 recharges and withdrawals, 2 bills, 3 terms). */
    private static XListView page(MyAccountFragment account, int i) {
        // Each page is a fragment handed out by the pager's adapter, and the index picks the tab.
        ViewPager pager = (ViewPager) account.getView().findViewById(R.id.viewpager);
        // A page that has not built its view yet returns null here, which happens while the pager
        // has not created that page.
        View view = ((MyAccountFagmentAdapter) pager.getAdapter()).getItem(i).getView();
        // Returning null instead of throwing lets wait conditions poll until the page exists.
        return view == null ? null : (XListView) view.findViewById(R.id.list);
    }

    private static int rows(ListView list) {
        // Counts only the wrapped adapter's data rows, leaving out the header and footer that
        // HeaderViewListAdapter adds; -1 for a missing list keeps count checks such as == 7 false
        // until the page is built.
        return list == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps data row i of the list (the list's header row comes first). */
    private static void tapRow(ListView list, int i) {
        // For example, with one header view, data row 0 is adapter position 1.
        int position = i + list.getHeaderViewsCount();
        // Passing a null view works because only the position and id reach the list's item-click
        // listener.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Opens the newest row of the recharges and withdrawals page: the recharge waiting for payment. */
    private static TopUpResultActivity waitingRecharge(MainActivity main, MyAccountFragment account) throws Exception {
        // The cash_value tab loads page 1, and 7 is the row count of that page expected in these
        // tests.
        main.findViewById(R.id.cash_value).performClick();
        TestServer.waitFor(() -> rows(page(account, 1)) == 7);
        tapRow(page(account, 1), 0);
        // The tapped row is expected to start TopUpResultActivity; startNext fails the test if
        // another activity is started.
        return startNext(main, TopUpResultActivity.class);
    }

    private static Intent nextStarted(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call yields
        // the next started activity and the condition is re-polled until one appears.
        TestServer.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
        Intent next = nextStarted(from);
        // Checks the target class before starting it, so a click that opened the wrong screen
        // fails here and not with a cast error.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // TestServer.start receives the same intent, so the new activity sees the extras the click
        // put on it.
        return TestServer.start(expected, next);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int served(StubServer s, String request) {
        // Counts log entries that begin with the given method and path, so repeated requests to
        // one endpoint are all counted.
        int n = 0;
        // Iterates while holding the log's own monitor, so writers that lock the same object
        // cannot change it mid-loop.
        synchronized (s.log) {
            for (String line : s.log) {
                if (line.startsWith(request)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static JSONObject last(StubServer s, String key) throws Exception {
        // Reads the list straight from the StubServer's db, so this is what the server stored, not
        // what a screen shows.
        JSONArray list = s.db.getJSONArray(key);
        // The newest entry is taken to be the last one; an empty list makes getJSONObject(-1)
        // throw JSONException.
        return list.getJSONObject(list.length() - 1);
    }

    @Test
    public void myAccountShowsTheBalanceAndItsFourListsOpenTheirDetails() throws Exception {
        // The labels check the fields the account screen fills in from its data: the balance, this
        // month's reward and penalty with their signs, and the amount still to be confirmed.
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        MyAccountFragment account = openAccount(main);
        View screen = account.getView();
        assertEquals("356.50", ((TextView) screen.findViewById(R.id.balance)).getText().toString());
        assertEquals("+30.00元", text(main, R.id.this_month_reward));
        assertEquals("-10.00元", text(main, R.id.this_month_punishment));
        assertEquals("42.00元", text(main, R.id.to_be_confirmed));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_to_be_confirmed).getVisibility());

        // Page 0 is the balance records list, expected to hold 10 rows on its first load.
        TestServer.waitFor(() -> rows(page(account, 0)) == 10);
        tapRow(page(account, 0), 0);
        Intent order = nextStarted(main);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // Row 0 of the records opens order 1016, with from_flag 2 marking where the order detail
        // was opened from.
        assertEquals(1016, order.getIntExtra("order_id", 0));
        assertEquals(2, order.getIntExtra("from_flag", 0));

        // The three arrays line up by index: tab i selects pager page i + 1, which should hold
        // counts[i] rows, and its first row should open details[i].
        int[] tabs = {R.id.cash_value, R.id.order_history, R.id.punishment_record};
        int[] counts = {7, 7, 2};
        Class<?>[] details = {TopUpResultActivity.class, BillListActivity.class, RewardPunishmentRecordActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Copied into final locals because the lambda below cannot capture the changing loop
            // variable.
            final int pageNo = i + 1, count = counts[i];
            TestServer.waitFor(() -> rows(page(account, pageNo)) == count);
            tapRow(page(account, pageNo), 0);
            Intent detail = nextStarted(main);
            assertEquals(details[i].getName(), detail.getComponent().getClassName());
        }
    }

    @Test
    public void balanceRecordsPageByMarkAndAReloadReplacesThem() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        MyAccountFragment account = openAccount(main);
        TestServer.waitFor(() -> rows(page(account, 0)) == 10);
        // Clicking the footer requests the next page; 10 rows growing to 17 means the 7 new rows
        // were appended to the first 10.
        page(account, 0).getFooterView().performClick();
        TestServer.waitFor(() -> rows(page(account, 0)) == 17);
        assertTrue(s.log.contains("GET api/dealer/balance/records/"));
        // A second footer click is expected to find no more records, and the footer then shows its
        // end-of-list text.
        page(account, 0).getFooterView().performClick();
        assertEquals("没有更多了", ((TextView) page(account, 0).getFooterView()).getText().toString());

        // Opening the cash_value tab and then clicking all reloads the records, which makes three
        // record requests: the first page, the second page and this reload.
        main.findViewById(R.id.cash_value).performClick();
        main.findViewById(R.id.all).performClick();
        TestServer.waitFor(() -> served(s, "GET api/dealer/balance/records/") == 3);
        TestServer.settle();
        // 10 rows again, not 27, shows the reload replaced the earlier rows instead of adding to
        // them.
        assertEquals(10, rows(page(account, 0)));
    }

    @Test
    public void alipayTopUpCreatesARechargeThatStaysWaitingWhenUnpaid() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openAccount(main);
        main.findViewById(R.id.pay).performClick();
        TopUpActivity topUp = startNext(main, TopUpActivity.class);
        ((EditText) topUp.findViewById(R.id.top_up_money)).setText("100");
        topUp.findViewById(R.id.pay).performClick();
        TopUpResultActivity result = startNext(topUp, TopUpResultActivity.class);
        // The payment toast fails under Robolectric, but the recharge was already created and its
        // result screen started.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JSONObject recharge = last(s, "recharges");
        assertEquals(100.0, recharge.getDouble("amount"), 0);
        // pay_by "1" marks Alipay and status "10" marks a recharge still waiting; the WeChat test
        // expects pay_by "2" with the same status.
        assertEquals("1", recharge.getString("pay_by"));
        assertEquals("10", recharge.getString("status"));
        // The result screen is opened with the new recharge's id as a string extra.
        assertEquals(String.valueOf(recharge.getInt("id")), result.getIntent().getStringExtra("id"));

        TestServer.waitFor(() -> text(result, R.id.status).equals("等待支付"));
        // The amount shows as "+100.0元", with one decimal, while the account screen shows balances
        // with two, as in "356.50".
        assertEquals("+100.0元", text(result, R.id.money));
        // The bottom bar holds the pay-again and cancel buttons, so it stays visible while the
        // recharge waits.
        assertEquals(View.VISIBLE, result.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void weChatTopUpCreatesARechargeAndSaysWeChatIsMissing() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openAccount(main);
        main.findViewById(R.id.pay).performClick();
        TopUpActivity topUp = startNext(main, TopUpActivity.class);
        // Selects WeChat before entering the amount; the recharge is still created on the server
        // before the check for WeChat fails.
        topUp.findViewById(R.id.wechat_pay).performClick();
        ((EditText) topUp.findViewById(R.id.top_up_money)).setText("30");
        topUp.findViewById(R.id.pay).performClick();
        TestServer.waitFor(() -> "您没有安装微信，不能使用微信支付！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject recharge = last(s, "recharges");
        assertEquals("2", recharge.getString("pay_by"));
        assertEquals("10", recharge.getString("status"));
        // No activity is started because the WeChat check stops the flow after the recharge is
        // created.
        assertNull(shadowOf(topUp).getNextStartedActivity());
    }

    @Test
    public void waitingRechargeIsPaidAgainThenCancelled() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TopUpResultActivity result = waitingRecharge(main, openAccount(main));
        // The newest recharges row is the recharge with id 4, which is index 3 of the db's
        // recharges array.
        assertEquals("4", result.getIntent().getStringExtra("id"));
        TestServer.waitFor(() -> text(result, R.id.status).equals("等待支付"));

        // Paying again goes through the same payment path as a new top-up, so under Robolectric it
        // ends with the same failure toast.
        result.findViewById(R.id.agree_and_continue).performClick();
        TestServer.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        result.findViewById(R.id.cancel_pay).performClick();
        TestServer.waitFor(() -> text(result, R.id.status).equals("充值已取消"));
        // Cancelling moves the stored status from "10" to "20", and the bottom bar is hidden once
        // the status reads cancelled.
        assertEquals("20", s.db.getJSONArray("recharges").getJSONObject(3).getString("status"));
        assertEquals(View.GONE, result.findViewById(R.id.bottom).getVisibility());
        // The balance stays at 356.5 because an unpaid recharge never added money.
        assertEquals(356.5, s.db.getJSONObject("account").getDouble("balance"), 0);
    }

    @Test
    public void withdrawalTakesTheAmountOffTheBalanceAndShowsItsDetail() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        MyAccountFragment account = openAccount(main);
        // Waiting for page 1 first makes sure the account data has loaded before the withdrawal
        // screen opens.
        TestServer.waitFor(() -> rows(page(account, 1)) == 7);
        main.findViewById(R.id.withdraw_deposit).performClick();
        WithDrawDepositActivity withdraw = startNext(main, WithDrawDepositActivity.class);
        // The card number and description are filled in asynchronously, so the amount is not
        // entered until they appear.
        TestServer.waitFor(() -> text(withdraw, R.id.card_card).equals("6222020200112233445"));
        assertTrue(text(withdraw, R.id.desc).contains("3个工作日内"));
        ((EditText) withdraw.findViewById(R.id.withdraw_deposit_money)).setText("50");
        withdraw.findViewById(R.id.withdraw).performClick();
        WithDrawDepositResultActivity result = startNext(withdraw, WithDrawDepositResultActivity.class);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Result code 1 is what the withdrawal screen reports back after a successful request.
        assertEquals(1, shadowOf(withdraw).getResultCode());
        // For example, 356.5 minus the 50 withdrawn gives the 306.5 now stored on the server.
        assertEquals(306.5, s.db.getJSONObject("account").getDouble("balance"), 0);
        assertEquals(50.0, last(s, "withdrawals").getDouble("amount"), 0);

        TestServer.waitFor(() -> text(result, R.id.status).equals("未转账"));
        // The detail shows "50.0元" with no sign, unlike the "+" on a recharge.
        assertEquals("50.0元", text(result, R.id.money));
    }

    @Test
    public void amountRulesOfTopUpAndWithdrawal() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        openAccount(main);
        main.findViewById(R.id.pay).performClick();
        TopUpActivity topUp = startNext(main, TopUpActivity.class);
        topUp.findViewById(R.id.pay).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.withdraw_deposit).performClick();
        WithDrawDepositActivity withdraw = startNext(main, WithDrawDepositActivity.class);
        TestServer.waitFor(() -> text(withdraw, R.id.card_card).length() > 0);
        EditText amount = (EditText) withdraw.findViewById(R.id.withdraw_deposit_money);
        // The arrays pair by index: empty input, 1000 above the 356.5 balance, zero, and a lone
        // "." that is parsed as no amount each give their own toast.
        String[] amounts = {"", "1000", "0", "."};
        String[] toasts = {"提现金额不能为空", "提现金额不能超过剩余余额", "提现金额必须大于零", "提现金额必须大于零"};
        for (int i = 0; i < amounts.length; i++) {
            amount.setText(amounts[i]);
            withdraw.findViewById(R.id.withdraw).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The balance fell elsewhere after the screen loaded: the stand-in refuses.
        s.db.getJSONObject("account").put("balance", 10.0);
        // 50 passes the device check against the 356.5 loaded earlier, so the request reaches the
        // server, which compares it with the 10.0 now stored and refuses it.
        amount.setText("50");
        withdraw.findViewById(R.id.withdraw).performClick();
        TestServer.waitFor(() -> "提现金额不能超过余额".equals(ShadowToast.getTextOfLatestToast()));
        // Zero recharge-create requests confirm the empty top-up amount earlier was stopped on the
        // device.
        assertEquals(0, served(s, "POST api/dealer/recharge/create/"));
        assertEquals(3, s.db.getJSONArray("withdrawals").length());
        // The refused withdrawal left the stored balance at 10.0 and the withdrawals array at 3
        // entries.
        assertEquals(10.0, s.db.getJSONObject("account").getDouble("balance"), 0);
    }

    @Test
    public void billsByTermShowEveryPageAndABillOpensItsOrder() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        // Sets bill 11's amount to zero so that a zero amount is later expected to render as
        // "0.0元".
        StubServer.byId(s.db.getJSONArray("bills"), 11).put("amount", 0.0);
        main.findViewById(R.id.ll_left_menu_order_bill).performClick();
        // Waits until the bill menu has put a TermListFragment in the content frame and its list
        // shows the first page of 5 terms.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof TermListFragment && main.findViewById(R.id.lv_order_bill_list) != null
                && rows((ListView) main.findViewById(R.id.lv_order_bill_list)) == 5);
        XListView terms = (XListView) main.findViewById(R.id.lv_order_bill_list);
        // The footer loads the second page, 5 + 2 = 7 terms, and then shows the end-of-list text.
        terms.getFooterView().performClick();
        TestServer.waitFor(() -> rows(terms) == 7);
        assertEquals("没有更多了", ((TextView) terms.getFooterView()).getText().toString());
        // pulled down, the list loads its first page again
        long t = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 300 make a 290-pixel downward drag on the list, the pull
        // gesture that reloads it.
        terms.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        terms.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        // and touched while that page loads
        terms.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // A tap at y 400 while the reload runs; the list must still end with the 5 rows of a first
        // page.
        terms.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
        TestServer.waitFor(() -> rows(terms) == 5);
        tapRow(terms, 0);
        BillListActivity bills = startNext(main, BillListActivity.class);
        // The first term row passes its term "7" to the bills screen as a string extra.
        assertEquals("7", bills.getIntent().getStringExtra("term"));

        XListView list = (XListView) bills.findViewById(R.id.lv_order_bills_list);
        // Bills page the same way as terms: 5 on the first load, then 7 after one footer click.
        TestServer.waitFor(() -> rows(list) == 5);
        list.getFooterView().performClick();
        TestServer.waitFor(() -> rows(list) == 7);
        assertEquals("没有更多了", ((TextView) list.getFooterView()).getText().toString());
        // getView takes adapter positions, so header rows are added to the data row index.
        View refunded = list.getAdapter().getView(6 + list.getHeaderViewsCount(), null, list);
        // Data row 6 shows a negative amount as "-4.0元", with the minus sign in front.
        assertEquals("-4.0元", ((TextView) refunded.findViewById(R.id.price)).getText().toString());
        View zero = list.getAdapter().getView(5 + list.getHeaderViewsCount(), null, list);
        assertEquals("0.0元", ((TextView) zero.findViewById(R.id.price)).getText().toString());
        // Tapping that bill opens order 1010 with the same from_flag 2 used from the records page.
        tapRow(list, 6);
        Intent order = nextStarted(bills);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1010, order.getIntExtra("order_id", 0));
        assertEquals(2, order.getIntExtra("from_flag", 0));
    }

    @Test
    public void failedMoneyRequestsEndTheWaitAndSayTheRequestFailed() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        MyAccountFragment account = openAccount(main);
        main.findViewById(R.id.cash_value).performClick();
        TestServer.waitFor(() -> rows(page(account, 1)) == 7);
        for (String path : new String[] {"recharge/create/", "recharge/cancel/", "withdrawals/create/",
                "withdrawals/detail/"}) {
            // Each of these paths now fails on the StubServer, so every later money action hits a
            // failed request.
            s.failing.add("api/dealer/" + path);
        }
        tapRow(page(account, 1), 0);
        TopUpResultActivity recharge = startNext(main, TopUpResultActivity.class);
        TestServer.waitFor(() -> text(recharge, R.id.status).equals("等待支付"));
        recharge.findViewById(R.id.cancel_pay).performClick();
        // TestServer.failed is called after each failing action, before the next one starts.
        TestServer.failed();
        // The failed cancel left the fourth recharge's status at "10", still waiting.
        assertEquals("10", s.db.getJSONArray("recharges").getJSONObject(3).getString("status"));
        // Row 1 of page 1 is expected to open a WithDrawDepositResultActivity, whose detail
        // request then fails.
        tapRow(page(account, 1), 1); // the latest withdrawal
        startNext(main, WithDrawDepositResultActivity.class);
        TestServer.failed();

        main.findViewById(R.id.pay).performClick();
        TopUpActivity topUp = startNext(main, TopUpActivity.class);
        ((EditText) topUp.findViewById(R.id.top_up_money)).setText("100");
        topUp.findViewById(R.id.pay).performClick();
        TestServer.failed();
        // With recharge creation failing, the top-up screen starts no result screen.
        assertNull(shadowOf(topUp).getNextStartedActivity());
        main.findViewById(R.id.withdraw_deposit).performClick();
        WithDrawDepositActivity withdraw = startNext(main, WithDrawDepositActivity.class);
        TestServer.waitFor(() -> text(withdraw, R.id.card_card).length() > 0);
        ((EditText) withdraw.findViewById(R.id.withdraw_deposit_money)).setText("50");
        withdraw.findViewById(R.id.withdraw).performClick();
        TestServer.failed();
        assertNull(shadowOf(withdraw).getNextStartedActivity());
        // Neither failed withdrawal nor failed top-up changed the stored balance of 356.5.
        assertEquals(356.5, s.db.getJSONObject("account").getDouble("balance"), 0);
    }

    @Test
    public void billsRefreshThatFailsLeavesNoBillOnTheList() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        main.findViewById(R.id.ll_left_menu_order_bill).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.lv_order_bill_list) != null
                && rows((ListView) main.findViewById(R.id.lv_order_bill_list)) == 5);
        tapRow((ListView) main.findViewById(R.id.lv_order_bill_list), 0);
        BillListActivity bills = startNext(main, BillListActivity.class);
        XListView list = (XListView) bills.findViewById(R.id.lv_order_bills_list);
        TestServer.waitFor(() -> rows(list) == 5);
        // Only the refresh request fails; the first load of 5 bills has already landed.
        s.failing.add("api/dealer/bill/term-bills/");
        long t = SystemClock.uptimeMillis();
        // The same 290-pixel downward drag as in the terms test, this time on the bills list.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        // Two term-bills requests are the first load and the failed refresh; settle then lets the
        // failure be handled before the count.
        TestServer.waitFor(() -> served(s, "GET api/dealer/bill/term-bills/") == 2);
        TestServer.settle();
        // Counts child views of the list itself, not adapter rows, to see what is actually laid
        // out after the failed refresh.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void cancellingARechargePaidMeanwhileClosesTheProgress() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TopUpResultActivity result = waitingRecharge(main, openAccount(main));
        TestServer.waitFor(() -> text(result, R.id.status).equals("等待支付"));
        // The server marks the recharge "30" after the screen has shown it as waiting, so the
        // screen still offers a cancel the server will refuse.
        s.db.getJSONArray("recharges").getJSONObject(3).put("status", "30");
        result.findViewById(R.id.cancel_pay).performClick();
        TestServer.waitFor(() -> "该充值单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must still close the progress dialog that the cancel opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingMyAccountBeforeItsBalanceArrivesKeepsTheNextScreen() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TestServer.settle();
        // Clearing the log after settle means the account-info wait below only sees the request
        // made by this test's account click.
        s.log.clear();
        main.findViewById(R.id.to_myaccount).performClick();
        // executePendingTransactions applies each fragment change at once, so the bill menu
        // replaces the account fragment before its balance request returns.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.ll_left_menu_order_bill).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/account-info/"));
        TestServer.settle();
        // After the late account-info reply, the content frame must still show the term list, not
        // the account screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TermListFragment);
    }

    @Test
    public void failedMoneyListsAndDetailsEndTheWaitAndSayTheRequestFailed() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        s.failing.add("api/dealer/balance/records/");
        MyAccountFragment account = openAccount(main);
        // With records failing, page 0 shows a single empty row, while page 1 still loads its 7
        // rows.
        TestServer.waitFor(() -> rows(page(account, 0)) == 1 && rows(page(account, 1)) == 7); // records: the empty row
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        // Clears earlier toasts so each TestServer.failed check below starts without toasts left
        // over from the records failure.
        ShadowToast.reset();
        main.findViewById(R.id.order_history).performClick();
        TestServer.waitFor(() -> rows(page(account, 2)) == 7);
        // These failures cover the bill list from a term, the recharge detail, the account info
        // and the term list.
        for (String path : new String[] {"bill/term-bills/", "recharge/detail/", "account-info/", "bill/terms/"}) {
            s.failing.add("api/dealer/" + path);
        }
        tapRow(page(account, 2), 0);
        startNext(main, BillListActivity.class);
        TestServer.failed();
        // the bills tab reloaded while its request fails: its empty row opens the bills without a term
        s.failing.add("api/dealer/balance/bill-list/");
        // Pulling page 2 reloads it while bill-list fails, leaving only its empty row.
        TestServer.pull(page(account, 2));
        TestServer.failed();
        tapRow(page(account, 2), 0);
        // That empty row still opens the bills screen, but with no term extra.
        assertNull(startNext(main, BillListActivity.class).getIntent().getStringExtra("term"));
        tapRow(page(account, 1), 0);
        startNext(main, TopUpResultActivity.class);
        TestServer.failed();
        // Account-info now fails, so the withdrawal screen cannot load its card and reports the
        // failure.
        main.findViewById(R.id.withdraw_deposit).performClick();
        startNext(main, WithDrawDepositActivity.class);
        TestServer.failed();
        main.findViewById(R.id.ll_left_menu_order_bill).performClick();
        TestServer.failed();
        TestServer.waitFor(() -> main.findViewById(R.id.lv_order_bill_list) != null);
        // The pull reload of the term list fails like its first load did.
        TestServer.pull((ListView) main.findViewById(R.id.lv_order_bill_list));
        TestServer.failed();
        // After the failure the term list must no longer be in its refreshing state.
        assertFalse(TestServer.refreshing((ListView) main.findViewById(R.id.lv_order_bill_list)));
    }
}
