/*
 * Exercises the manager's delivery screens against the stub API server after each test signs in as
 * the manager. Customers, subscriptions and cart orders are created straight through Host.post
 * with ManagerJobsTest's helpers. The screens are then driven by clicks, and their effects are
 * read back from the server's delivery and cart_order tables. The last test uses reusedRowGrid to
 * check that a list row view rebound to another row shows that row's items, even when the first
 * row's item request comes back later. itemDialog is also used by ManagerJobsTest.
 */
package com.pellavio.app.naturalagrofarm.manager;

import static com.pellavio.app.naturalagrofarm.Host.post;
import static com.pellavio.app.naturalagrofarm.Host.text;
import static com.pellavio.app.naturalagrofarm.Host.type;
import static com.pellavio.app.naturalagrofarm.manager.ManagerJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pellavio.app.naturalagrofarm.Host;
import com.pellavio.app.naturalagrofarm.ManagerDashboard;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerDeliveryTest {

    private final ApiServer server = Host.server;

    @Before
    public void signInAsManager() {
        Host.signIn("2", "9000000002", "2");
    }

    /**
     * get(0) assumes the subscription already has a delivery row for TODAY.
     */
    private String status(String subscriptionId) {
        return server.rows("select orderStatusId from delivery where subscriptionId = ? and idate = ?", subscriptionId, TODAY)
                .get(0).get("orderStatusId");
    }

    /** Opens today's deliveries and taps Deliver on the product's item of that subscription. */
    static Dialog itemDialog(String subscriptionId, String productId) {
        TodayDeliveryUserList screen = open(TodayDeliveryUserList.class);
        AdapterView<?> grid = row(screen.findViewById(R.id.list_view), "subscriptionId", subscriptionId)
                .findViewById(R.id.expendablegridview);
        View item = row(grid, "productId", productId);
        // The item must still read Pending before the tap, so each test starts from an undelivered
        // state.
        assertEquals("Pending", text(item, R.id.txt_order_status));
        item.findViewById(R.id.txt_deliver).performClick();
        // The dialog opened by the tap is taken from Robolectric's record of the latest dialog
        // shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void todaysDeliveriesAreDeliveredOrCancelledAndSearched() {
        String userId = customer("9500000005", "Mohan Rao");
        String milk = subscribe(userId, "101", TODAY, TODAY);
        String curd = subscribe(userId, "108", TODAY, TODAY);

        // Submitting the dialog unchanged delivers the milk item, which the server records as
        // status 2.
        itemDialog(milk, "101").findViewById(R.id.txt_submit).performClick();
        Host.waitFor(() -> status(milk).equals("2"));
        // Spinner position 1 with a reason entered turns the submit into a cancellation, recorded
        // as status 3 with the reason stored.
        Dialog cancel = itemDialog(curd, "108");
        ((Spinner) cancel.findViewById(R.id.spnr_delivery)).setSelection(1);
        ((EditText) cancel.findViewById(R.id.edt_reason)).setText("Door locked");
        cancel.findViewById(R.id.txt_submit).performClick();
        Host.waitFor(() -> status(curd).equals("3"));
        assertEquals("Door locked", server.rows("select reason from delivery where subscriptionId = ?", curd).get(0).get("reason"));

        TodayDeliveryUserList screen = open(TodayDeliveryUserList.class);
        // A reopened list labels the status-2 subscription Delivered and the status-3 one
        // Cancelled.
        assertEquals("Delivered", text(row(screen.findViewById(R.id.list_view), "subscriptionId", milk), R.id.txt_deliver_status));
        assertEquals("Cancelled", text(row(screen.findViewById(R.id.list_view), "subscriptionId", curd), R.id.txt_deliver_status));
        // The same statuses come back from CHECK_TODAY_DELIVERIES in creation order, milk at row 0
        // and curd at row 1.
        String dayPage = post(config.CHECK_TODAY_DELIVERIES, "userId", userId, "idate", TODAY);
        assertEquals("2", field(dayPage, 0, "orderStatusId"));
        assertEquals("3", field(dayPage, 1, "orderStatusId"));

        // Searching from yesterday lists past records, where the item shows its delivery date and
        // no Deliver button.
        type(screen, R.id.edt_start_date, day(-1, "dd-MM-yyyy"));
        click(screen, R.id.iv_search);
        Host.waitFor(() -> text(screen, R.id.tv_total).endsWith(" transaction found."));
        View past = row(screen.findViewById(R.id.list_view), "subscriptionId", milk);
        View item = row((AdapterView<?>) past.findViewById(R.id.expendablegridview), "productId", "101");
        assertEquals("Delivery : " + day(0, "dd-MM-yyyy"), text(item, R.id.txt_start_date));
        assertEquals(View.GONE, item.findViewById(R.id.txt_deliver).getVisibility());
    }

    @Test
    public void checkedItemsOfACustomerAreDeliveredTogether() {
        String userId = customer("9500000006", "Nisha Paul");
        String cow = subscribe(userId, "101", TODAY, TODAY);
        String buffalo = subscribe(userId, "102", TODAY, TODAY);
        TodayDeliveryUserList screen = open(TodayDeliveryUserList.class);
        // Tapping a customer's row opens the item list with that customer's id as the customerId
        // extra.
        row(screen.findViewById(R.id.list_view), "subscriptionId", cow).performClick();
        Intent next = Host.nextStarted();
        assertEquals(userId, next.getStringExtra("customerId"));

        TodayDeliverItemList items = Host.open(next);
        assertEquals("Nisha Paul", text(items, R.id.txt_activityname));
        ListView list = items.findViewById(R.id.list_view);
        CheckBox box = row(list, "productId", "101").findViewById(R.id.checkbox);
        box.setChecked(true);
        // The checked row's view reused for the buffalo milk shows that item unchecked.
        list.getAdapter().getView(position(list, "productId", "102"), (View) box.getParent(), list);
        // The adapter must reset the box from the row's own data; a box left checked would mark
        // the buffalo item without the user checking it.
        assertFalse(box.isChecked());
        // Checking the reused box now marks the buffalo item, and the cow item stays checked from
        // before, so one confirmation delivers both.
        box.setChecked(true);
        click(items, R.id.txt_today_deliver);
        press(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> status(cow).equals("2") && status(buffalo).equals("2"));
    }

    @Test
    public void deliveryHistoryOpensFromTheDrawer() {
        String userId = customer("9500000007", "Omkar Jain");
        // The subscription starts yesterday so the searched range below has delivery rows on both
        // days.
        subscribe(userId, "102", day(-1, "yyyyMMdd"), TODAY);
        ManagerDashboard dashboard = open(ManagerDashboard.class);
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_deliver_history));
        MDeliverHistory history = Host.open(Host.nextStarted());

        type(history, R.id.edt_start_date, day(-1, "dd-MM-yyyy"));
        type(history, R.id.edt_enddate, day(0, "dd-MM-yyyy"));
        click(history, R.id.iv_search);
        View row = row(history.findViewById(R.id.list_view), "mobile_no", "9500000007");
        assertEquals("Omkar Jain", text(row, R.id.txt_name));
        assertEquals("Pending", text(row, R.id.txt_deliver_status));
        // The expected count is every delivery row of customers under managerId 2 in the two-day
        // range, so the screen's total must cover the whole range.
        int found = server.rows("select d.Id from delivery d join app_user u on u.userId = d.userId"
                + " where u.managerId = 2 and d.idate between ? and ?", day(-1, "yyyyMMdd"), TODAY).size();
        assertEquals(found + " transaction found.", text(history, R.id.tv_total));
    }

    @Test
    public void cartOrdersAreDeliveredWithCashAndSearched() {
        String userId = customer("9500000008", "Priya Das");
        // The reply carries the order id after "#"; totalAmount 99.0 is 2 × 36 for product 103
        // plus 1 × 27 for product 104.
        String orderId = post(config.CART_ITEM_ORDER_SENT, "userId", userId, "mobileno", "9500000008", "paymentMode", "1",
                "deliveryId", "", "totalAmount", "99.0", "cart_details",
                "[{\"Id\":1,\"productid\":\"103\",\"qty\":\"2\",\"productprice\":\"36\",\"totalprice\":\"72\"},"
                        + "{\"Id\":2,\"productid\":\"104\",\"qty\":\"1\",\"productprice\":\"27\",\"totalprice\":\"27\"}]").split("#")[1];
        CartOrder orders = open(CartOrder.class);
        View row = row(orders.findViewById(R.id.list_view), "orderId", orderId);
        assertEquals("Pending", text(row, R.id.txt_deliver_status));
        AdapterView<?> grid = row.findViewById(R.id.expendablegridview);
        assertEquals("Potato", text(row(grid, "productId", "104"), R.id.txt_product_details));
        row.findViewById(R.id.txt_deliver).performClick();
        Dialog deliver = ShadowDialog.getLatestDialog();
        // The deliver dialog fills the received amount with the order total, 99.
        assertEquals(99, Double.parseDouble(((EditText) deliver.findViewById(R.id.edt_receive_amount)).getText().toString()), 0);
        deliver.findViewById(R.id.txt_submit).performClick();
        // Submitting asks for confirmation, which press answers with the positive button.
        press(DialogInterface.BUTTON_POSITIVE);
        // Status 1, IsCashReceived 1 and receiveamount 99 show that the order was delivered with
        // the cash taken.
        Host.waitFor(() -> server.rows("select status from cart_order where orderId = ?", orderId).get(0).get("status").equals("1"));
        Map<String, String> order = server.rows("select IsCashReceived, receiveamount from cart_order where orderId = ?", orderId).get(0);
        assertEquals("1", order.get("IsCashReceived"));
        assertEquals(99, Double.parseDouble(order.get("receiveamount")), 0);
        // UCART_BILLWISE_LIST for today returns the same status for the order.
        assertEquals("1", field(post(config.UCART_BILLWISE_LIST, "userId", userId, "startIdate", TODAY, "endIdate", TODAY), 0, "status"));

        // A second order is left pending to check that search results hide Deliver even on pending
        // rows.
        String pending = cartOrder(userId, "105");
        CartOrder search = open(CartOrder.class);
        type(search, R.id.edt_start_date, day(-1, "dd-MM-yyyy"));
        click(search, R.id.iv_search);
        Host.waitFor(() -> text(search, R.id.tv_total).endsWith(" transaction found."));
        View past = row(search.findViewById(R.id.list_view), "orderId", orderId);
        assertEquals("Delivered", text(past, R.id.txt_deliver_status));
        assertEquals(View.GONE, past.findViewById(R.id.txt_deliver).getVisibility());
        View stillPending = row(search.findViewById(R.id.list_view), "orderId", pending);
        assertEquals("Pending", text(stillPending, R.id.txt_deliver_status));
        assertEquals(View.GONE, stillPending.findViewById(R.id.txt_deliver).getVisibility());
    }

    /** A cash cart order (CART_ITEM_ORDER_SENT) of one pack; returns its id. */
    private static String cartOrder(String userId, String productId) {
        // The cart line carries only productid and qty, and the total is fixed at 30 whatever the
        // product.
        return post(config.CART_ITEM_ORDER_SENT, "userId", userId, "mobileno", "", "paymentMode", "1", "deliveryId", "",
                "totalAmount", "30", "cart_details", "[{\"Id\":1,\"productid\":\"" + productId + "\",\"qty\":\"1\"}]").split("#")[1];
    }

    /**
     * Binds a new row view to the first row and, once that row's items have come back but are not
     * read yet, reuses the view for the second row; then reads the answers one at a time until one
     * has filled the view's grid, and returns the grid.
     */
    private static AdapterView<?> reusedRowGrid(AdapterView<?> list, String key, String first, String second) throws Exception {
        int from = position(list, key, first), to = position(list, key, second);
        // A null convertView builds a fresh view bound to the first row, which starts that row's
        // item load.
        View view = list.getAdapter().getView(from, null, list);
        // The pause lets the first row's reply arrive while its result is still queued on the main
        // looper.
        Thread.sleep(1000);
        // Rebinding the same view to the second row queues that row's own request.
        list.getAdapter().getView(to, view, list);
        AdapterView<?> grid = view.findViewById(R.id.expendablegridview);
        // Runs at most 750 rounds of one main-looper task and 20 ms each, about 15 seconds; the
        // grid is returned even if it never got an adapter.
        for (int i = 0; grid.getAdapter() == null && i < 750; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        return grid;
    }

    @Test
    public void aReusedRowShowsItsOwnItemsOnly() throws Exception {
        String userId = customer("9500000010", "Ravi Iyer");
        String tomatoes = cartOrder(userId, "103"), potatoes = cartOrder(userId, "104");
        AdapterView<?> items = reusedRowGrid(open(CartOrder.class).findViewById(R.id.list_view), "orderId", tomatoes, potatoes);
        // The grid of the view rebound to the potato order must show Potato, not the tomato
        // order's item.
        assertEquals("Potato", text(items.getAdapter().getView(0, null, items), R.id.txt_product_details));
        String cow = subscribe(userId, "101", TODAY, TODAY), buffalo = subscribe(userId, "102", TODAY, TODAY);
        // The same check on today's deliveries, where the rebound view must show product 102.
        items = reusedRowGrid(open(TodayDeliveryUserList.class).findViewById(R.id.list_view), "subscriptionId", cow, buffalo);
        assertEquals("102", text(items.getAdapter().getView(0, null, items), R.id.txt_product_id));
    }
}
