/*
 * Robolectric tests drive the customer screens from end to end against the ApiServer that answers
 * the app's requests. The tests read and change its database directly through rows(). Each test
 * signs up or signs in a user and moves between screens by clicking views. It then checks both
 * what the screens show and what the server stored. Helpers chain the screens: next() opens the
 * activity the previous click started, settle() waits for requests to finish, and row() waits for
 * a list to show a text. All dates are built from TODAY, so the expected rows hold on any day.
 */
package com.pellavio.app.naturalagrofarm;

import static com.pellavio.app.naturalagrofarm.Host.drawer;
import static com.pellavio.app.naturalagrofarm.Host.text;
import static com.pellavio.app.naturalagrofarm.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pellavio.app.naturalagrofarm.fragment.Profile;
import com.pellavio.app.naturalagrofarm.user.CartProductList;
import com.pellavio.app.naturalagrofarm.user.OrderSuccess;
import com.pellavio.app.naturalagrofarm.user.SubscriptionDetails;
import com.pellavio.app.naturalagrofarm.user.SubscriptionList;
import com.pellavio.app.naturalagrofarm.user.UCartOrderlist;
import com.pellavio.app.naturalagrofarm.user.UCartProductlist;
import com.pellavio.app.naturalagrofarm.utils.ExpandableHeightGridView;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    /**
     * Each test signing up uses its own mobile number, which keeps the per-user queries of
     * different tests apart.
     */
    private final ApiServer server = Host.server;

    /**
     * Positions in the payment-mode list that choose() taps.
     */
    static final int CASH = 0, WALLET = 1;
    /**
     * Fixed once when the class loads. Every date a test types or queries is an offset from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    /**
     * BASIC_ISO_DATE gives yyyyMMdd, the form the server's idate columns and the local cart's
     * reg_idate hold.
     */
    static String idate(LocalDate d) {
        return d.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * The day-month-year form the screens show and their date fields accept.
     */
    static String dmy(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /**
     * The caller has to act before the next click starts another screen, since this takes the last
     * started intent.
     */
    static <T extends Activity> T next() {
        return Host.open(Host.nextStarted());
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until no request of the app shows its progress dialog. */
    static void settle() {
        // Only a ProgressDialog that is still showing blocks. Alert dialogs left open by earlier
        // steps do not.
        Host.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Matches the text as a substring in the view or any descendant TextView. "Milk" therefore
     * also matches a row showing "Cow Milk".
     */
    static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The row of the list that shows the text, once the list has it. */
    static View row(ListView list, String text) {
        // A one-element array, because the lambda cannot assign a local variable. Each try builds
        // the rows fresh with getView(i, null, list), and the first matching row wins.
        View[] row = new View[1];
        Host.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                row[0] = list.getAdapter().getView(i, null, list);
                if (shows(row[0], text)) return true;
            }
            return false;
        });
        return row[0];
    }

    /**
     * A hidden list counts as zero rows without its adapter being read, so the screen's empty
     * state counts as empty.
     */
    static int rows(ListView list) {
        return list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    static void choose(int which) {
        // The latest dialog may be the support-library or the framework AlertDialog. Either way,
        // the item at position which is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    static void confirm() {
        // button1 is the positive button. Idling the main looper then runs the work the click
        // posted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new customer up through the login, OTP and address screens; returns the user id. */
    String signUp(String mobile) {
        // setup() takes the login screen through create, start and resume, so the form can be
        // typed into at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_no, mobile);
        login.findViewById(R.id.txt_signin).performClick();
        OtpVerification otp = next();
        Host.waitFor(() -> server.lastSms() != null && server.lastSms().contains(mobile));
        // Keeps the first run of four digits in the SMS. "Your OTP is 4821." gives "4821".
        type(otp, R.id.edt_otp, server.lastSms().replaceAll("\\D*(\\d{4}).*", "$1"));
        otp.findViewById(R.id.txt_confirm).performClick();
        AddressUpdate address = next();
        int[] fields = {R.id.edt_yourname, R.id.edt_delivery_location, R.id.edt_flat_no, R.id.edt_building_street, R.id.edt_pincode};
        String[] values = {"Customer " + mobile, "MG Road", "12", "Lake View", "560001"};
        for (int i = 0; i < fields.length; i++) type(address, fields[i], values[i]);
        address.findViewById(R.id.txt_update).performClick();
        // The screen started after the address update is taken off the list but not opened.
        Host.nextStarted();
        // The new user's id is read from the server's table, since no screen shows it.
        return server.rows("select userId from app_user where mobile_no = ?", mobile).get(0).get("userId");
    }

    void credit(String userId, int amount) {
        // Inserts one wallet credit of amount, dated today with a debit of 0. Wrapping the insert
        // in "select from final table" lets rows() run it.
        server.rows("select * from final table (insert into wallet(userId, credit, debit, description, idate, wdate, wtime)"
                + " values (?, ?, 0, 'Wallet recharge', ?, ?, '09:00:00 AM'))", userId, amount, idate(TODAY), dmy(TODAY));
    }

    static void days(AddProductDetails details, int position) {
        ((Spinner) details.findViewById(R.id.spinner_recharge)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void startOn(AddProductDetails details, LocalDate day) {
        details.findViewById(R.id.line_start_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        confirm();
    }

    /** Goes from the categories through Milk and Cow Milk to the payment screen. */
    static CartDetails toPayment(Consumer<AddProductDetails> choices) {
        // Always orders from the Milk category's Cow Milk product.
        CategoryList categories = start(CategoryList.class);
        row(categories.findViewById(R.id.list_view), "Milk").performClick();
        AddProduct products = next();
        row(products.findViewById(R.id.list_view), "Cow Milk").performClick();
        AddProductDetails details = next();
        // Runs the work the details screen posted, so choices see its final spinner and buttons.
        shadowOf(Looper.getMainLooper()).idle();
        choices.accept(details);
        details.findViewById(R.id.rel_bottom).performClick();
        CartDetails payment = next();
        settle();
        return payment;
    }

    static void pay(Activity payment, int mode) {
        payment.findViewById(R.id.rel_proceed).performClick();
        choose(mode);
        confirm();
    }

    /** Orders Cow Milk and returns the order id OrderSuccess shows. */
    static String orderMilk(Consumer<AddProductDetails> choices, int mode) {
        pay(toPayment(choices), mode);
        OrderSuccess success = next();
        // The order id is the digits after "OrderId " in the confirmation text.
        return text(success, R.id.txt_confmsg).replaceAll(".*OrderId (\\d+).*", "$1");
    }

    /** The day page of the home screen for the date. */
    static View dayPage(MainActivity home, LocalDate day) {
        settle();
        // The day pages are child fragments of the home fragment. Each carries its yyyy-MM-dd
        // "date" argument, which LocalDate.toString() matches. get() throws if no page with that
        // date exists.
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return homeFragment.getChildFragmentManager().getFragments().stream()
                .filter(page -> day.toString().equals(page.getArguments().getString("date"))).findFirst().get().getView();
    }

    @Test
    public void homeShowsEachDaysDeliveries() {
        signUp("9400000001");
        // One Cow Milk order on day choice 1 with deliver-once and subscribe, paid in cash.
        // Afterwards today's delivery is set to status 2, which the home page shows as Delivered.
        String order = orderMilk(d -> {
            days(d, 1);
            d.findViewById(R.id.txt_deliver_once).performClick();
            d.findViewById(R.id.txt_subscribe).performClick();
        }, CASH);
        server.rows("select * from final table (update delivery set orderStatusId = '2' where subscriptionId = ? and idate = ?)",
                order, idate(TODAY));

        MainActivity home = start(MainActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tab 8 of 16 is today: positions 0 to 7 are the eight past days, and 9 to 15 are seven
        // days ahead.
        assertEquals(16, tabs.getTabCount());
        assertEquals(8, tabs.getSelectedTabPosition());
        // Stripping every non-digit from the tab label leaves the day of the month.
        assertEquals(TODAY.getDayOfMonth(), Integer.parseInt(tabs.getTabAt(8).getText().toString().replaceAll("\\D", "")));

        View today = dayPage(home, TODAY);
        assertEquals("TODAY DELIVERY", text(today, R.id.txt_deliveries));
        assertEquals("Delivered", text(row(today.findViewById(R.id.list_view), "Cow Milk"), R.id.txt_order_status));
        // Two days ahead still holds a pending Cow Milk, while three days ahead has none.
        View third = dayPage(home, TODAY.plusDays(2));
        assertEquals("Pending", text(row(third.findViewById(R.id.list_view), "Cow Milk"), R.id.txt_order_status));
        assertEquals("NO DELIVERIES", text(dayPage(home, TODAY.plusDays(3)), R.id.txt_deliveries));
        // The add-product button is hidden on a past day's page.
        assertEquals(View.GONE, dayPage(home, TODAY.minusDays(1)).findViewById(R.id.line_add_product).getVisibility());

        today.findViewById(R.id.line_add_product).performClick();
        assertEquals(CategoryList.class.getName(), Host.nextStarted().getComponent().getClassName());

        // Building the view a second time still gives 16 tabs, not extra ones.
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View again = homeFragment.onCreateView(home.getLayoutInflater(), null, null);
        assertEquals(16, ((TabLayout) again.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void subscribesFromTomorrowPayingFromWallet() {
        String user = signUp("9400000002");
        // With qty 2 (one plus tap) and three deliveries, the debit is 3 × 2 × 30 = 180.
        credit(user, 1000);
        String order = orderMilk(d -> {
            d.findViewById(R.id.line_plus).performClick();
            days(d, 1);
            startOn(d, TODAY.plusDays(1));
        }, WALLET);

        List<Map<String, String>> deliveries = server.rows("select idate, qty from delivery where subscriptionId = ? order by idate", order);
        // Three deliveries from tomorrow, so the last one falls three days ahead.
        assertEquals(3, deliveries.size());
        assertEquals(idate(TODAY.plusDays(1)), deliveries.get(0).get("idate"));
        assertEquals(idate(TODAY.plusDays(3)), deliveries.get(2).get("idate"));
        assertEquals("2", deliveries.get(0).get("qty"));
        // Exactly one debit of 180 whose description ends with ": " and the order id.
        assertEquals(1, server.rows("select * from wallet where userId = ? and debit = 180 and description like ?",
                user, "%: " + order).size());

        MainActivity home = start(MainActivity.class);
        row(dayPage(home, TODAY.plusDays(1)).findViewById(R.id.list_view), "Cow Milk");
        // Nothing today, since the subscription starts tomorrow.
        assertEquals("NO DELIVERIES", text(dayPage(home, TODAY), R.id.txt_deliveries));
    }

    @Test
    public void minusStopsAtAQuantityOfOne() {
        signUp("9400000010");
        // Minus on the starting quantity leaves qty 1. total_price 30 is one unit on the default
        // day choice.
        String order = orderMilk(d -> d.findViewById(R.id.line_minus).performClick(), CASH);
        Map<String, String> sent = server.rows("select qty, total_price from subscription where subscriptionId = ?", order).get(0);
        assertEquals("1", sent.get("qty"));
        assertEquals(30, Double.parseDouble(sent.get("total_price")), 0);
    }

    static CartProductList shop(String categoryId, String categoryName) {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), CartProductList.class)
                .putExtra("categoryId", categoryId).putExtra("categoryName", categoryName));
    }

    static void checkout(Activity cart) {
        ((View) cart.findViewById(R.id.txt_total).getParent()).performClick();
        settle();
    }

    /** Adds one product of the shop to the cart and pays for the cart; returns the cart screen. */
    static UCartProductlist buyOne(CartProductList shop, String product, int mode) {
        row(shop.findViewById(R.id.list_view), product).findViewById(R.id.txt_add).performClick();
        shop.findViewById(R.id.iv_cart).performClick();
        UCartProductlist cart = next();
        settle();
        checkout(cart);
        choose(mode);
        confirm();
        return cart;
    }

    @Test
    public void addsToTheCartOnACommaDecimalDevice() {
        Locale kept = Locale.getDefault();
        // Price 36.5 has a decimal part, which the German locale writes with a comma. The finally
        // block restores the locale and the price of 36 that the other cart totals assume.
        server.rows("select * from final table (update product set price = 36.5 where productId = 103)");
        Locale.setDefault(Locale.GERMANY);
        try {
            Host.signIn("1", "9000000001", "1");
            CartProductList shop = shop("25", "Vegetables");
            row(shop.findViewById(R.id.list_view), "Tomato").findViewById(R.id.txt_add).performClick();
            assertEquals("Items 1", text(shop, R.id.txt_addItems));
        } finally {
            Locale.setDefault(kept);
            server.rows("select * from final table (update product set price = 36 where productId = 103)");
        }
    }

    @Test
    public void shopsTheCartAndChecksOutInCash() {
        String user = signUp("9400000003");
        CategoryList categories = start(CategoryList.class);
        row(categories.findViewById(R.id.list_view), "Vegetables").performClick();
        CartProductList shop = next();
        ListView list = shop.findViewById(R.id.list_view);
        View tomato = row(list, "Tomato");
        tomato.findViewById(R.id.txt_add).performClick();
        // Tomato goes to qty 2, and Potato is added then taken off by minus. One item remains: 2 ×
        // 36 = 72.
        tomato.findViewById(R.id.line_plus).performClick();
        View potato = row(list, "Potato");
        potato.findViewById(R.id.txt_add).performClick();
        potato.findViewById(R.id.line_minus).performClick();
        assertEquals("Items 1", text(shop, R.id.txt_addItems));
        assertEquals("Total Rs. 72.0", text(shop, R.id.txt_total));
        // A second shop screen shows Tomato at 2, so the quantity was kept outside the first
        // screen.
        assertEquals("2", text(row(shop("25", "Vegetables").findViewById(R.id.list_view), "Tomato"), R.id.txt_ltr));
        settle();
        ((Spinner) shop.findViewById(R.id.ddl_categroy_name)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "Banana").findViewById(R.id.txt_add).performClick();
        assertEquals("Items 2", text(shop, R.id.txt_addItems));
        assertEquals("Total Rs. 127.0", text(shop, R.id.txt_total));

        shop.findViewById(R.id.iv_cart).performClick();
        UCartProductlist cart = next();
        settle();
        ListView items = cart.findViewById(R.id.list_view);
        assertEquals(2, rows(items));
        row(items, "Banana").findViewById(R.id.img_del).performClick();
        // Deleting Banana needs the confirmation, after which one row is left.
        confirm();
        assertEquals(1, rows(items));
        checkout(cart);
        choose(CASH);
        confirm();
        // The bill id is the transaction_id extra of the screen started after payment.
        String bill = Host.nextStarted().getStringExtra("transaction_id");

        assertEquals("[{total_price=72, product_name=Tomato, qty=2}]", server.rows("select o.total_price, i.product_name, i.qty"
                + " from cart_order o join cart_item i on i.orderId = o.orderId where o.orderId = ? and o.userId = ?", bill, user).toString());
        // A paid cart leaves no rows in the local cart_details table.
        assertEquals(0, SqliteDb.raw_list(cart, "select * from cart_details").size());
    }

    @Test
    public void walletShowsBalanceAndOpensThePaidOrder() {
        String user = signUp("9400000004");
        credit(user, 1000);
        String order = orderMilk(d -> days(d, 1), WALLET);
        MainActivity home = start(MainActivity.class);
        drawer(home, R.id.nav_wallet);
        WalletActivity wallet = next();
        settle();
        // 1000 credited minus 90, which is three deliveries of one unit at 30.
        assertEquals("910.00", text(wallet, R.id.txt_wallet_amount));
        ListView entries = wallet.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, row(entries, "Wallet recharge").findViewById(R.id.rel_credit).getVisibility());
        View debit = row(entries, "order: " + order);
        assertEquals(View.VISIBLE, debit.findViewById(R.id.rel_debit).getVisibility());
        assertEquals("90", text(debit, R.id.dr_amount));

        // Tapping a debit row opens the order list, and its order opens the details screen.
        debit.performClick();
        SubscriptionList orders = next();
        row(orders.findViewById(R.id.list_view), "Order Id : " + order).performClick();
        SubscriptionDetails details = next();
        settle();
        assertEquals("Paid", text(details, R.id.txt_payment_status));
        ListView deliveries = details.findViewById(R.id.list_view);
        assertEquals(3, rows(deliveries));
        assertEquals("Pending", text(row(deliveries, dmy(TODAY.plusDays(2))), R.id.txt_order_status));
    }

    /** Searches a history screen between the two days and returns the count it shows. */
    static String search(Activity history, LocalDate from, LocalDate to) {
        // Both dates are typed in dd-MM-yyyy form before the search is run.
        type(history, R.id.edt_start_date, dmy(from));
        type(history, R.id.edt_enddate, dmy(to));
        history.findViewById(R.id.iv_search).performClick();
        settle();
        return text(history, R.id.tv_total);
    }

    @Test
    public void orderHistoryListsOrdersBetweenTwoDates() {
        signUp("9400000005");
        String order = orderMilk(d -> {
            d.findViewById(R.id.txt_deliver_once).performClick();
            startOn(d, TODAY.plusDays(2));
        }, CASH);
        MainActivity home = start(MainActivity.class);
        drawer(home, R.id.nav_order_history);
        OrderHistory history = next();
        // The order is placed today and delivered two days ahead. Searching yesterday to today
        // finds it, while a later empty range finds nothing.
        assertEquals("0 order found.", search(history, TODAY.plusDays(5), TODAY.plusDays(6)));
        assertEquals("1 order found.", search(history, TODAY.minusDays(1), TODAY));
        View row = row(history.findViewById(R.id.list_view), "Order Id : " + order);
        String day = dmy(TODAY.plusDays(2));
        // Deliver-once from two days ahead gives the same start and end day.
        assertEquals("( " + day + " to " + day + " )", text(row, R.id.txt_start_end_date));
        assertEquals("Unpaid", text(row, R.id.txt_payment_status));

        row.performClick();
        SubscriptionDetails details = next();
        settle();
        ListView deliveries = details.findViewById(R.id.list_view);
        assertEquals(1, rows(deliveries));
        assertEquals("Delivery date : " + day, text(row(deliveries, "Cow Milk"), R.id.txt_delivery_date));
        // Searching an empty range again leaves the list empty, with no rows from the earlier
        // search.
        assertEquals("0 order found.", search(history, TODAY.plusDays(5), TODAY.plusDays(6)));
        assertEquals(0, ((ListView) history.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void cartOrdersShowEachBillWithItsItems() throws InterruptedException {
        signUp("9400000006");
        buyOne(shop("25", "Vegetables"), "Onion", CASH);
        String bill = Host.nextStarted().getStringExtra("transaction_id");
        // Status '1' on the bill shows as Delivered on the group row. Its item still shows its own
        // Pending state.
        server.rows("select * from final table (update cart_order set status = '1' where orderId = ?)", bill);

        MainActivity home = start(MainActivity.class);
        drawer(home, R.id.nav_cart_order);
        UCartOrderlist orders = next();
        // A range ending yesterday finds no bill bought today.
        assertEquals("0 transaction found.", search(orders, TODAY.minusDays(3), TODAY.minusDays(1)));
        assertEquals("1 transaction found.", search(orders, TODAY.minusDays(3), TODAY));
        ListView list = orders.findViewById(R.id.list_view);
        View group = list.getAdapter().getView(0, null, list);
        assertEquals("Delivered", text(group, R.id.txt_deliver_status));
        ExpandableHeightGridView grid = group.findViewById(R.id.expendablegridview);
        Host.waitFor(() -> grid.getAdapter() != null);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Onion", text(item, R.id.txt_item));
        assertEquals("Qty : 1", text(item, R.id.txt_qty));
        assertEquals("Pending", text(item, R.id.txt_deliver_status));

        buyOne(shop("25", "Vegetables"), "Tomato", CASH);
        Host.nextStarted();
        assertEquals("2 transaction found.", search(orders, TODAY.minusDays(3), TODAY));
        // With two bills, position 0 holds the Tomato bill. Its row view is then rebound to
        // position 1, the Onion bill.
        View reused = list.getAdapter().getView(0, null, list);
        ExpandableHeightGridView reusedGrid = reused.findViewById(R.id.expendablegridview);
        // The Tomato bill's items come back meanwhile but are handed over only after the row is reused for the Onion bill.
        Thread.sleep(2000);
        list.getAdapter().getView(1, reused, list);
        shadowOf(Looper.getMainLooper()).idle();
        // The late Tomato answer is dropped: the grid stays empty until the Onion bill's own items arrive.
        assertTrue(reusedGrid.getAdapter() == null
                || "Onion".equals(text(reusedGrid.getAdapter().getView(0, null, reusedGrid), R.id.txt_item)));
        Host.waitFor(() -> reusedGrid.getAdapter() != null);
        assertEquals("Onion", text(reusedGrid.getAdapter().getView(0, null, reusedGrid), R.id.txt_item));
    }

    @Test
    public void profileShowsAndSavesTheAddress() {
        String user = signUp("9400000007");
        MainActivity home = start(MainActivity.class);
        drawer(home, R.id.nav_profile);
        Profile profile = next();
        settle();
        assertEquals("MG Road", text(profile, R.id.edt_delivery_location));
        int[] ids = {R.id.edt_name, R.id.edt_delivery_location, R.id.edt_flat_no, R.id.edt_building_street, R.id.edt_pincode};
        String[] messages = {"please write your name", "please write your delivery location.", "please write your flat no.",
                "please enter building street address.", "please enter your delivery address pincode."};
        // Each required field is blanked in turn. Its message is checked, then its value is put
        // back so the next field's check stands alone.
        for (int i = 0; i < ids.length; i++) {
            String kept = text(profile, ids[i]);
            type(profile, ids[i], "");
            profile.findViewById(R.id.btn_update).performClick();
            assertEquals(messages[i], Host.dialogMessage());
            type(profile, ids[i], kept);
        }
        type(profile, R.id.edt_delivery_location, "Park Street");
        profile.findViewById(R.id.btn_update).performClick();
        settle();
        // After the valid save, both the toast and the server's address row show the new location.
        assertEquals("delivery location update", ShadowToast.getTextOfLatestToast());
        assertEquals("Park Street", server.rows("select delivery_location from address where userId = ?", user)
                .get(0).get("delivery_location"));
    }

    static void support(String title, String message) {
        MainActivity home = start(MainActivity.class);
        drawer(home, R.id.nav_support);
        // Idling lets the support fragment replace the home tabs in frame_container before its
        // fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View form = home.findViewById(R.id.frame_container);
        ((EditText) form.findViewById(R.id.edt_title)).setText(title);
        ((EditText) form.findViewById(R.id.edt_msg)).setText(message);
        form.findViewById(R.id.btn_send).performClick();
        settle();
    }

    @Test
    public void supportSendsAndStoresTheQuery() {
        Host.signIn("1", "9000000001", "1");
        // Blank title is checked first, then blank message, and only a full form is sent.
        support("", "");
        assertEquals("please write title", Host.dialogMessage());
        support("Milk came late", "");
        assertEquals("please write your message", Host.dialogMessage());
        support("Milk came late", "The milk came at 11 today.");
        assertEquals("Thanks for giving feedback. ", Host.dialogMessage());
        assertEquals("The milk came at 11 today.", server.rows("select message from support_query where userId = 1 and title = ?",
                "Milk came late").get(0).get("message"));

        // An id the server has no user for makes the send fail with the error message.
        Host.signIn("999999", "9400000008", "1");
        support("Milk came late", "Again.");
        assertEquals("Error Occured while sending your query.", Host.dialogMessage());
    }

    static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Keys and values alternate, so an odd count would index past the array.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushShowsNotificationOpeningTheNamedScreen() {
        FcmMessage service = Robolectric.buildService(FcmMessage.class).create().get();
        // A message carrying only data, with usertype "3", opens MainActivity.
        service.onMessageReceived(push("title", "Milk delivered", "message", "Your milk is at the door", "url", "", "usertype", "3"));
        // The gcm.n. keys give the RemoteMessage a notification payload. That notification opens
        // LoginActivity.
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Fresh paneer", "gcm.n.body", "Paneer is back in stock"));

        ShadowNotificationManager manager = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications can be posted off the main thread, so the test waits for both before
        // reading them.
        Host.waitFor(() -> manager.getAllNotifications().size() == 2);
        Map<String, String> opens = new HashMap<>();
        for (Notification shown : manager.getAllNotifications()) {
            opens.put(shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(MainActivity.class.getName(), opens.get("Milk delivered / Your milk is at the door"));
        assertEquals(LoginActivity.class.getName(), opens.get("Fresh paneer / Paneer is back in stock"));
    }

    @Test
    public void walletShortCartExpiryAndEmptyCartGiveTheAppsMessages() {
        String user = signUp("9400000009");
        String short_ = "Oops, your wallet amount is less of order amount. please recharge first.";
        // No wallet credit, so paying three days from the wallet is refused and nothing is stored.
        pay(toPayment(d -> days(d, 1)), WALLET);
        assertEquals(short_, Host.dialogMessage());
        assertEquals(0, server.rows("select * from subscription where userId = ?", user).size());

        CartProductList shop = shop("25", "Vegetables");
        shop.findViewById(R.id.iv_cart).performClick();
        assertEquals("no any item added in cart. add new item", Host.dialogMessage());
        UCartProductlist cart = buyOne(shop, "Tomato", WALLET);
        assertEquals(short_, Host.dialogMessage());

        String expired = "your product added in to cart more than 30 minutes. so your cart item has expired.";
        // A cart added yesterday counts as expired.
        SqliteDb.execSQL("update cart_details set reg_idate = '" + idate(TODAY.minusDays(1)) + "'");
        checkout(cart);
        assertEquals(expired, Host.dialogMessage());
        // Dismissed so that the next checkout's dialog is the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        // Added 40 minutes ago today is past the 30-minute limit too. Confirming empties the cart,
        // returns to MainActivity and stores no bill.
        Date added = new Date(System.currentTimeMillis() - 40 * 60000);
        SqliteDb.execSQL("update cart_details set reg_idate = '" + new SimpleDateFormat("yyyyMMdd").format(added)
                + "', regtime = '" + new SimpleDateFormat("hh:mm:ss a").format(added) + "'");
        checkout(cart);
        assertEquals(expired, Host.dialogMessage());
        confirm();
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(0, SqliteDb.raw_list(cart, "select * from cart_details").size());
        assertEquals(0, server.rows("select * from cart_order where userId = ?", user).size());
    }
}
