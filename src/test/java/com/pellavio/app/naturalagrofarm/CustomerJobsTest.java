package com.pellavio.app.naturalagrofarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.user.OrderSuccess;
import com.pellavio.app.naturalagrofarm.user.SubscriptionDetails;
import com.pellavio.app.naturalagrofarm.user.SubscriptionList;
import com.pellavio.app.naturalagrofarm.user.UCartOrderlist;
import com.pellavio.app.naturalagrofarm.user.UCartProductlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    private final ApiServer server = Host.server;

    static final int CASH = 0, WALLET = 1;
    static final LocalDate TODAY = LocalDate.now();

    static String idate(LocalDate d) {
        return d.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String dmy(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    static <T extends Activity> T next() {
        return Host.open(Host.nextStarted());
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until no request of the app shows its progress dialog. */
    static void settle() {
        Host.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The row of the list that shows the text, once the list has it. */
    static View row(ListView list, String text) {
        View[] found = new View[1];
        Host.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (shows(row, text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static int rows(ListView list) {
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    static void drawer(Activity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) home).onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** Picks an item of the latest choice dialog. */
    static void choose(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Taps the positive button of the latest dialog. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new customer up through the login, OTP and address screens; returns the user id. */
    String signUp(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_no, mobile);
        login.findViewById(R.id.txt_signin).performClick();
        OtpVerification otp = next();
        Host.waitFor(() -> server.lastSms() != null && server.lastSms().contains(mobile));
        type(otp, R.id.edt_otp, server.lastSms().replaceAll("\\D*(\\d{4}).*", "$1"));
        otp.findViewById(R.id.txt_confirm).performClick();
        AddressUpdate address = next();
        type(address, R.id.edt_yourname, "Customer " + mobile);
        type(address, R.id.edt_delivery_location, "MG Road");
        type(address, R.id.edt_flat_no, "12");
        type(address, R.id.edt_building_street, "Lake View");
        type(address, R.id.edt_pincode, "560001");
        address.findViewById(R.id.txt_update).performClick();
        Host.nextStarted();
        return server.rows("select userId from app_user where mobile_no = ?", mobile).get(0).get("userId");
    }

    void credit(String userId, int amount) {
        server.rows("select * from final table (insert into wallet(userId, credit, debit, description, idate, wdate, wtime)"
                + " values (?, ?, 0, 'Wallet recharge', ?, ?, '09:00:00 AM'))", userId, amount, idate(TODAY), dmy(TODAY));
    }

    static void days(AddProductDetails details, int position) {
        ((Spinner) details.findViewById(R.id.spinner_recharge)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void startOn(AddProductDetails details, LocalDate day) {
        details.findViewById(R.id.line_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Goes from the categories through Milk and Cow Milk to the payment screen. */
    static CartDetails toPayment(Consumer<AddProductDetails> choices) {
        CategoryList categories = start(CategoryList.class);
        row(categories.findViewById(R.id.list_view), "Milk").performClick();
        AddProduct products = next();
        row(products.findViewById(R.id.list_view), "Cow Milk").performClick();
        AddProductDetails details = next();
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
        return text(success.getWindow().getDecorView(), R.id.txt_confmsg).replaceAll(".*OrderId (\\d+).*", "$1");
    }

    static List<Map<String, String>> deliveries(ApiServer server, String order) {
        return server.rows("select idate, qty, orderStatusId from delivery where subscriptionId = ? order by idate", order);
    }

    /** The day page of the home screen for the date. */
    static View dayPage(MainActivity home, LocalDate day) {
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        String date = day.toString();
        for (Fragment page : homeFragment.getChildFragmentManager().getFragments()) {
            if (date.equals(page.getArguments().getString("date"))) {
                settle();
                return page.getView();
            }
        }
        throw new AssertionError("no page for " + date);
    }

    @Test
    public void homeShowsEachDaysDeliveries() {
        signUp("9400000001");
        String order = orderMilk(d -> {
            days(d, 1);
            d.findViewById(R.id.txt_deliver_once).performClick();
            d.findViewById(R.id.txt_subscribe).performClick();
        }, CASH);
        server.rows("select * from final table (update delivery set orderStatusId = '2' where subscriptionId = ? and idate = ?)",
                order, idate(TODAY));

        MainActivity home = start(MainActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(16, tabs.getTabCount());
        assertEquals(8, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(8, tabs.getSelectedTabPosition());
        assertEquals(TODAY.getDayOfMonth(), Integer.parseInt(tabs.getTabAt(8).getText().toString().replaceAll("\\D", "")));
        assertEquals(TODAY.minusDays(8).getDayOfMonth(), Integer.parseInt(tabs.getTabAt(0).getText().toString().replaceAll("\\D", "")));

        View today = dayPage(home, TODAY);
        assertEquals("TODAY DELIVERY", text(today, R.id.txt_deliveries));
        assertEquals("Delivered", text(row(today.findViewById(R.id.list_view), "Cow Milk"), R.id.txt_order_status));
        View third = dayPage(home, TODAY.plusDays(2));
        assertEquals("Pending", text(row(third.findViewById(R.id.list_view), "Cow Milk"), R.id.txt_order_status));
        assertEquals("NO DELIVERIES", text(dayPage(home, TODAY.plusDays(3)), R.id.txt_deliveries));
        assertEquals(View.GONE, dayPage(home, TODAY.minusDays(1)).findViewById(R.id.line_add_product).getVisibility());

        today.findViewById(R.id.line_add_product).performClick();
        assertEquals(CategoryList.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void subscribesFromTomorrowPayingFromWallet() {
        String user = signUp("9400000002");
        credit(user, 1000);
        String order = orderMilk(d -> {
            d.findViewById(R.id.line_plus).performClick();
            days(d, 1);
            startOn(d, TODAY.plusDays(1));
        }, WALLET);

        List<Map<String, String>> deliveries = deliveries(server, order);
        assertEquals(3, deliveries.size());
        assertEquals(idate(TODAY.plusDays(1)), deliveries.get(0).get("idate"));
        assertEquals(idate(TODAY.plusDays(3)), deliveries.get(2).get("idate"));
        assertEquals("2", deliveries.get(0).get("qty"));
        assertEquals(1, server.rows("select * from wallet where userId = ? and debit = 180 and description like ?",
                user, "%: " + order).size());

        MainActivity home = start(MainActivity.class);
        row(dayPage(home, TODAY.plusDays(1)).findViewById(R.id.list_view), "Cow Milk");
        assertEquals("NO DELIVERIES", text(dayPage(home, TODAY), R.id.txt_deliveries));
    }
}
