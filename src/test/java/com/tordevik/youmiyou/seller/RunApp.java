/*
 * Runs the app from SplashActivity against whatever server the youmiyou.host property names, with
 * credentials from the user and password properties or built-in defaults, and prints the screens
 * it reaches instead of asserting.
 */
package com.tordevik.youmiyou.seller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.activity.MainActivity;
import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app from its launcher against the server that -Dyoumiyou.host names (see
 * README.md) with the seed dealer's login stored, and prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        System.out.println("server: " + System.getProperty("youmiyou.host"));
        AppSharedPreference.getInstance().setUserName(System.getProperty("user", "13800000000"));
        AppSharedPreference.getInstance().setPassword(System.getProperty("password", "secret123"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("started " + splash.getClass().getSimpleName());
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the shadow.
        TestServer.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        System.out.println("SplashActivity opened " + next[0].getComponent().getShortClassName());
        // The main screen is built only when the splash chose it; any other target ends the run
        // after the line above.
        if (next[0].getComponent().getClassName().equals(MainActivity.class.getName())) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            TestServer.settle();
            TextView shop = (TextView) main.findViewById(R.id.tv_left_menu_shopname);
            System.out.println("main screen: shop " + shop.getText() + ", uid " + AppSharedPreference.getInstance().getUid()
                    + ", content " + main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        }
    }
}
