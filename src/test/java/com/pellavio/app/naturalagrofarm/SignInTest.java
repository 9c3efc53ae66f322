/*
 * Drives the sign-in flows end to end against the shared API server from Host: typing a mobile
 * number, reading the OTP from the server's last SMS, and following each started intent to the
 * next screen. It checks which screen each role lands on, the saved login, rows in the server's
 * database, logout from each dashboard, and the messages shown for bad input. Since the server is
 * shared across the run, changes to its tables are undone in a finally block.
 */
package com.pellavio.app.naturalagrofarm;

import static com.pellavio.app.naturalagrofarm.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.admin.AdminDashboard;
import com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The server is up and config points at it before the app's first request. */
    private final ApiServer server = Host.server;

    /**
     * Mode 0 is MODE_PRIVATE, and this is the same "user_details" file that Host.signIn writes.
     */
    private static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_details", 0);
    }

    /** Types the mobile number on the login screen and taps sign in. */
    private static LoginActivity enterMobile(String mobileNo) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_no, mobileNo);
        login.findViewById(R.id.txt_signin).performClick();
        return login;
    }

    /** Signs in through the OTP screen with the code the server's SMS stand-in sent. */
    private Intent signInWithOtp(String mobileNo) {
        enterMobile(mobileNo);
        OtpVerification otp = Host.open(Host.nextStarted());
        // Waits for an SMS that names this number, so a message left over from an earlier sign-in
        // is not read.
        Host.waitFor(() -> server.lastSms() != null && server.lastSms().contains(mobileNo));
        // Keeps only the first four digits of the message, e.g. "OTP 4821 sent" becomes "4821"; if
        // no four-digit run exists, the text stays as it is.
        type(otp, R.id.edt_otp, server.lastSms().replaceAll("\\D*(\\d{4}).*", "$1"));
        otp.findViewById(R.id.txt_confirm).performClick();
        return Host.nextStarted();
    }

    private static Activity startApp() {
        // The splash screen picks a screen from the saved login, and nextStarted then gets the
        // intent it started.
        Robolectric.buildActivity(SplashScreen.class).setup();
        return Host.open(Host.nextStarted());
    }

    @Test
    public void newCustomerSignsInAndSavesAddress() {
        // This number has no account on the server, so sign-in goes to AddressUpdate rather than a
        // home screen.
        Intent next = signInWithOtp("9111111111");
        assertEquals(AddressUpdate.class.getName(), next.getComponent().getClassName());
        AddressUpdate address = Host.open(next);
        type(address, R.id.edt_yourname, "Kiran Rao");
        type(address, R.id.edt_delivery_location, "MG Road");
        type(address, R.id.edt_flat_no, "12");
        type(address, R.id.edt_building_street, "Lake View");
        type(address, R.id.edt_pincode, "560001");
        address.findViewById(R.id.txt_update).performClick();

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals("1", login().getString("userType", ""));
        assertEquals("Kiran Rao", server.rows("select name from app_user where mobile_no = ?", "9111111111").get(0).get("name"));
        // With the login now saved, a fresh start skips the login screen.
        assertTrue(startApp() instanceof MainActivity);
    }

    @Test
    public void knownCustomerLandsOnHome() {
        assertEquals(MainActivity.class.getName(), signInWithOtp("9000000001").getComponent().getClassName());
        assertEquals("1", login().getString("userType", ""));
    }

    @Test
    public void managerSignsInWithOtpAndSeesName() {
        Activity dashboard = Host.open(signInWithOtp("9000000002"));
        assertTrue(dashboard instanceof ManagerDashboard);
        TextView name = dashboard.findViewById(R.id.txt_name);
        // The name arrives from the server after the screen opens, so the test waits for it
        // instead of reading it once.
        Host.waitFor(() -> name.getText().toString().equals("Ravi Kumar"));
    }

    @Test
    public void storeKeeperAndAdminSignInWithOtp() {
        assertEquals(StoreKeeperDashboard.class.getName(), signInWithOtp("9000000003").getComponent().getClassName());
        assertEquals("3", login().getString("userType", ""));
        // The second sign-in overwrites the saved login of the first, so userType is checked after
        // each one.
        assertEquals(AdminDashboard.class.getName(), signInWithOtp("9000000004").getComponent().getClassName());
        assertEquals("4", login().getString("userType", ""));
    }

    @Test
    public void logoutFromEachDashboardAsksForLoginAgain() {
        String[][] roles = {{"1", "9000000001"}, {"2", "9000000002"}, {"3", "9000000003"}, {"4", "9000000004"}};
        for (String[] role : roles) {
            // The userId is read from the server's table so that the saved login matches a real
            // account for that role.
            Host.signIn(server.rows("select userId from app_user where mobile_no = ?", role[1]).get(0).get("userId"), role[1], role[0]);
            Activity dashboard = startApp();
            Host.drawer(dashboard, R.id.nav_logout);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            // Uses true as the default, so a missing key fails just as a key left at true would.
            assertFalse(login().getBoolean("islogin", true));
            assertTrue(startApp() instanceof LoginActivity);
        }
    }

    @Test
    public void signInChecks() {
        // An empty number is reported by toast, while a number of the wrong length, e.g. five
        // digits, is reported in a dialog.
        enterMobile("");
        assertEquals("please write your mobile no", ShadowToast.getTextOfLatestToast());
        enterMobile("98765");
        assertEquals("please enter correct 10 digits mobile no.", Host.dialogMessage());

        enterMobile("9222222222");
        OtpVerification otp = Host.open(Host.nextStarted());
        Host.waitFor(() -> server.lastSms() != null && server.lastSms().contains("9222222222"));
        // Five digits cannot match the four-digit code that was sent.
        type(otp, R.id.edt_otp, "99999");
        otp.findViewById(R.id.txt_confirm).performClick();
        Host.waitFor(() -> "please enter correct OTP.".equals(Host.dialogMessage()));

        // Opens AddressUpdate directly with the extras that sign-in would pass, so no OTP round
        // trip is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressUpdate.class)
                .putExtra("mobile_no", "9222222222").putExtra("userid", "99");
        AddressUpdate address = Host.open(intent);
        String[][] fields = {{"please write your name.", "Kiran"}, {"please write your delivery location.", "MG Road"},
                {"please write your flat no.", "12"}, {"please enter building street address.", "Lake View"},
                {"please enter your delivery address pincode.", "560001"}};
        int[] ids = {R.id.edt_yourname, R.id.edt_delivery_location, R.id.edt_flat_no, R.id.edt_building_street, R.id.edt_pincode};
        // Each click reports the first empty field in order; filling that field moves the next
        // click on, e.g. at i = 0 the name is missing, then "Kiran" is typed.
        for (int i = 0; i < ids.length; i++) {
            address.findViewById(R.id.txt_update).performClick();
            assertEquals(fields[i][0], Host.dialogMessage());
            type(address, ids[i], fields[i][1]);
        }

        // Raising the stored version code makes ManagerDashboard show the dialog holding
        // btn_register.
        server.rows("select * from final table (update app_version set version_code = ?)", 23);
        try {
            Host.signIn("2", "9000000002", "2");
            Activity dashboard = Host.open(new Intent(RuntimeEnvironment.getApplication(), ManagerDashboard.class));
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_register) != null);
            assertNotNull(dashboard);
        } finally {
            // Restores the version code so later tests on the shared server see the usual value.
            server.rows("select * from final table (update app_version set version_code = ?)", 22);
        }
    }
}
