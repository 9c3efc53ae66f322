package com.pellavio.app.naturalagrofarm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.utils.My;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubs.webapi.ApiServer;

/**
 * What the device and the network do for the app in the tests: one replacement web API server for
 * the run, which config's BASE_URL is pointed at before the app's first request, the saved login,
 * and the main looper turning until the app's answers have arrived.
 */
public class Host {

    public static final ApiServer server = startServer();

    private static ApiServer startServer() {
        ApiServer apiServer = ApiServer.start();
        System.setProperty("base_url", apiServer.baseUrl());
        return apiServer;
    }

    /** Saves the login as the sign-in screens do. */
    public static void signIn(String userId, String mobileNo, String userType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_details", Context.MODE_PRIVATE).edit()
                .putString("userid", userId).putString("mobile_no", mobileNo)
                .putString("userType", userType).putBoolean("islogin", true).commit();
    }

    /** Turns the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form POST to the server, as the app sends it; returns the reply. */
    public static String post(String url, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        try {
            return My.webMathod(url, params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks an item of a screen's drawer. */
    public static void drawer(Activity screen, int itemId) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) screen).onNavigationItemSelected(nav.getMenu().findItem(itemId));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Starts the activity that an intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        return activity;
    }

    /** The activity class an intent names. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen of the app that is started and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] intent = new Intent[1];
        waitFor(() -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Permission requests name no screen of the app.
            return intent[0] != null && intent[0].getComponent() != null;
        });
        return intent[0];
    }
}
