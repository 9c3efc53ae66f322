/*
 * Drives the admin screens end to end against the shared stub API server from Host. The first test
 * edits rates on the rate chart product list, removes one edited entry on the update screen, sends
 * the rest, and then reopens the list to read what the server now returns. A finally block writes
 * fixed rates back for products 108 and 109. The second test records a stock purchase and then
 * checks that a rate chart with no edits refuses to go on. Row lookup and dialog answers come from
 * the store keeper test helpers.
 */
package com.pellavio.app.naturalagrofarm.admin;

import static com.pellavio.app.naturalagrofarm.Host.text;
import static com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperJobsTest.answer;
import static com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperJobsTest.drawer;
import static com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperJobsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pellavio.app.naturalagrofarm.Host;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.storekeeper.AddNewStockItem;
import com.pellavio.app.naturalagrofarm.storekeeper.AddNewStockItemView;
import com.pellavio.app.naturalagrofarm.storekeeper.StockItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import stubs.webapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AdminRateChartTest {

    private final ApiServer server = Host.server;

    /**
     * Signs in first, then builds AdminDashboard through Robolectric's setup(), which takes it
     * through create, start and resume before returning it.
     */
    private static AdminDashboard dashboard() {
        Host.signIn("4", "9000000004", "4");
        return Robolectric.buildActivity(AdminDashboard.class).setup().get();
    }

    /**
     * Callers compare the result with null inside Host.waitFor, so it may be null until the list
     * has loaded the named product.
     */
    private static View row(ListView list, String productName) {
        return rowShowing(list, R.id.txt_product_details, productName);
    }

    @Test
    public void changedRatesReachTheServerAndTheNextProductList() {
        AdminDashboard dashboard = dashboard();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // Re-selects the rate chart menu item on each poll until Robolectric records a started
        // activity, which Host.nextStarted then hands over.
        Host.waitFor(() -> {
            dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rate_chart));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        AdminRateChartProductList rates = Host.open(Host.nextStarted());
        assertEquals("Milk", text(rates, R.id.txt_activityname));
        ListView products = rates.findViewById(R.id.list_view);
        Host.waitFor(() -> row(products, "Cow Milk") != null);
        Spinner categories = rates.findViewById(R.id.ddl_categroy_name);
        Host.waitFor(() -> categories.getAdapter() != null);
        // Position 3 is picked, and the wait checks that the selected view's label reads Curd &
        // Paneer before the search runs.
        categories.setSelection(3);
        Host.waitFor(() -> text(categories.getSelectedView(), R.id.txt_Category_name).equals("Curd & Paneer"));
        ArrayList<View> search = new ArrayList<>();
        // The search control is found by its content description "Search", and the first match is
        // clicked to load the chosen category's products.
        rates.getWindow().getDecorView().findViewsWithText(search, "Search", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        search.get(0).performClick();
        Host.waitFor(() -> row(products, "Curd") != null);

        try {
            View curd = row(products, "Curd");
            curd.findViewById(R.id.line_plus_sale_price).performClick();
            curd.findViewById(R.id.line_plus_sale_price).performClick();
            // Two taps on the sale-price plus button leave the discount field at "2.0".
            assertEquals("2.0", text(curd, R.id.txt_discount_off));
            curd.findViewById(R.id.line_minus_mrp_price).performClick();
            // One tap on MRP minus then shows MRP, rate and discount as 44.0, 44.0 and 0.0.
            assertEquals("44.0 44.0 0.0", text(curd, R.id.txt_product_mrp) + " " + text(curd, R.id.txt_product_rate)
                    + " " + text(curd, R.id.txt_discount_off));
            // A fresh view for the same row must show the same numbers, which holds only if the
            // edits live in the adapter's data and not just in the first view.
            View curdAgain = row(products, "Curd");
            assertEquals("44.0 44.0 0.0", text(curdAgain, R.id.txt_product_mrp) + " " + text(curdAgain, R.id.txt_product_rate)
                    + " " + text(curdAgain, R.id.txt_discount_off));
            row(products, "Paneer").findViewById(R.id.line_plus_mrp_price).performClick();
            // rel_lay moves on to the update screen, which lists the two edited products.
            rates.findViewById(R.id.rel_lay).performClick();

            AdminRateChartUpdateProductList update = Host.open(Host.nextStarted());
            assertEquals("Items : 2", text(update, R.id.txt_addItems));
            ListView changed = update.findViewById(R.id.list_view);
            // Deletes the entry at position 1 and confirms with the positive button, leaving one
            // entry to send.
            changed.getAdapter().getView(1, null, changed).findViewById(R.id.img_del).performClick();
            answer(android.R.id.button1);
            assertEquals("Items : 1", text(update, R.id.txt_addItems));
            update.findViewById(R.id.txt_update).performClick();
            Host.waitFor(() -> "your rate chart update successfully.".equals(Host.dialogMessage()));
            answer(android.R.id.button1);
            // After the success dialog is accepted, the app returns to the dashboard.
            assertEquals(AdminDashboard.class.getName(), Host.nextStarted().getComponent().getClassName());

            // A new list for category 27 shows the server's values, printed without the ".0" the
            // edited rows showed.
            AdminRateChartProductList next = Host.open(new Intent(dashboard, AdminRateChartProductList.class)
                    .putExtra("categoryId", "27").putExtra("categoryName", "Curd & Paneer"));
            ListView shown = next.findViewById(R.id.list_view);
            Host.waitFor(() -> row(shown, "Curd") != null);
            View curdNow = row(shown, "Curd"), paneerNow = row(shown, "Paneer");
            assertEquals("44 44 0", text(curdNow, R.id.txt_product_mrp) + " " + text(curdNow, R.id.txt_product_rate)
                    + " " + text(curdNow, R.id.txt_discount_off));
            // Paneer reads 90 and 85, the same values the finally block writes.
            assertEquals("90 85", text(paneerNow, R.id.txt_product_mrp) + " " + text(paneerNow, R.id.txt_product_rate));
        } finally {
            // Runs whether or not the assertions passed, so later tests start from these MRP,
            // price and discount values.
            server.rows("select * from final table (update product set MRP = 45, price = 42, Discount = 7 where productId = ?)", 108);
            server.rows("select * from final table (update product set MRP = 90, price = 85, Discount = 6 where productId = ?)", 109);
        }
    }

    @Test
    public void adminBuysStockOnTheDefaultDateAndMeetsTheEmptyRateChart() {
        AdminDashboard dashboard = dashboard();
        // The purchase-stock-view drawer item only has to target StockItemView; that screen is not
        // opened.
        assertEquals(StockItemView.class.getName(), drawer(dashboard, R.id.nav_purchase_stock_view).getComponent().getClassName());
        AddNewStockItem add = Host.open(drawer(dashboard, R.id.nav_purchase_stock));
        ListView products = add.findViewById(R.id.list_view);
        Host.waitFor(() -> row(products, "Onion") != null);
        View onion = row(products, "Onion");
        ((EditText) onion.findViewById(R.id.edt_qty)).setText("4");
        ((EditText) onion.findViewById(R.id.edt_rate)).setText("20");
        // After qty 4 and rate 20 are typed, txt_add puts onion into the purchase, and proceed
        // opens the bill screen.
        onion.findViewById(R.id.txt_add).performClick();
        add.findViewById(R.id.txt_proceed).performClick();
        // The intent is kept because its BillNo extra is the key the server's purchase rows are
        // looked up by below.
        Intent next = Host.nextStarted();
        AddNewStockItemView bill = Host.open(next);
        bill.findViewById(R.id.txt_save).performClick();
        Host.waitFor(() -> "Item added successfully.".equals(Host.dialogMessage()));
        answer(android.R.id.button1);
        assertEquals(AdminDashboard.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The stored purchase must carry today's date in dd/MM/yyyy form, showing that the default
        // date was used.
        assertEquals("[{productName=Onion, userType=4, purchase_date=" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "}]",
                server.rows("select productName, userType, purchase_date from purchase where userId = ? and billno = ?",
                        "4", next.getStringExtra("BillNo")).toString());

        AdminRateChartProductList rates = Host.open(new Intent(dashboard, AdminRateChartProductList.class)
                .putExtra("categoryId", "24").putExtra("categoryName", "Milk"));
        // No rate was edited on this list, so going on shows the empty rate chart message.
        rates.findViewById(R.id.rel_lay).performClick();
        assertEquals("no any item added in Rate Chart.", Host.dialogMessage());
    }
}
