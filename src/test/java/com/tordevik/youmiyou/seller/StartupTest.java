/*
 * Tests the app's start, login, main screen and logout with Robolectric against TestServer's stub.
 * TestServer.startLoggedIn covers the stored-login path from the splash to the main screen. Other
 * tests build the splash or login screen directly and check the next started activity, stored
 * preferences, toasts, dialogs and the fragment in content_frame. An empty stored password counts
 * as no saved login throughout.
 */
package com.tordevik.youmiyou.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.tordevik.youmiyou.seller.activity.LoginActivity;
import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.fragment.ManageGoodsFragment;
import com.tordevik.youmiyou.seller.fragment.ManageStoreFragment;
import com.tordevik.youmiyou.seller.fragment.MyAccountFragment;
import com.tordevik.youmiyou.seller.fragment.MyOrderFragment;
import com.tordevik.youmiyou.seller.fragment.PromotionFragment;
import com.tordevik.youmiyou.seller.fragment.TermListFragment;
import com.tordevik.youmiyou.seller.fragment.WebViewFragment;
import com.tordevik.youmiyou.seller.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start, login, main screen and logout (issue 2). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void splashWithoutStoredLoginOpensLogin() throws Exception {
        TestServer.server();
        // Clearing only the password is enough for the splash to treat the login as absent.
        AppSharedPreference.getInstance().setPassword("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One-element array so the lambda can keep the intent it found; getNextStartedActivity
        // removes it, so it is read once.
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void splashWithStoredLoginLogsInAndOpensMain() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        assertEquals("u7", AppSharedPreference.getInstance().getUid());
        TestServer.waitFor(() -> content(main) instanceof MyOrderFragment && content(main).isResumed());
    }

    @Test
    public void loginWithRightPasswordOpensMainAndStoresUid() throws Exception {
        StubServer s = TestServer.server();
        // The uid is cleared first, so the assertion below proves the login itself stored it.
        AppSharedPreference.getInstance().setUid("");
        LoginActivity login = loginScreen("13800000000", "secret123");
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(s.uidOf(s.dealer()), AppSharedPreference.getInstance().getUid());
        assertEquals("secret123", AppSharedPreference.getInstance().getPassword());
    }

    @Test
    public void loginWithWrongPasswordShowsServerMessageAndStays() throws Exception {
        TestServer.server();
        LoginActivity login = loginScreen("13800000000", "wrong");
        TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Staying means the login screen is not finishing and started nothing.
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithEmptyFieldSaysSo() throws Exception {
        TestServer.server();
        loginScreen("13800000000", "");
        // Checked without waiting: the empty-field message must be shown during the click, before
        // any request.
        assertEquals("用户名/密码为空", ShadowToast.getTextOfLatestToast());
    }

    private static LoginActivity loginScreen(String phone, String password) {
        // Stored credentials are cleared before the screen is built, so nothing saved earlier can
        // stand in for the typed values.
        AppSharedPreference.getInstance().setPassword("");
        AppSharedPreference.getInstance().setUserName("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void leftMenuSwitchesContentAndMenuToggles() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        // Parallel arrays: clicking entries[i] must show a fragment of type screens[i]. The list
        // ends on the order screen the main screen started with.
        int[] entries = {R.id.to_myaccount, R.id.ll_left_menu_add_product, R.id.ll_left_menu_order_bill,
                R.id.ll_left_menu_promotions, R.id.ll_left_menu_setting, R.id.ll_setting_faq, R.id.ll_left_menu_my_order};
        Class<?>[] screens = {MyAccountFragment.class, ManageGoodsFragment.class, TermListFragment.class,
                PromotionFragment.class, ManageStoreFragment.class, WebViewFragment.class, MyOrderFragment.class};
        main.findViewById(R.id.menu).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.menu).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        for (int i = 0; i < entries.length; i++) {
            // Opens the menu before each click; the assertion after the wait shows that picking an
            // entry closes it again.
            main.toggle();
            main.findViewById(entries[i]).performClick();
            final Class<?> screen = screens[i];
            TestServer.waitFor(() -> screen.isInstance(content(main)));
            assertFalse(main.getSlidingMenu().isMenuShowing());
        }
    }

    @Test
    public void faqOpensTheDealersFaqPage() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        main.findViewById(R.id.ll_setting_faq).performClick();
        TestServer.waitFor(() -> content(main) instanceof WebViewFragment);
        String url = content(main).getArguments().getString("url");
        // The url is passed as the failure message so a mismatch shows the actual value.
        assertTrue(url, url.endsWith("event/page/dealerfaq/?id=7"));
    }

    @Test
    public void applyShopOpensTheApplicationPageInABrowser() throws Exception {
        TestServer.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.apply_shop).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/portal/createshop/"));
    }

    @Test
    public void logoutAsksThenClearsLoginAndOpensLogin() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        main.findViewById(R.id.ll_left_menu_logout).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tv_notice_second).performClick();
        assertEquals("", AppSharedPreference.getInstance().getPassword());
        assertEquals("", AppSharedPreference.getInstance().getUid());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        main.finish();
        assertEquals(main.getString(R.string.press_again_to_logout), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            main.finish();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(0, status[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginThatTheServerFailsEndsTheWaitAndSaysSo() throws Exception {
        StubServer s = TestServer.server();
        // Makes the stub fail the login endpoint, so the app's failure path runs instead of a
        // server message.
        s.failing.add("api/dealer/login/");
        LoginActivity login = loginScreen("13800000000", "secret123");
        TestServer.waitFor(() -> "请求失败.".equals(ShadowToast.getTextOfLatestToast()));
        // The login's progress dialog must have been dismissed when the request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void faqWithoutNetworkSaysSoAndLeavesNoProgressShowing() throws Exception {
        MainActivity main = TestServer.startLoggedIn(MainActivity.class);
        TestServer.settle();
        // A null active network makes the app see no connection when it opens the FAQ page.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Counted first, so only dialogs shown during this FAQ visit are checked for still
        // showing.
        int before = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.ll_setting_faq).performClick();
        TestServer.waitFor(() -> content(main) instanceof WebViewFragment && content(main).isResumed());
        assertEquals(main.getString(R.string.net_work_unconnected), ShadowToast.getTextOfLatestToast());
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = before; i < shown.size(); i++) {
            assertFalse(shown.get(i).isShowing());
        }
    }

    @Test
    public void splashWhoseAutoLoginFailsOpensLogin() throws Exception {
        StubServer s = TestServer.server();
        // Valid seed credentials are stored, so the only reason to fall back to the login screen
        // is the failing endpoint.
        AppSharedPreference.getInstance().setUserName(s.dealer().optString("username"));
        AppSharedPreference.getInstance().setPassword(s.dealer().optString("password"));
        s.failing.add("api/dealer/login/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
