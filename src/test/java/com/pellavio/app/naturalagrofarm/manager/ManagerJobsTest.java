package com.pellavio.app.naturalagrofarm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.Host;
import com.pellavio.app.naturalagrofarm.ManagerDashboard;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.My;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    private final ApiServer server = Host.server;

    static final String TODAY = day(0, "yyyyMMdd");

    @Before
    public void signInAsManager() {
        Host.signIn("2", "9000000002", "2");
    }

    static String day(int offset, String format) {
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Host.open(new Intent(app(), screen));
    }

    /** A form POST to the server, as the customer app sends it. */
    static String post(String url, String... keyValues) {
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

    /** Signs a customer up (USER_VERIFY, USER_LOCATION_UPDATE) and returns the id. */
    static String customer(String mobileNo, String name) {
        String userId = post(config.USER_VERIFY, "mobile_no", mobileNo, "name", "").split("#")[1];
        post(config.USER_LOCATION_UPDATE, "userid", userId, "name", name, "deliveryLocation", "Lake Road", "flat_no", "4",
                "block", "", "buildingstreet", "Rose Villa", "pincode", "560001", "latitude", "0.0", "longitude", "0.0");
        return userId;
    }

    /** A daily subscription (ORDER_CONFIRM) of one pack; returns its id. */
    static String subscribe(String userId, String productId, String startIdate, String endIdate) {
        return post(config.ORDER_CONFIRM, "user_id", userId, "categoryId", "24", "product_id", productId, "qty", "1",
                "total_qty", "1", "deliveries_recharge", "1 ", "IsSubsribe", "1", "start_date", "", "end_date", "",
                "start_idate", startIdate, "end_idate", endIdate, "paymentMode", "1", "deliveryId", "",
                "deliverytime", "6 - 9 AM", "unitname", "").split("#")[1];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits until the list shows a row whose key holds value, and returns that row's view. */
    static View row(AdapterView<?> list, String key, String value) {
        int[] at = {-1};
        Host.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (value.equals(((RequestList) list.getAdapter().getItem(i)).hasmap.get(key))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return list.getAdapter().getView(at[0], null, list);
    }

    static List<Map<String, String>> rowsOf(String reply) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (RequestList row : MasterFunction.jsontoList(reply)) {
            rows.add(row.hasmap);
        }
        return rows;
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    static void waitForDialog(String message) {
        Host.waitFor(() -> message.equals(Host.dialogMessage()));
    }

    private double sum(String sql) {
        String total = server.rows(sql).get(0).get("total");
        return total == null ? 0 : Double.parseDouble(total);
    }

    @Test
    public void dashboardShowsNameAndKeepsProductsAndCategories() {
        ManagerDashboard dashboard = open(ManagerDashboard.class);
        List<Map<String, String>> products = server.rows("select productId, product_name from product order by productId");
        Host.waitFor(() -> text(dashboard, R.id.txt_name).equals("Ravi Kumar")
                && SqliteDb.raw_list(app(), "select * from product_details where syncidate='" + TODAY + "'").size() == products.size()
                && !app().getSharedPreferences("mcategorydetails", 0).getString("category", "").isEmpty());
        ArrayList<RequestList> kept = SqliteDb.raw_list(app(), "select productId, product_name from product_details order by productId");
        for (int i = 0; i < products.size(); i++) {
            assertEquals(products.get(i).get("productId"), kept.get(i).hasmap.get("productId"));
            assertEquals(products.get(i).get("product_name"), kept.get(i).hasmap.get("product_name"));
        }
        String categories = app().getSharedPreferences("mcategorydetails", 0).getString("category", "");
        assertEquals(server.rows("select categoryId from category").size(), MasterFunction.jsontoList(categories).size());
    }

    @Test
    public void walletRechargeCreditsTheCustomer() {
        String userId = customer("9500000002", "Kavya Nair");
        WalletRecharge recharge = open(WalletRecharge.class);
        type(recharge, R.id.edt_mobile_no, "9500000002");
        click(recharge, R.id.iv_search);
        Host.waitFor(() -> text(recharge, R.id.txt_name).equals("Kavya Nair"));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.line_user_info).getVisibility());
        type(recharge, R.id.edt_recharge_amount, "250");
        click(recharge, R.id.txt_recharge);
        assertEquals("are you sure to recharge Rs. 250", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Recharge successfully.");
        press(DialogInterface.BUTTON_POSITIVE);

        WalletRecharge again = Host.open(Host.nextStarted());
        View recent = row(again.findViewById(R.id.list_view), "mobile_no", "9500000002");
        assertEquals("Kavya Nair", text(recent, R.id.txt_name));
        assertEquals(250, Double.parseDouble(text(recent, R.id.txt_recharge_amount)), 0);
        List<Map<String, String>> wallet = rowsOf(post(config.WALLET_LIST, "userId", userId));
        assertEquals(1, wallet.size());
        assertEquals(250, Double.parseDouble(wallet.get(0).get("credit")), 0);
    }

    @Test
    public void transactionHistoryShowsTotalsAndSearches() {
        customer("9500000003", "Farhan Ali");
        post(config.MANAGER_WALLET_REACHARGE, "mobile_no", "9500000003", "recharge_amount", "120", "userId", "2");
        double recharged = sum("select sum(credit) as total from wallet where managerId = 2");
        double collected = sum("select sum(credit) as total from wallet where managerId = 2 and collectedStatus = '1'");
        ManagerTransactionHistory history = open(ManagerTransactionHistory.class);
        Host.waitFor(() -> !text(history, R.id.txt_total_recharge_amount).isEmpty()
                && Math.abs(Double.parseDouble(text(history, R.id.txt_total_recharge_amount)) - recharged) < 0.001);
        assertEquals(collected, Double.parseDouble(text(history, R.id.txt_pay_amount)), 0.001);
        assertEquals("Farhan Ali", text(row(history.findViewById(R.id.list_view), "mobile_no", "9500000003"), R.id.txt_name));

        type(history, R.id.edt_start_date, day(-1, "dd-MM-yyyy"));
        click(history, R.id.iv_search);
        int found = server.rows("select Id from wallet where managerId = 2 and idate between ? and ?", day(-1, "yyyyMMdd"), TODAY).size();
        Host.waitFor(() -> text(history, R.id.tv_total).equals(found + " transaction found."));
        row(history.findViewById(R.id.list_view), "mobile_no", "9500000003");
    }

    @Test
    public void userListShowsTheManagersCustomers() {
        customer("9500000004", "Lata Shah");
        MUserlist users = open(MUserlist.class);
        View row = row(users.findViewById(R.id.list_view), "mobile_no", "9500000004");
        assertEquals("Lata Shah", text(row, R.id.txt_name));
        assertEquals("Lake Road", text(row, R.id.txt_address));
        assertEquals(day(0, "dd-MM-yyyy"), text(row, R.id.txt_date));
    }
}
