/*
 * Covers the manager's wallet, customer, transaction and point-of-sale screens, and holds the
 * helpers that ManagerDeliveryTest imports. Each test signs in as the manager. Helpers create
 * customers and subscriptions through Host.post, open activities by class, and wait for list rows
 * by a key in each row's RequestList map. Results are checked three ways: as on-screen text, in
 * the stub server's tables through server.rows, and in the app's local SQLite tables through
 * SqliteDb. The POS tests build a local cart, place a bill and sync it to the server.
 */
package com.pellavio.app.naturalagrofarm.manager;

import static com.pellavio.app.naturalagrofarm.Host.post;
import static com.pellavio.app.naturalagrofarm.Host.text;
import static com.pellavio.app.naturalagrofarm.Host.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.pellavio.app.naturalagrofarm.Host;
import com.pellavio.app.naturalagrofarm.ManagerDashboard;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    private final ApiServer server = Host.server;

    /**
     * Server dates use the yyyyMMdd form, so TODAY matches the idate and start/end date columns
     * directly.
     */
    static final String TODAY = day(0, "yyyyMMdd");

    @Before
    public void signInAsManager() {
        Host.signIn("2", "9000000002", "2");
    }

    /**
     * Shifts the current time by whole days of 86400000 ms and formats it; for example, day(-1,
     * "dd-MM-yyyy") gives yesterday in the form the screens' date fields take.
     */
    static String day(int offset, String format) {
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens a screen from a bare intent with no extras through Host.open.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Host.open(new Intent(app(), screen));
    }

    /** Signs a customer up (USER_VERIFY, USER_LOCATION_UPDATE) and returns the id. */
    static String customer(String mobileNo, String name) {
        // An OTP is requested first so the stub server has an SMS to read the code from.
        post(config.OTP_SEND, "mobile_no", mobileNo);
        // The regex keeps the first four-digit run of the last SMS; the verify reply carries the
        // new user id after "#".
        String userId = post(config.USER_VERIFY, "mobile_no", mobileNo, "name", "", "otp",
                Host.server.lastSms().replaceAll("\\D*(\\d{4}).*", "$1")).split("#")[1];
        // The location update sets the name and address that the user list and recharge screens
        // show later.
        post(config.USER_LOCATION_UPDATE, "userid", userId, "name", name, "deliveryLocation", "Lake Road", "flat_no", "4",
                "block", "", "buildingstreet", "Rose Villa", "pincode", "560001");
        return userId;
    }

    /** A daily subscription (ORDER_CONFIRM) of one pack; returns its id. */
    static String subscribe(String userId, String productId, String startIdate, String endIdate) {
        // The reply is split on "#", and the part after it is the subscription id.
        return post(config.ORDER_CONFIRM, "user_id", userId, "product_id", productId, "qty", "1", "IsSubsribe", "1",
                "start_idate", startIdate, "end_idate", endIdate, "paymentMode", "1", "deliverytime", "6 - 9 AM").split("#")[1];
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits until the list shows a row whose key holds value, and returns that row's position. */
    static int position(AdapterView<?> list, String key, String value) {
        // A one-element array holds the found index because the lambda cannot assign a local
        // variable.
        int[] at = {-1};
        Host.waitFor(() -> {
            // The adapter is checked on every pass because it can still be null before the
            // screen's data arrives.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Each adapter item is cast to RequestList and matched on its hasmap entry.
                if (value.equals(((RequestList) list.getAdapter().getItem(i)).hasmap.get(key))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** Waits until the list shows a row whose key holds value, and returns that row's view. */
    static View row(AdapterView<?> list, String key, String value) {
        int at = position(list, key, value);
        // A null convertView makes the adapter build a new view for that position.
        return list.getAdapter().getView(at, null, list);
    }

    /** A value of a list reply's row. */
    static String field(String reply, int row, String key) {
        // Parses the JSON reply into rows with MasterFunction.jsontoList and reads one key; it
        // throws if the row index is out of range.
        return MasterFunction.jsontoList(reply).get(row).hasmap.get(key);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both framework and support-library alert dialogs by casting to whichever kind
        // was shown last.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idling the main looper runs the work the button click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForDialog(String message) {
        Host.waitFor(() -> message.equals(Host.dialogMessage()));
    }

    private double sum(String sql) {
        String total = server.rows(sql).get(0).get("total");
        // SUM over no rows gives null in SQL, so an empty wallet counts as 0.
        return total == null ? 0 : Double.parseDouble(total);
    }

    @Test
    public void dashboardShowsNameAndKeepsProductsAndCategories() {
        ManagerDashboard dashboard = open(ManagerDashboard.class);
        List<Map<String, String>> products = server.rows("select productId, product_name from product order by productId");
        // The dashboard has finished loading when the name shows, the local product_details table
        // holds as many products synced today as the server has, and the category JSON is in
        // shared preferences.
        Host.waitFor(() -> text(dashboard, R.id.txt_name).equals("Ravi Kumar")
                && SqliteDb.raw_list(app(), "select * from product_details where syncidate='" + TODAY + "'").size() == products.size()
                && !app().getSharedPreferences("mcategorydetails", 0).getString("category", "").isEmpty());
        // Both lists are ordered by productId, so index i compares the same product on each side.
        ArrayList<RequestList> kept = SqliteDb.raw_list(app(), "select productId, product_name from product_details order by productId");
        for (int i = 0; i < products.size(); i++) {
            assertEquals(products.get(i).get("productId"), kept.get(i).hasmap.get("productId"));
            assertEquals(products.get(i).get("product_name"), kept.get(i).hasmap.get("product_name"));
        }
        String categories = app().getSharedPreferences("mcategorydetails", 0).getString("category", "");
        // The stored categories must number as many as the server's category rows.
        assertEquals(server.rows("select categoryId from category").size(), MasterFunction.jsontoList(categories).size());
    }

    @Test
    public void walletRechargeCreditsTheCustomer() {
        String userId = customer("9500000002", "Kavya Nair");
        WalletRecharge recharge = open(WalletRecharge.class);
        // The mobile number search must find the customer and show the user info block before a
        // recharge is tried.
        type(recharge, R.id.edt_mobile_no, "9500000002");
        click(recharge, R.id.iv_search);
        Host.waitFor(() -> text(recharge, R.id.txt_name).equals("Kavya Nair"));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.line_user_info).getVisibility());
        type(recharge, R.id.edt_recharge_amount, "250");
        click(recharge, R.id.txt_recharge);
        // Recharge asks for confirmation with the amount; the first press confirms, and the second
        // dismisses the success dialog, which reopens WalletRecharge.
        assertEquals("are you sure to recharge Rs. 250", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Recharge successfully.");
        press(DialogInterface.BUTTON_POSITIVE);

        WalletRecharge again = Host.open(Host.nextStarted());
        View recent = row(again.findViewById(R.id.list_view), "mobile_no", "9500000002");
        assertEquals("Kavya Nair", text(recent, R.id.txt_name));
        assertEquals(250, Double.parseDouble(text(recent, R.id.txt_recharge_amount)), 0);
        // The wallet list for the customer shows the 250 as its first credit.
        assertEquals(250, Double.parseDouble(field(post(config.WALLET_LIST, "userId", userId), 0, "credit")), 0);
    }

    @Test
    public void transactionHistoryShowsTotalsAndSearches() {
        customer("9500000003", "Farhan Ali");
        // A recharge is posted directly so the manager's wallet has at least this credit.
        post(config.MANAGER_WALLET_REACHARGE, "mobile_no", "9500000003", "recharge_amount", "120", "userId", "2");
        // Expected totals are read from the server after the recharge: all credits, and the
        // collected ones with collectedStatus '1'.
        double recharged = sum("select sum(credit) as total from wallet where managerId = 2");
        double collected = sum("select sum(credit) as total from wallet where managerId = 2 and collectedStatus = '1'");
        ManagerTransactionHistory history = open(ManagerTransactionHistory.class);
        // The wait covers both the text being filled and its value matching the server total
        // within 0.001.
        Host.waitFor(() -> !text(history, R.id.txt_total_recharge_amount).isEmpty()
                && Math.abs(Double.parseDouble(text(history, R.id.txt_total_recharge_amount)) - recharged) < 0.001);
        assertEquals(collected, Double.parseDouble(text(history, R.id.txt_pay_amount)), 0.001);
        assertEquals("Farhan Ali", text(row(history.findViewById(R.id.list_view), "mobile_no", "9500000003"), R.id.txt_name));

        type(history, R.id.edt_start_date, day(-1, "dd-MM-yyyy"));
        click(history, R.id.iv_search);
        // The count covers yesterday through today, matching the searched range.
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
        // The date column shows the sign-up date, which is today in dd-MM-yyyy form.
        assertEquals(day(0, "dd-MM-yyyy"), text(row, R.id.txt_date));
    }

    private static double localPrice(String productId) {
        // Reads a product's price from the local product_details table that the dashboard sync
        // filled.
        return Double.parseDouble(SqliteDb.raw_list(app(), "select price from product_details where productId='" + productId + "'")
                .get(0).hasmap.get("price"));
    }

    @Test
    public void posBillIsSavedListedAndSynced() {
        open(ManagerDashboard.class);
        // The bill screen needs the locally synced products and categories, so the dashboard runs
        // first and the test waits for both.
        Host.waitFor(() -> SqliteDb.raw_list(app(), "select * from product_details").size() > 0
                && !app().getSharedPreferences("mcategorydetails", 0).getString("category", "").isEmpty());
        PosNewBill bill = open(PosNewBill.class);
        // The number of products in category 25 is the count the bill screen must report.
        int vegetables = server.rows("select productId from product where categoryId = 25").size();
        Host.waitFor(() -> text(bill, R.id.tv_total).equals(vegetables + " items found"));
        ListView products = bill.findViewById(R.id.list_view);
        View tomato = row(products, "productId", "103");
        // Tomato is added and raised to 2, potato is added once, and onion is added then lowered,
        // which takes it out of the cart and leaves 2 items.
        tomato.findViewById(R.id.txt_add).performClick();
        tomato.findViewById(R.id.line_plus).performClick();
        row(products, "productId", "104").findViewById(R.id.txt_add).performClick();
        View onion = row(products, "productId", "105");
        onion.findViewById(R.id.txt_add).performClick();
        onion.findViewById(R.id.line_minus).performClick();
        assertEquals("Items 2", text(bill, R.id.txt_addItems));
        // The expected total is round(2 × tomato + potato) printed as a double; prices 36 and 27
        // would give "Total Rs. 99.0".
        assertEquals("Total Rs. " + (double) Math.round(2 * localPrice("103") + localPrice("104")), text(bill, R.id.txt_total));

        click(bill, R.id.iv_cart);
        Intent next = Host.nextStarted();
        // The bill number travels as the BillNo extra and keys both the local bill and the synced
        // server rows.
        String billNo = next.getStringExtra("BillNo");
        PosNewBillProductlist cart = Host.open(next);
        // Deleting potato and confirming leaves only the two tomatoes.
        row(cart.findViewById(R.id.list_view), "productid", "104").findViewById(R.id.img_del).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Items 1", text(cart, R.id.txt_addItems));
        assertEquals("Total Rs. " + (double) Math.round(2 * localPrice("103")), text(cart, R.id.txt_total));
        ((View) cart.findViewById(R.id.txt_addItems).getParent()).performClick();
        // Clicking the parent of the items label places the order.
        assertEquals("your order successfully place.", Host.dialogMessage());

        ManagerViewPosSell sell = open(ManagerViewPosSell.class);
        assertEquals("1 transaction found.", text(sell, R.id.tv_total));
        // Before sync the bill row's synced marker is hidden; after sync and a fresh search it
        // shows.
        assertEquals(View.GONE, row(sell.findViewById(R.id.list_view), "billno", billNo).findViewById(R.id.txt_synced).getVisibility());
        click(sell, R.id.btn_data_sync);
        waitForDialog("Data Synced Successfully.");
        Map<String, String> stored = server.rows("select total_price from pos_bill where managerId = 2 and billno = ?", billNo).get(0);
        // The server's stored total matches the rounded local total, and pos_item has one line
        // with qty 2.
        assertEquals(Math.round(2 * localPrice("103")), Double.parseDouble(stored.get("total_price")), 0);
        List<Map<String, String>> lines = server.rows("select productid, qty from pos_item where billno = ?", billNo);
        assertEquals(1, lines.size());
        assertEquals("2", lines.get(0).get("qty"));
        click(sell, R.id.iv_search);
        assertEquals(View.VISIBLE, row(sell.findViewById(R.id.list_view), "billno", billNo).findViewById(R.id.txt_synced).getVisibility());
    }

    @Test
    public void posRowsCountFromTheirOwnCartLineInACommaLocale() {
        open(ManagerDashboard.class);
        Host.waitFor(() -> SqliteDb.raw_list(app(), "select * from product_details").size() > 0
                && !app().getSharedPreferences("mcategorydetails", 0).getString("category", "").isEmpty());
        // A decimal price makes the line total depend on how the number is formatted.
        SqliteDb.execSQL("update product_details set price='36.5' where productId='103'");
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator; the finally block restores the
        // old locale so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            PosNewBill bill = open(PosNewBill.class);
            ListView products = bill.findViewById(R.id.list_view);
            View row = row(products, "productId", "103");
            row.findViewById(R.id.txt_add).performClick();
            row.findViewById(R.id.line_plus).performClick();
            // Add followed by two plus taps gives qty 3, and 3 × 36.5 = 109.5, which must be
            // stored with a point.
            row.findViewById(R.id.line_plus).performClick();
            // The same row view is reused for potato, which is not in the cart yet.
            products.getAdapter().getView(position(products, "productId", "104"), row, products);
            // Tapping add on the reused view must add potato with qty 1 and leave tomato at 3.
            row.findViewById(R.id.txt_add).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        ArrayList<RequestList> cart = SqliteDb.raw_list(app(), "select productid, qty, totalprice from pos_cart_details order by productid");
        assertEquals("103 3 109.5", cart.get(0).hasmap.get("productid") + " " + cart.get(0).hasmap.get("qty") + " " + cart.get(0).hasmap.get("totalprice"));
        assertEquals("104 1", cart.get(1).hasmap.get("productid") + " " + cart.get(1).hasmap.get("qty"));
    }

    @Test
    public void posSellSearchListsTheWholeDateRange() {
        SqliteDb db = new SqliteDb(app());
        // Two local bills are written directly, then marked as bills, and one is back-dated to
        // yesterday.
        db.addToPosBillWise(new Local_data(app()).getWritableDatabase(), "2", "50.0", "1700000000001");
        db.addToPosBillWise(new Local_data(app()).getWritableDatabase(), "2", "60.0", "1700000000002");
        SqliteDb.execSQL("update pos_cart_billwise_details set isBill='1'");
        SqliteDb.execSQL("update pos_cart_billwise_details set reg_idate='" + day(-1, "yyyyMMdd") + "' where billno='1700000000001'");
        ManagerViewPosSell sell = open(ManagerViewPosSell.class);
        // The default view counts only today's bill; the range from yesterday to today counts
        // both.
        assertEquals("1 transaction found.", text(sell, R.id.tv_total));
        type(sell, R.id.edt_start_date, day(-1, "dd-MM-yyyy"));
        type(sell, R.id.edt_enddate, day(0, "dd-MM-yyyy"));
        click(sell, R.id.iv_search);
        assertEquals("2 transaction found.", text(sell, R.id.tv_total));
    }

    @Test
    public void wrongInputAndEmptyWorkGiveTheAppsMessages() {
        WalletRecharge recharge = open(WalletRecharge.class);
        click(recharge, R.id.iv_search);
        // An empty mobile number is refused with a message.
        assertEquals("please enter registered user mobile no.", Host.dialogMessage());
        type(recharge, R.id.edt_mobile_no, "95000");
        click(recharge, R.id.txt_recharge);
        // A five-digit number fails the 10-digit check.
        assertEquals("please enter correct 10 digits registered user mobile no.", Host.dialogMessage());
        type(recharge, R.id.edt_mobile_no, "9599999999");
        click(recharge, R.id.iv_search);
        waitForDialog("Invalid Mobile No., please enter registered mobile no.");
        // An unregistered number hides the user info block, and recharge then asks for an amount.
        assertEquals(View.GONE, recharge.findViewById(R.id.line_user_info).getVisibility());
        click(recharge, R.id.txt_recharge);
        assertEquals("please enter recharge amount.", Host.dialogMessage());

        String subscriptionId = subscribe(customer("9500000009", "Suresh Menon"), "109", TODAY, TODAY);
        Dialog cancel = ManagerDeliveryTest.itemDialog(subscriptionId, "109");
        ((Spinner) cancel.findViewById(R.id.spnr_delivery)).setSelection(1);
        cancel.findViewById(R.id.txt_submit).performClick();
        // Cancelling without a reason is refused, and the delivery keeps status 1.
        assertEquals("please write cancelled reason", Host.dialogMessage());
        assertEquals("1", server.rows("select orderStatusId from delivery where subscriptionId = ?", subscriptionId).get(0).get("orderStatusId"));

        PosNewBill bill = open(PosNewBill.class);
        click(bill, R.id.iv_cart);
        // An empty cart blocks going to the cart screen.
        assertEquals("no any item added in cart. add new item", Host.dialogMessage());
        new SqliteDb(app()).addToPosBill(new Local_data(app()).getWritableDatabase(),
                "2", "25", "103", "Tomato", "Kg", "1", "36", "36.0", "http://127.0.0.1/img.png", "", "1700000000000");
        // The cart line is back-dated with MasterFunction.add_hour(0, -45, ...), so placing the
        // bill reports the cart as expired.
        SqliteDb.execSQL("update pos_cart_details set reg_idate='" + MasterFunction.add_hour(0, -45, "yyyyMMdd")
                + "', regtime='" + MasterFunction.add_hour(0, -45, "hh:mm:ss a") + "'");
        PosNewBillProductlist cart = Host.open(new Intent(app(), PosNewBillProductlist.class).putExtra("BillNo", "1700000000000"));
        ((View) cart.findViewById(R.id.txt_addItems).getParent()).performClick();
        assertEquals("your product added in to cart more than 30 minutes. so your cart item has expired.", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the expiry message empties the local cart.
        assertEquals(0, SqliteDb.raw_list(app(), "select * from pos_cart_details").size());

        ManagerViewPosSell sell = open(ManagerViewPosSell.class);
        click(sell, R.id.btn_data_sync);
        // With no local bills to send, sync reports that no records exist.
        waitForDialog("No record exists");
    }
}
