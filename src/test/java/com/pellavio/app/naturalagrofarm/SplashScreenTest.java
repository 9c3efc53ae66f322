/*
 * Checks where the splash screen routes for each saved login by writing the preferences, running
 * SplashScreen, and starting the activity named by the intent it fires. Each landing screen is
 * checked by its class and by one view from its layout.
 */
package com.pellavio.app.naturalagrofarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.pellavio.app.naturalagrofarm.admin.AdminDashboard;
import com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** The server is up and config points at it before the app's first request. */
    private final ApiServer server = Host.server;

    /** Starts the splash screen with the saved login and opens the screen it routes to. */
    private Activity route(String userType, boolean islogin) {
        // Only userid, userType and islogin are written; each call overwrites the previous test's
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_details", 0).edit()
                .putString("userid", "1").putString("userType", userType).putBoolean("islogin", islogin).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = Host.nextStarted();
        return Robolectric.buildActivity(Host.activityClass(next), next).setup().get();
    }

    private static void assertOpens(Class<?> screen, int viewId, Activity activity) {
        assertEquals(screen, activity.getClass());
        // A view from the screen's own layout shows that setup reached and inflated it, not just
        // that the class matched.
        assertNotNull(activity.findViewById(viewId));
    }

    @Test
    public void routesBySavedLogin() {
        assertOpens(LoginActivity.class, R.id.txt_signin, route("1", false));
        assertOpens(MainActivity.class, R.id.frame_container, route("1", true));
        assertOpens(ManagerDashboard.class, R.id.drawer_layout, route("2", true));
        assertOpens(StoreKeeperDashboard.class, R.id.drawer_layout, route("3", true));
        assertOpens(AdminDashboard.class, R.id.drawer_layout, route("4", true));
        // An unknown userType such as "5" falls back to the login screen even when islogin is
        // true.
        assertOpens(LoginActivity.class, R.id.txt_signin, route("5", true));
    }
}
