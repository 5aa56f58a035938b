/*
 * Robolectric tests that drive the seller app's promotion list, event detail, pre-order user
 * screens and a term's reward and punishment record against a StubServer. Each test seeds or edits
 * `s.db`, reads `s.log` and adds paths to `s.failing`. It starts a logged-in MainActivity and
 * reaches screens through helpers (openPromotions, openEvent, termIntent, pushed) that click real
 * views and poll with TestServer.waitFor. Started activities are read from the Robolectric
 * shadow's intent queue, and `getNextStartedActivity` pops one intent per call, so reads must
 * follow clicks in order. Pager pages are found by FragmentPagerAdapter's fragment tag. List rows
 * come from row(), which falls back to the adapter when a row is not laid out.
 */
package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.OrderDetailActivity;
import com.tordevik.youmiyou.seller.activity.OrderListActivity;
import com.tordevik.youmiyou.seller.activity.PromotionContentActivity;
import com.tordevik.youmiyou.seller.activity.PromotionPreUserActivity;
import com.tordevik.youmiyou.seller.activity.RewardPunishmentRecordActivity;
import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.activity.WebViewActivity;
import com.tordevik.youmiyou.seller.fragment.MyAccountFragment;
import com.tordevik.youmiyou.seller.fragment.PromotionFragment;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.stub.StubServer;
import com.tordevik.youmiyou.seller.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Promotions, pre-orders, rewards and punishments (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    // ---- promotions list ----

    @Test
    public void promotionsListShowsEventsAndOpensThem() throws Exception {
        // Each test makes its StubServer before starting any activity. Its db, log and failing set
        // are what the later assertions inspect, and `s.baseUrl()` builds the expected web URLs.
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        ListView list = openPromotions(main, s);
        // Positions start at 1 because position 0 is the list header. The titles come from the
        // stub's events data.
        assertEquals("阿克苏冰糖心苹果预售", title(list, 1));
        assertEquals("平台服务升级公告", title(list, 4));

        // List position is not the event id. Row 4 opens WebViewActivity at
        // `event/page/event/?id=1`, while row 1 below opens PromotionContentActivity with id "4",
        // passed as a string extra.
        click(list, 4);
        // Each getNextStartedActivity pops one intent, so reading it right after each click pairs
        // the click with the screen it started.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(s.baseUrl() + "event/page/event/?id=1", web.getStringExtra("url"));
        assertEquals("消息通知", web.getStringExtra("title"));

        click(list, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("id"));
    }

    @Test
    public void emptyPromotionsListShowsItsEmptyRow() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        // The events are emptied before openPromotions, so the pull-to-refresh inside it loads no
        // events.
        s.db.put("events", new JSONArray());
        ListView list = openPromotions(main, s);
        // With no events the adapter still reports three entries. Position 1 holds no item and its
        // view lacks the title view that event rows have, so it is the empty placeholder row.
        assertEquals(3, list.getAdapter().getCount());
        assertNull(list.getAdapter().getItem(1));
        assertNull(row(list, 1).findViewById(R.id.tv_msg_item_name));
    }

    // ---- event detail, joining, pre-order users ----

    @Test
    public void eventDetailShowsTheEventAndApplyJoinsIt() throws Exception {
        StubServer s = TestServer.server();
        // Row 2 opens the event whose stub id is 3; the later checks on `event(s, 3)` rely on this
        // pairing.
        PromotionContentActivity screen = openEvent(TestServer.startLoggedIn(MainActivity.class), s, 2);
        View page = page(screen, 0);
        // The top bar is gone for this event but visible for the row 1 event in the pre-order
        // test, which uses it to reach the pre-order users.
        assertEquals(View.GONE, screen.findViewById(R.id.top).getVisibility());
        assertEquals("阳澄湖大闸蟹 4两 8只装", text(page, R.id.name));
        // Prices are shown with one decimal place and a 元 suffix, e.g. 268.0元 old and 198.0元 new.
        assertEquals("268.0元", text(page, R.id.old_price));
        assertEquals("198.0元", text(page, R.id.new_price));
        Gallery gallery = (Gallery) page.findViewById(R.id.gal);
        assertEquals(3, gallery.getAdapter().getCount());
        // a small, mostly vertical move is left to the pictures
        long t = SystemClock.uptimeMillis();
        // The DOWN at (300,100) followed 20 ms later by a MOVE to (302,106) is a 2 px sideways and
        // 6 px vertical move. The gallery must return false, so it does not take the touch.
        gallery.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        assertFalse(gallery.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 302, 106, 0)));
        // The content group holds the event's detail rows. The first row is the event-time label,
        // and there are five rows in all.
        ViewGroup details = (ViewGroup) page.findViewById(R.id.content);
        assertEquals("活动时间", ((TextView) details.getChildAt(0)).getText().toString());
        assertEquals(5, details.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());

        // Joining completes asynchronously, so the test polls until the hint shows rather than
        // asserting right after the click.
        page.findViewById(R.id.apply_for).performClick();
        TestServer.waitFor(() -> page.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.bottom).getVisibility());
        // A successful join sets `attend` to 1 on event 3 in the stub db, and the join button bar
        // hides.
        assertEquals(1, event(s, 3).getInt("attend"));
        // The latest dialog is the notice shown after the join; its content text confirms the
        // application was submitted.
        TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_content);
        assertTrue(notice.getText().toString().contains("申请已提交"));
    }

    @Test
    public void preOrderUsersAreToldWhenTheGoodsArrive() throws Exception {
        StubServer s = TestServer.server();
        // Row 1 opens the event with id 4, which has the top bar and its pre-order users tab.
        PromotionContentActivity screen = openEvent(TestServer.startLoggedIn(MainActivity.class), s, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top).getVisibility());
        screen.findViewById(R.id.pre_user).performClick();
        // Tapping pre_user moves the ViewPager to page 1, where the pre-order users list lives.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        View page = page(screen, 1);
        XListView users = (XListView) page.findViewById(R.id.list);
        // Five entries with a real item at position 1 means the loaded users have replaced the
        // empty placeholder that would sit at that position.
        TestServer.waitFor(() -> users.getAdapter().getCount() == 5 && users.getAdapter().getItem(1) != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());
        assertEquals("张先生", text(row(users, 1), R.id.tv_pre_user_name));

        // An item click on row 2 opens OrderDetailActivity for order 9002, taken from that row's
        // pre-order.
        users.performItemClick(row(users, 2), 2, 2);
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(9002, order.getIntExtra("order_id", 0));

        // A count of 7 is refused with a toast saying the count may not exceed what users
        // pre-ordered, and nothing starts. The dialog text mentions 6件, the pre-ordered total that
        // 7 exceeds.
        View dialog = notify(page, "7");
        assertEquals("输入的商品数量不能超过用户预购的商品数量", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(text(dialog, R.id.tv_notice_content).contains("6件"));
        // An eleven-digit count, larger than an int can hold, gets the same refusal and starts
        // nothing.
        notify(page, "99999999999");
        assertEquals("输入的商品数量不能超过用户预购的商品数量", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // 5 is within 6, so it is accepted and PromotionPreUserActivity starts with `num` as the
        // string "5".
        notify(page, "5");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PromotionPreUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("num"));
        PromotionPreUserActivity told = TestServer.start(PromotionPreUserActivity.class, next);
        TestServer.waitFor(() -> told.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        XListView list = (XListView) told.findViewById(R.id.list);
        // After the received request, that screen lists four entries. Pre-orders 9001 and 9002 are
        // marked supplied in the stub db and 9003 is left at 0.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("刘女士", text(row(list, 2), R.id.tv_pre_user_name));
        assertEquals(1, preOrder(s, 9001).getInt("supply_status"));
        assertEquals(1, preOrder(s, 9002).getInt("supply_status"));
        assertEquals(0, preOrder(s, 9003).getInt("supply_status"));
        // The ok button closes the confirmation screen.
        told.findViewById(R.id.ok).performClick();
        assertTrue(told.isFinishing());
    }

    @Test
    public void promotionPushOpensTheEventOrItsPage() throws Exception {
        StubServer s = TestServer.server();
        TestServer.startLoggedIn(MainActivity.class);

        // pushed(4) sends SplashActivity push type 400 with id 4 and gets the event detail screen.
        // pushed(2) below gets the web page for id 2 instead.
        Intent detail = pushed(4);
        assertEquals(PromotionContentActivity.class.getName(), detail.getComponent().getClassName());
        PromotionContentActivity screen = TestServer.start(PromotionContentActivity.class, detail);
        // The page fragment may not exist yet when the screen starts, so the null check runs
        // inside the wait before reading the name.
        TestServer.waitFor(() -> page(screen, 0) != null && "阿克苏冰糖心苹果 5斤装".equals(text(page(screen, 0), R.id.name)));
        // The pushed detail loads through the pre-order detail endpoint, which the stub's log
        // records.
        assertTrue(s.log.contains("GET api/dealer/pre-order/detail/"));

        Intent web = pushed(2);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(s.baseUrl() + "event/page/event/?id=2", web.getStringExtra("url"));
    }

    @Test
    public void applyingTwiceShowsTheServersMessage() throws Exception {
        StubServer s = TestServer.server();
        PromotionContentActivity screen = openEvent(TestServer.startLoggedIn(MainActivity.class), s, 2);
        View page = page(screen, 0);
        // Marking event 3 as already attended before the click makes the stub answer with its
        // already-applied message. The toast shows that message, and the bar stays visible with no
        // hint.
        event(s, 3).put("attend", 1);
        page.findViewById(R.id.apply_for).performClick();
        TestServer.waitFor(() -> "您已申请过该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.hint).getVisibility());
    }

    // ---- rewards and punishments of a term ----

    @Test
    public void termRewardsShowTheCountsAndOpenTheOrders() throws Exception {
        StubServer s = TestServer.server();
        // The term intent comes from tapping the latest term in MyAccountFragment, so this
        // exercises the same path a user takes.
        RewardPunishmentRecordActivity screen = TestServer.start(RewardPunishmentRecordActivity.class,
                termIntent(TestServer.startLoggedIn(MainActivity.class)));
        View page = page(screen, 0);
        // Both conditions are needed: the content becomes visible before the result text is filled
        // in.
        TestServer.waitFor(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && text(page, R.id.reward_result).length() > 0);
        assertEquals("+30.00元", text(page, R.id.reward_result));
        assertEquals("金牌店铺", text(page, R.id.level));
        // Only high_order and refused_order carry the ">>" suffix of a link; complaint_order shows
        // a bare count.
        assertEquals("6单>>", text(page, R.id.high_order));
        assertEquals("2单>>", text(page, R.id.refused_order));
        assertEquals("1单", text(page, R.id.complaint_order));
        int[] days = {R.id.mon_high_order, R.id.tue_high_order, R.id.wed_high_order, R.id.thu_high_order,
                R.id.fri_high_order, R.id.sat_high_order, R.id.sun_high_order};
        String week = "";
        // The seven day counts, Monday to Sunday, are joined into one string.
        for (int day : days) {
            week += text(page, day);
        }
        // 2+1+1+0+1+0+1 = 6, which matches the "6单>>" high-order total above.
        assertEquals("2110101", week);
        assertEquals("+10.00元", text(page, R.id.rewards_to_adjust));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_adjust_the_reason).getVisibility());

        // The operating rules link opens the web page `event/page/dealerspe/?id=7`.
        page.findViewById(R.id.operating_rules).performClick();
        Intent rules = shadowOf(screen).getNextStartedActivity();
        assertEquals(s.baseUrl() + "event/page/dealerspe/?id=7", rules.getStringExtra("url"));

        page.findViewById(R.id.high_order).performClick();
        Intent orders = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The high-order list first shows 7 entries. A footer click loads one more page, reaching
        // 8, and then hides the footer because no more pages remain.
        OrderListActivity list = TestServer.start(OrderListActivity.class, orders);
        XListView rows = (XListView) list.findViewById(R.id.list);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 7);
        rows.getFooterView().performClick();
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 8);
        assertEquals(View.GONE, rows.getFooterView().getVisibility());
        assertEquals(5006, ((OrderModel) rows.getAdapter().getItem(6)).getId());
    }

    @Test
    public void termPunishmentsListTheRulesAndOpenTheOrders() throws Exception {
        // The server is still made so that the app's requests have a stub to answer them, even
        // though this test never reads it.
        TestServer.server();
        RewardPunishmentRecordActivity screen = TestServer.start(RewardPunishmentRecordActivity.class,
                termIntent(TestServer.startLoggedIn(MainActivity.class)));
        // The punishment tab moves the pager to page 1.
        screen.findViewById(R.id.punishment_statistics).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        View page = page(screen, 1);
        ViewGroup rules = (ViewGroup) page.findViewById(R.id.content);
        // The rules arrive asynchronously, so the wait is for all six rule rows to be added.
        TestServer.waitFor(() -> rules.getChildCount() == 6);
        assertEquals("22元", text(page, R.id.punishment_result));
        assertEquals("-5.00元", text(page, R.id.rewards_to_adjust));
        ViewGroup first = (ViewGroup) rules.getChildAt(0);
        // Each rule row keeps its numbered name at child 0 and its amount link at child 2. The
        // first is rule 1 with 10.0元.
        assertEquals("1.拒单", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("10.0元>>", ((TextView) first.getChildAt(2)).getText().toString());

        // Tapping a rule's amount opens that rule's orders, passing `ruleId` 1 for the first rule.
        first.getChildAt(2).performClick();
        Intent orders = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, orders.getIntExtra("ruleId", 0));
        OrderListActivity list = TestServer.start(OrderListActivity.class, orders);
        XListView rows = (XListView) list.findViewById(R.id.list);
        // Four entries with order 5007 at position 1, and the footer is hidden because everything
        // fit on one page.
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals(5007, ((OrderModel) rows.getAdapter().getItem(1)).getId());
        assertEquals(View.GONE, rows.getFooterView().getVisibility());
    }

    @Test
    public void termWithoutResultsShowsTheEmptyHints() throws Exception {
        StubServer s = TestServer.server();
        Intent term = termIntent(TestServer.startLoggedIn(MainActivity.class));
        // The regulations are cut down to the first one only after termIntent has loaded the term
        // list, because that list must still show a real row at position 1. The record screen
        // started next then finds no results for either tab.
        s.db.put("regulations", new JSONArray().put(s.db.getJSONArray("regulations").get(0)));
        RewardPunishmentRecordActivity screen = TestServer.start(RewardPunishmentRecordActivity.class, term);
        View reward = page(screen, 0);
        View punish = page(screen, 1);
        TestServer.waitFor(() -> reward.findViewById(R.id.empty).getVisibility() == View.VISIBLE
                && punish.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Each tab shows its own empty tip, and a toast also reports that the term has no reward
        // result.
        assertEquals("本期暂无奖励结果", text(reward.findViewById(R.id.empty), R.id.tip1));
        assertEquals("本期暂无处罚结果", text(punish.findViewById(R.id.empty), R.id.tip1));
        assertEquals("该期暂无奖励结果", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static Fragment content(MainActivity main) {
        // MainActivity shows its current section in `content_frame`, so navigation checks go
        // through this lookup.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the promotions from the left menu and pulls the list to refresh it. */
    private static ListView openPromotions(MainActivity main, StubServer s) throws Exception {
        // The menu click swaps in PromotionFragment; the wait covers both the fragment and its
        // view being created.
        main.findViewById(R.id.ll_left_menu_promotions).performClick();
        TestServer.waitFor(() -> content(main) instanceof PromotionFragment && content(main).getView() != null);
        XListView list = (XListView) content(main).getView().findViewById(R.id.lv_message_center);
        // The log is cleared so the following wait matches only the refresh request made by this
        // pull.
        s.log.clear();
        long t = SystemClock.uptimeMillis();
        // A DOWN at y=10 and an UP at y=300, 50 ms apart, form a pull-to-refresh gesture on the
        // list.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/event/list/"));
        // After the list request appears in the log, settle gives the reply time to fill the
        // adapter before rows are read.
        TestServer.settle();
        return list;
    }

    /** Opens the promotion at the given row of the promotions list and waits for its detail. */
    private static PromotionContentActivity openEvent(MainActivity main, StubServer s, int position)
            throws Exception {
        // The next started intent from main is the detail screen that the clicked row opened.
        // Waiting for a non-empty name ensures the event detail has loaded.
        click(openPromotions(main, s), position);
        PromotionContentActivity screen = TestServer.start(PromotionContentActivity.class,
                shadowOf(main).getNextStartedActivity());
        TestServer.waitFor(() -> page(screen, 0) != null && text(page(screen, 0), R.id.name).length() > 0);
        return screen;
    }

    /** Opens my account's punishment tab and taps its first (latest) term; returns what that starts. */
    private static Intent termIntent(MainActivity main) throws Exception {
        // The account section holds the record pager in its child fragment manager, which is why
        // the lookup below uses `getChildFragmentManager`.
        main.findViewById(R.id.to_myaccount).performClick();
        TestServer.waitFor(() -> content(main) instanceof MyAccountFragment && content(main).getView() != null);
        View account = content(main).getView();
        account.findViewById(R.id.punishment_record).performClick();
        // A one-element array lets the lambda store the list it finds, since captured locals must
        // be effectively final.
        final XListView[] terms = new XListView[1];
        TestServer.waitFor(() -> {
            // Page 3 of the account pager holds the punishment record terms.
            View tab = page(content(main).getChildFragmentManager(), 3);
            terms[0] = tab == null ? null : (XListView) tab.findViewById(R.id.list);
            // More than two entries with a non-null item at position 1 means real terms have
            // replaced the empty placeholder.
            return terms[0] != null && terms[0].getAdapter().getCount() > 2 && terms[0].getAdapter().getItem(1) != null;
        });
        terms[0].performItemClick(row(terms[0], 1), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardPunishmentRecordActivity.class.getName(), next.getComponent().getClassName());
        // The first term row passes `term` 3 to the record screen.
        assertEquals(3, next.getIntExtra("term", 0));
        return next;
    }

    /** The view of a pager page, by the tag FragmentPagerAdapter gives its fragment. */
    private static View page(FragmentActivity screen, int position) {
        // Pages are looked up by the fragment tag `android:switcher:<pager id>:<position>`, which
        // is the format FragmentPagerAdapter uses.
        return page(screen.getSupportFragmentManager(), position);
    }

    private static View page(FragmentManager fm, int position) {
        Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        // It returns null when no fragment has that tag yet. Callers poll until the page exists.
        return f == null ? null : f.getView();
    }

    /** Starts SplashActivity as the promotion push's notification does and returns what it opens. */
    private static Intent pushed(int id) throws Exception {
        // The intent carries the push type 400 and the promotion id as extras for SplashActivity
        // to route on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.putExtra("type", 400);
        intent.putExtra("id", id);
        Activity splash = TestServer.start(SplashActivity.class, intent);
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> {
            Intent i;
            // All started intents are drained on each poll and any MainActivity intent is skipped.
            // The last non-MainActivity intent is kept as the screen the push opened.
            while ((i = shadowOf(splash).getNextStartedActivity()) != null) {
                if (!i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Taps "goods arrived", types the count and submits it; returns the dialog's view. */
    private static View notify(View page, String count) {
        // Tapping notify_user opens the dialog, which is read as the latest one. Its content view
        // is kept so callers can read its text after submitting.
        page.findViewById(R.id.notify_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(android.R.id.content);
        ((EditText) dialog.findViewById(R.id.edittext)).setText(count);
        // tv_notice_second submits the typed count. Whether a toast or a started activity follows
        // depends on the count.
        dialog.findViewById(R.id.tv_notice_second).performClick();
        return view;
    }

    /** The row view at a list position (the header is position 0), as the list's adapter makes it. */
    private static View row(ListView list, int position) {
        // Children are indexed from the first visible position, so the position is shifted before
        // getChildAt.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        // When the row is not laid out, the adapter builds a fresh view with no convert view.
        // Clicks on it still run the listeners the adapter sets.
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Promotion rows are opened by clicking their ll_msg_item view, not through the list's
        // item click used for the other lists.
        row(list, position).findViewById(R.id.ll_msg_item).performClick();
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.tv_msg_item_name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JSONObject event(StubServer s, int id) {
        // Looks up an event by id in the stub db's events array. Tests use it to check flags such
        // as `attend`.
        return StubServer.byId(s.db.optJSONArray("events"), id);
    }

    private static JSONObject preOrder(StubServer s, int id) {
        return StubServer.byId(s.db.optJSONArray("pre_orders"), id);
    }

    @Test
    public void failedApplyEndsTheWaitAndSaysTheRequestFailed() throws Exception {
        StubServer s = TestServer.server();
        PromotionContentActivity screen = openEvent(TestServer.startLoggedIn(MainActivity.class), s, 2);
        View page = page(screen, 0);
        // Making the join path fail before the click checks the failure branch. The request-failed
        // toast appears, the progress dialog is closed, the bar stays visible and `attend` stays
        // 0.
        s.failing.add("api/dealer/pre-order/join/");
        page.findViewById(R.id.apply_for).performClick();
        TestServer.waitFor(() -> "请求失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());
        assertEquals(0, event(s, 3).getInt("attend"));
    }

    @Test
    public void leavingAnEventWhileApplyingStillJoinsIt() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        click(openPromotions(main, s), 2);
        // The activity is built with an ActivityController so the test can finish and destroy it
        // itself while the join request is still pending.
        ActivityController<PromotionContentActivity> screen = Robolectric.buildActivity(
                PromotionContentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestServer.waitFor(() -> page(screen.get(), 0) != null && text(page(screen.get(), 0), R.id.name).length() > 0);
        page(screen.get(), 0).findViewById(R.id.apply_for).performClick();
        screen.get().finish();
        screen.pause().stop().destroy();
        // The join still reaches the stub after the screen is destroyed. settle then lets the late
        // reply finish with no activity left.
        TestServer.waitFor(() -> event(s, 3).optInt("attend") == 1);
        TestServer.settle();
    }

    @Test
    public void rewardOrdersPulledDownShowTheFirstPageAgain() throws Exception {
        StubServer s = TestServer.server();
        RewardPunishmentRecordActivity screen = TestServer.start(RewardPunishmentRecordActivity.class,
                termIntent(TestServer.startLoggedIn(MainActivity.class)));
        View page = page(screen, 0);
        TestServer.waitFor(() -> text(page, R.id.high_order).length() > 0);
        page.findViewById(R.id.high_order).performClick();
        OrderListActivity list = TestServer.start(OrderListActivity.class, shadowOf(screen).getNextStartedActivity());
        XListView rows = (XListView) list.findViewById(R.id.list);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 7);
        // The first order's id is recorded so the refresh can be checked to replace the first page
        // rather than append to it.
        int first = ((OrderModel) rows.getAdapter().getItem(1)).getId();
        s.log.clear();
        long t = SystemClock.uptimeMillis();
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rows.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        TestServer.waitFor(() -> s.log.contains("GET api/dealer/regulations/search-orders/reward/"));
        TestServer.settle();
        // After the pull the count is still 7 and the first order is unchanged, so the list shows
        // the first page again rather than growing.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals(first, ((OrderModel) rows.getAdapter().getItem(1)).getId());
    }

    @Test
    public void eventPageWithoutNetworkSaysSoAndClosesItsProgress() throws Exception {
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        click(openPromotions(main, s), 4);
        Intent web = shadowOf(main).getNextStartedActivity();
        // The network is removed after the intent is taken but before the web screen starts. The
        // screen then shows the not-connected string and its latest dialog is not showing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebViewActivity page = TestServer.start(WebViewActivity.class, web);
        assertEquals(page.getString(R.string.net_work_unconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulls the list down while its request fails: the refresh header stops refreshing. */
    private static void pullThatFails(XListView list) throws Exception {
        // TestServer.pull starts the refresh, and failed is called while the path is in
        // `s.failing`. The header must then report that it is no longer refreshing.
        TestServer.pull(list);
        TestServer.failed();
        assertFalse(TestServer.refreshing(list));
    }

    @Test
    public void failedTermEventAndPreOrderLoadsEndTheWait() throws Exception {
        // Paths are added to `s.failing` just before the step that requests them. The event list
        // and pre-order detail are added last because openEvent below still needs them to succeed.
        StubServer s = TestServer.server();
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        Intent term = termIntent(main);
        RewardPunishmentRecordActivity screen = TestServer.start(RewardPunishmentRecordActivity.class, term);
        TestServer.waitFor(() -> text(page(screen, 0), R.id.high_order).length() > 0);
        s.failing.add("api/dealer/regulations/search-orders/reward/");
        page(screen, 0).findViewById(R.id.high_order).performClick();
        OrderListActivity orders = TestServer.start(OrderListActivity.class, shadowOf(screen).getNextStartedActivity());
        // The order list's first load fails on the reward orders path, and the pull afterwards
        // fails on the same path.
        TestServer.failed();
        pullThatFails((XListView) orders.findViewById(R.id.list));
        s.failing.add("api/dealer/regulations/reward/");
        s.failing.add("api/dealer/regulations/punish/");
        // The record screen is started again from the same term intent with both the reward and
        // punish paths failing.
        TestServer.start(RewardPunishmentRecordActivity.class, term);
        TestServer.failed();

        PromotionContentActivity event = openEvent(main, s, 1);
        event.findViewById(R.id.pre_user).performClick();
        XListView users = (XListView) page(event, 1).findViewById(R.id.list);
        TestServer.waitFor(() -> users.getAdapter().getCount() == 5 && users.getAdapter().getItem(1) != null);
        s.failing.add("api/dealer/pre-order/received/");
        // The received path fails before submitting 5, so the started confirmation screen and its
        // pull both get failures.
        notify(page(event, 1), "5");
        PromotionPreUserActivity told = TestServer.start(PromotionPreUserActivity.class, shadowOf(event).getNextStartedActivity());
        TestServer.failed();
        pullThatFails((XListView) told.findViewById(R.id.list));
        s.failing.add("api/dealer/pre-order/list/");
        pullThatFails(users);
        // After the failed pull, the pre-order users list shows its placeholder again at position
        // 1.
        assertNull(users.getAdapter().getItem(1));
        s.failing.add("api/dealer/pre-order/detail/");
        // Starting the detail screen again from the event's own intent exercises the failing
        // detail load.
        TestServer.start(PromotionContentActivity.class, event.getIntent());
        TestServer.failed();
        s.failing.add("api/dealer/event/list/");
        // The promotions list opened earlier by openEvent is still in MainActivity, so its failing
        // pull can be checked there.
        pullThatFails((XListView) main.findViewById(R.id.lv_message_center));
    }
}
