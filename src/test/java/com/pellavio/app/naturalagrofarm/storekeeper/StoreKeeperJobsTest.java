/*
 * Drives the store keeper's screens under Robolectric against the ApiServer held by Host. A
 * customer cart order is placed through the customer endpoints, found in the store keeper's order
 * list for today or for a date range, and opened as a bill. The bill is then printed on a shadow
 * Bluetooth printer and the bytes it wrote are read back. Further tests cover purchase entry and
 * upload, the purchased-stock view, each screen's input checks, a database first created at
 * version 1, and the shared MasterFunction helpers. Helpers sign in as store keeper 3, open
 * screens from the dashboard drawer, and poll with Host.waitFor before asserting on replies that
 * arrive later.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import static com.pellavio.app.naturalagrofarm.Host.post;
import static com.pellavio.app.naturalagrofarm.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.pellavio.app.naturalagrofarm.Host;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.android.volley.CacheDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StoreKeeperJobsTest {

    /**
     * Shared with Host so that tests can read its tables with rows(...) and check what the screens
     * stored.
     */
    private final ApiServer server = Host.server;

    /** A JSON object of the given keys and text values. */
    static String json(String... keyValues) {
        StringBuilder json = new StringBuilder();
        // Arguments alternate key, value, so an odd count throws ArrayIndexOutOfBoundsException.
        // The first pair opens the brace and each later pair is preceded by a comma: json("a",
        // "1", "b", "2") gives {"a":"1","b":"2"}. Values are inserted unescaped, so they must not
        // contain quotes or backslashes.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.append(i == 0 ? "{" : ",").append('"').append(keyValues[i]).append("\":\"").append(keyValues[i + 1]).append('"');
        }
        return json.append('}').toString();
    }

    static String date(String format, int daysFromToday) {
        // Shifts the current time by whole days of 86400000 ms, and the long literal keeps the
        // product from overflowing int. date("yyyyMMdd", -3) formats the moment three days ago in
        // the default time zone.
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + daysFromToday * 86400000L));
    }

    /** A new customer's cash cart order for today (2 Tomato, 1 Onion), sent as the customer app does; its order id. */
    static String cartOrder(String mobile, String name) {
        post(config.OTP_SEND, "mobile_no", mobile);
        // The regex drops leading non-digits, keeps the next four digits and drops the rest, so an
        // SMS reading "code 1234 valid" yields "1234". The user id is the text between the reply's
        // first and second '#'.
        String userId = post(config.USER_VERIFY, "mobile_no", mobile, "name", "", "otp",
                Host.server.lastSms().replaceAll("\\D*(\\d{4}).*", "$1")).split("#")[1];
        // The name and "Park Street" given here are what the receipt test later expects to be
        // printed after "Deliver to".
        post(config.USER_LOCATION_UPDATE, "userid", userId, "name", name, "deliveryLocation", "Park Street", "flat_no", "4", "block", "",
                "buildingstreet", "Rose Villa", "pincode", "700016", "latitude", "0.0", "longitude", "0.0");
        // The placeholders fill Id, productid, product_name, productunitname, qty, productprice
        // and totalprice in that order. Both lines carry today's dates so the order shows in the
        // store keeper's list for today.
        String line = "{\"Id\":%d,\"userid\":\"" + userId + "\",\"categoryid\":\"25\",\"productid\":\"%s\",\"product_name\":\"%s\","
                + "\"productunitname\":\"%s\",\"qty\":\"%s\",\"productprice\":\"%s\",\"totalprice\":\"%s\",\"reg_date\":\""
                + date("dd/MM/yyyy", 0) + "\",\"reg_idate\":\"" + date("yyyyMMdd", 0) + "\",\"regtime\":\"10:00:00 AM\"}";
        // Tomato has unit "1", qty 2 at 36, giving 72, and Onion has unit "500", qty 1 at 24,
        // giving 24. Their sum of 96 matches the totalAmount sent with the order.
        String cart = "[" + String.format(line, 1, "103", "Tomato", "1", "2", "36", "72") + ","
                + String.format(line, 2, "105", "Onion", "500", "1", "24", "24") + "]";
        return post(config.CART_ITEM_ORDER_SENT, "userId", userId, "mobileno", mobile, "paymentMode", "1", "deliveryId", "0",
                "totalAmount", "96.0", "cart_details", cart).split("#")[1];
    }

    /** Picks a drawer item of a dashboard and returns the screen it starts. */
    public static Intent drawer(Activity dashboard, int itemId) {
        Host.drawer(dashboard, itemId);
        return Host.nextStarted();
    }

    /** Taps a button of the dialog shown last: android.R.id.button1 (positive) or button2. */
    public static void answer(int button) {
        // Idling the main looper runs whatever the click posted, such as dismissing the dialog or
        // reloading a list, before the test continues.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        // Each call builds a new row view with no convertView, so rowShowing returns a second
        // build of the matching row rather than the very view it inspected.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list row whose view shows the text in the view with that id, or null. */
    public static View rowShowing(ListView list, int id, String shown) {
        ListAdapter adapter = list.getAdapter();
        // The null check makes the lookup return null while the screen has no adapter yet, which
        // lets waitFor conditions poll before the reply arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (text(row(list, i), id).equals(shown)) {
                return row(list, i);
            }
        }
        return null;
    }

    private static <T extends Activity> T storeKeeper(int drawerItem) {
        Host.signIn("3", "9000000003", "3");
        // The generic return type is taken from the caller's variable, so a drawer item that opens
        // a different screen fails with ClassCastException at the assignment.
        return Host.open(drawer(Robolectric.buildActivity(StoreKeeperDashboard.class).setup().get(), drawerItem));
    }

    private StoreKeeperBillPrint openBill(String orderId) {
        ListView rows = storeKeeper(R.id.nav_cart_order).findViewById(R.id.list_view);
        // Order rows show their id as "#Order Id : " followed by the id.
        Host.waitFor(() -> rowShowing(rows, R.id.txt_orderid, "#Order Id : " + orderId) != null);
        rowShowing(rows, R.id.txt_orderid, "#Order Id : " + orderId).performClick();
        StoreKeeperBillPrint bill = Host.open(Host.nextStarted());
        // The bill is returned only once its item list has an adapter, so callers can use the
        // items right away.
        Host.waitFor(() -> ((ListView) bill.findViewById(R.id.expendablegridview)).getAdapter() != null);
        return bill;
    }

    @Test
    public void cartOrdersOfTodayAndOfADateRangeOpenTheirBill() {
        String orderId = cartOrder("9600000001", "Nila Sen");
        StoreKeeperTodayDeliveryUserList list = storeKeeper(R.id.nav_cart_order);
        ListView rows = list.findViewById(R.id.list_view);
        Host.waitFor(() -> rowShowing(rows, R.id.txt_orderid, "#Order Id : " + orderId) != null);

        // Searching is expected to install a new adapter, so waiting for a different instance than
        // today's shows the range reply has been applied. Only the start date is changed, and the
        // end date keeps what the screen already holds.
        ListAdapter today = rows.getAdapter();
        ((EditText) list.findViewById(R.id.edt_start_date)).setText(date("dd-MM-yyyy", -3));
        list.findViewById(R.id.iv_search).performClick();
        Host.waitFor(() -> rows.getAdapter() != today);
        rowShowing(rows, R.id.txt_orderid, "#Order Id : " + orderId).performClick();

        StoreKeeperBillPrint bill = Host.open(Host.nextStarted());
        assertEquals("Nila Sen", text(bill, R.id.txt_name));
        assertEquals("9600000001", text(bill, R.id.txt_mobile_no));
        // The order was sent with totalAmount "96.0", and the bill is expected to show it as 96
        // after the rupee string.
        assertEquals(bill.getString(R.string.rs) + " 96", text(bill, R.id.txt_Amount));
        ListView items = bill.findViewById(R.id.expendablegridview);
        Host.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        assertEquals("Tomato", text(row(items, 0), R.id.txt_product_details));
        // Tomato was sent with productunitname "1" and qty "2", and the row shows them as "1 (Kg)
        // * 2".
        assertEquals("1 (Kg) * 2", text(row(items, 0), R.id.txt_total_qty));
        assertEquals("Onion", text(row(items, 1), R.id.txt_product_details));
    }

    @Test
    public void printsTheBillOnThePairedPrinter() throws Exception {
        String orderId = cartOrder("9600000002", "Tara Bose");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow named here is for the address the picker will return, and that device is the
        // only bonded one.
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // With the adapter enabled, Scan goes straight to the picker; the disabled path, which
        // first asks to enable Bluetooth, is covered in checksAndOtherBranches.
        shadowOf(adapter).setEnabled(true);
        StoreKeeperBillPrint bill = openBill(orderId);

        bill.findViewById(R.id.Scan).performClick();
        Intent pick = Host.nextStarted();
        DeviceListActivity devices = Host.open(pick);
        ((ListView) devices.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
        // Robolectric does not route one activity's result to another, so the picker's result code
        // and intent are handed to the bill by hand.
        shadowOf(bill).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        Host.waitFor(() -> "DeviceConnected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Connected :Printer", text(bill, R.id.txt_connect_status));

        bill.findViewById(R.id.print).performClick();
        // The printed bytes are read from the shadow socket's output sink for the same device. The
        // test expects this to be where the bill's print job was written.
        InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each poll drains the bytes available so far. It stops once the output ends with
        // underscores and seven newlines, the tail the receipt is expected to finish with.
        Host.waitFor(() -> {
            while (printed.available() > 0) {
                bytes.write(printed.read());
            }
            return bytes.toString().endsWith("___\n\n\n\n\n\n\n");
        });
        String receipt = bytes.toString();
        // In the printed lines, Onion's unit of 500 is printed as ".5Kg". "Total Qty = 2" counts
        // the two item lines rather than the quantities 2 + 1, and 72 + 24 gives the total amount
        // of 96.
        for (String part : new String[] {"Ord.Id : #" + orderId + " ", "Deliver to : Tara Bose( 9600000002 )\n Park Street",
                "\nTomato            2  Kg  36   72\nOnion             1  .5Kg  24   24\n", "Total Qty = 2  Total Amount = 96\n"}) {
            assertTrue(part, receipt.contains(part));
        }

        bill.findViewById(R.id.dis).performClick();
        // Disconnecting is expected to turn the adapter off and clear the status text.
        assertFalse(adapter.isEnabled());
        assertEquals("", text(bill, R.id.txt_connect_status));
    }

    /**
     * In these tests, spinner index 0 gives Kg ("Total : 3 Kg") and index 1 gives Gram ("Qty :
     * 5Gram").
     */
    private static void buy(View product, String qty, String rate, int unit) {
        ((EditText) product.findViewById(R.id.edt_qty)).setText(qty);
        ((EditText) product.findViewById(R.id.edt_rate)).setText(rate);
        ((Spinner) product.findViewById(R.id.spnr_unit)).setSelection(unit);
        product.findViewById(R.id.txt_add).performClick();
    }

    private AddNewStockItem purchase() {
        AddNewStockItem add = storeKeeper(R.id.nav_purchase_stock);
        Host.waitFor(() -> ((ListView) add.findViewById(R.id.list_view)).getAdapter() != null);
        return add;
    }

    @Test
    public void purchasedStockIsUploadedOnThePickedInvoiceDate() {
        AddNewStockItem add = purchase();
        add.findViewById(R.id.edt_invoice_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        answer(android.R.id.button1);
        ListView products = add.findViewById(R.id.list_view);
        View tomato = rowShowing(products, R.id.txt_product_details, "Tomato");
        buy(tomato, "3", "40", 0);
        assertEquals("Total : 3 Kg", text(tomato, R.id.txt_total));
        // Potato is added only so that it can be deleted on the next screen, which leaves Tomato
        // as the single uploaded row.
        buy(rowShowing(products, R.id.txt_product_details, "Potato"), "5", "25", 1);
        add.findViewById(R.id.txt_proceed).performClick();

        Intent next = Host.nextStarted();
        AddNewStockItemView bill = Host.open(next);
        ListView rows = bill.findViewById(R.id.list_view);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Qty : 5Gram", text(row(rows, 1), R.id.txt_qty));
        // Deleting asks for confirmation, and the positive button removes the row, so the count
        // drops from 2 to 1.
        row(rows, 1).findViewById(R.id.img_del).performClick();
        answer(android.R.id.button1);
        assertEquals(1, rows.getAdapter().getCount());
        bill.findViewById(R.id.txt_save).performClick();
        Host.waitFor(() -> "Item added successfully.".equals(Host.dialogMessage()));
        answer(android.R.id.button1);
        assertEquals(StoreKeeperDashboard.class.getName(), Host.nextStarted().getComponent().getClassName());

        // The query is limited to user 3 and the bill number the purchase screen passed in the
        // "BillNo" extra, so only this bill's rows are compared.
        assertEquals("[{productName=Tomato, qty=3, unit_name=Kg, rate=40, userType=3, purchase_date=05/03/2024, purchase_idate=20240305}]",
                server.rows("select productName, qty, unit_name, rate, userType, purchase_date, purchase_idate from purchase"
                        + " where userId = ? and billno = ?", "3", next.getStringExtra("BillNo")).toString());
    }

    @Test
    public void stockViewShowsTodaysPurchasesAndADateRange() {
        String bought = date("dd/MM/yyyy", -10), boughtI = date("yyyyMMdd", -10);
        // The row is registered today but purchased ten days ago, and the current millisecond time
        // keeps its bill number apart from other runs.
        assertEquals("success", post(config.ADD_NEW_STOCK_ITEM, "product_purchase_list", "[" + json("Id", "1", "categoryId", "25", "productId", "103",
                "productName", "Beetroot", "productHname", "", "unit_qty", "kg", "unit_name", "Kg", "qty", "7", "rate", "31",
                "userId", "3", "userType", "3", "saleqty", "31", "saleunit", "7", "reg_date", date("dd/MM/yyyy", 0),
                "reg_idate", date("yyyyMMdd", 0), "reg_time", "10:00:00 AM", "IsSync", "0", "billno", "" + System.currentTimeMillis(),
                "isBill", "1", "purchase_date", bought, "purchase_idate", boughtI) + "]"));
        StockItemView stock = storeKeeper(R.id.nav_purchase_stock_view);
        ListView rows = stock.findViewById(R.id.list_view);
        // The row is expected in today's view, so that view goes by the registration date and not
        // the purchase date.
        Host.waitFor(() -> rowShowing(rows, R.id.txt_item, "Beetroot") != null);

        ListAdapter today = rows.getAdapter();
        ((EditText) stock.findViewById(R.id.edt_start_date)).setText(date("dd-MM-yyyy", -11));
        ((EditText) stock.findViewById(R.id.edt_enddate)).setText(date("dd-MM-yyyy", -9));
        stock.findViewById(R.id.iv_search).performClick();
        Host.waitFor(() -> rows.getAdapter() != today);
        View beetroot = rowShowing(rows, R.id.txt_item, "Beetroot");
        assertEquals(bought, text(beetroot, R.id.txt_date));
        assertEquals("Qty : 7Kg", text(beetroot, R.id.txt_qty));
        assertEquals("Rate : 31", text(beetroot, R.id.txt_rate));
    }

    @Test
    public void checksAndOtherBranches() throws Exception {
        AddNewStockItem add = purchase();
        add.findViewById(R.id.txt_proceed).performClick();
        assertEquals("no any item added in cart. add new item", Host.dialogMessage());
        View tomato = rowShowing(add.findViewById(R.id.list_view), R.id.txt_product_details, "Tomato");
        // Each entry holds qty, rate and the expected message. The order follows the checks: blank
        // qty, zero qty, blank rate, then zero rate, each tested with the earlier fields valid.
        String[][] checks = {{"", "", "write product qty"}, {"0", "", "please write product of qty greatter of 0."},
                {"2", "", "write product rate"}, {"2", "0", "please write product of rate greatter of 0."}};
        for (String[] check : checks) {
            buy(tomato, check[0], check[1], 0);
            assertEquals(check[2], Host.dialogMessage());
        }
        buy(tomato, "2", "30", 0);
        ListView products = add.findViewById(R.id.list_view);
        // Passing the Tomato row as convertView for another position checks that a reused row
        // comes back with empty fields and a hidden total.
        View reused = products.getAdapter().getView(products.getAdapter().getCount() - 1, tomato, products);
        assertEquals("", text(reused, R.id.edt_qty) + text(reused, R.id.edt_rate));
        assertEquals(View.GONE, reused.findViewById(R.id.txt_total).getVisibility());
        add.findViewById(R.id.txt_proceed).performClick();
        AddNewStockItemView bill = Host.open(Host.nextStarted());
        // Removing the only item and saving gives the same empty-cart message as the purchase
        // screen, and answering it finishes the bill screen.
        row(bill.findViewById(R.id.list_view), 0).findViewById(R.id.img_del).performClick();
        answer(android.R.id.button1);
        bill.findViewById(R.id.txt_save).performClick();
        assertEquals("no any item added in cart. add new item", Host.dialogMessage());
        answer(android.R.id.button1);
        assertTrue(bill.isFinishing());

        StoreKeeperTodayDeliveryUserList orders = storeKeeper(R.id.nav_cart_order);
        // A missing start date is reported before a missing end date. A valid range with no orders
        // shows "0 transaction found." and hides the list.
        EditText start = orders.findViewById(R.id.edt_start_date), end = orders.findViewById(R.id.edt_enddate);
        start.setText("");
        orders.findViewById(R.id.iv_search).performClick();
        assertEquals("please select start date", Host.dialogMessage());
        start.setText("01-01-2000");
        end.setText("");
        orders.findViewById(R.id.iv_search).performClick();
        assertEquals("please select end date", Host.dialogMessage());
        end.setText("02-01-2000");
        orders.findViewById(R.id.iv_search).performClick();
        Host.waitFor(() -> text(orders, R.id.tv_total).equals("0 transaction found."));
        assertEquals(View.GONE, orders.findViewById(R.id.list_view).getVisibility());

        StockItemView stock = Host.open(new Intent(orders, StockItemView.class));
        ((EditText) stock.findViewById(R.id.edt_start_date)).setText("");
        stock.findViewById(R.id.iv_search).performClick();
        assertEquals("please select start date", Host.dialogMessage());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        StoreKeeperBillPrint print = openBill(cartOrder("9600000003", "Uma Pal"));
        print.findViewById(R.id.Scan).performClick();
        // With Bluetooth off, Scan asks to enable it. Cancelling shows a toast, and accepting on
        // the second Scan opens the picker.
        Intent enable = shadowOf(print).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(print).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("Message", ShadowToast.getTextOfLatestToast());
        print.findViewById(R.id.Scan).performClick();
        shadowOf(print).receiveResult(shadowOf(print).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent pick = Host.nextStarted();
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
        // A printer that is off: its socket fails to connect.
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:DD").createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // The picker's result is given that address, and the test then waits for the progress
        // dialog to close with the status still empty.
        shadowOf(print).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", "00:11:22:AA:BB:DD"));
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(print, R.id.txt_connect_status));
    }

    @Test
    public void anInstallOfVersionOneGetsEveryLaterTable() {
        // Builds the database at version 1 with only two tables and the older cart_details
        // columns, then closes it so the app's helper opens it next.
        new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), Local_data.db_name, null, 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("Create Table session_details (session_name,session_values)");
                db.execSQL("Create Table cart_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,userid text,qty text)");
            }
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();
        // A missing table or column would make these queries fail, so zero rows shows that
        // SqliteDb brought the version 1 file up to date.
        assertEquals(0, SqliteDb.raw_list(RuntimeEnvironment.getApplication(), "select * from product_purchase_list").size());
        assertEquals(0, SqliteDb.raw_list(RuntimeEnvironment.getApplication(), "select product_Hname from cart_details").size());
    }

    @Test
    public void sharedHelpersKeepOneRequestQueueAndReadEveryReply() {
        // A one-element array lets the reply lambda count replies even though a captured local
        // must be effectively final.
        int[] answers = {0};
        for (int i = 0; i < 3; i++) {
            MasterFunction.request(RuntimeEnvironment.getApplication(), config.PRODUCT_CATEGORY_LIST, new HashMap<>(), false, reply -> answers[0]++, false);
        }
        Host.waitFor(() -> answers[0] == 3);
        // At most one Volley CacheDispatcher thread after three requests shows that MasterFunction
        // reuses a single request queue.
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count() <= 1);

        // A reply holding an error object instead of rows is expected to give an empty list rather
        // than throw.
        assertEquals(0, MasterFunction.jsontoList("{\"error\":\"no rows\"}").size());

        Locale locale = Locale.getDefault();
        // The German locale uses a comma as decimal separator, so this checks that rounding to
        // 3.14 does not depend on the default locale. The finally block restores the locale for
        // the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3.14, new MasterFunction(RuntimeEnvironment.getApplication()).DecimalFormat(3.14159), 0);
        } finally {
            Locale.setDefault(locale);
        }

        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        new MasterFunction(screen).hideKeyboad();
        // hideKeyboad is run on a real activity, whose input method shadow must then report the
        // soft keyboard as hidden.
        assertFalse(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }
}
