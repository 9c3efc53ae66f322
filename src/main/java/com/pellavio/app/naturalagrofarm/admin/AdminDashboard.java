/*
 * Runs the admin's main screen. onCreate sets up the drawer and reads the user id from the
 * "user_details" preferences. It then fires three requests whose answers fill state later: the
 * manager's name, the first product category and the push-token registration. The category field
 * stays null until its answer arrives, and the rate chart item depends on it. The two stock items
 * start their screens directly. Logout blanks the same preference keys as the customer screen and
 * returns to LoginActivity.
 */
package com.pellavio.app.naturalagrofarm.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pellavio.app.naturalagrofarm.LoginActivity;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.storekeeper.AddNewStockItem;
import com.pellavio.app.naturalagrofarm.storekeeper.StockItemView;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Admin home screen. Its drawer opens the rate chart of a category and the stock purchase screens.
 */
public class AdminDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The activity itself, set when the object is built. It is used for intents, dialogs and
     * requests.
     */
    private Context mContext = this;
    private MasterFunction masterFunction;
    private String userId = "";
    /**
     * Kept as a field because the name request fills it from its callback, after onCreate has
     * returned.
     */
    private TextView txt_navname;
    /**
     * Null until a category list answer holds at least one row. It then holds that first row,
     * whose map has categoryId and categoryName.
     */
    private RequestList category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // The text view in the drawer's first header view. It later receives the manager's name.
        txt_navname = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_name);
        masterFunction = new MasterFunction(mContext);
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Read before the three requests below, which send it. It stays empty if no id is saved.
        userId = sharedPreferences.getString("userid", "");
        // Each call hands its answer to its own listener. Each listener touches only its own view
        // or field, so the order in which the answers arrive does not matter.
        userDetails();
        categoryList();
        FireBaseKeyUpdate();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Only a closed drawer lets back leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Until categoryList has stored a row, tapping the rate chart only closes the drawer.
        if (id == R.id.nav_rate_chart) {
            if (category != null) {
                Intent intent = new Intent(mContext, AdminRateChartProductList.class);
                // Both extras come from the first category's row, so the rate chart always opens
                // on that category.
                intent.putExtra("categoryId", category.hasmap.get("categoryId"));
                intent.putExtra("categoryName", category.hasmap.get("categoryName"));
                startActivity(intent);
            }
        } else if (id == R.id.nav_purchase_stock) {
            startActivity(new Intent(mContext, AddNewStockItem.class));
        } else if (id == R.id.nav_purchase_stock_view) {
            startActivity(new Intent(mContext, StockItemView.class));
        } else if (id == R.id.nav_logout) {
            // Not cancelable. Logout clears the session, and Cancel only dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Warning!!");
            builder.setCancelable(false);
            builder.setMessage("Do you Really Want To Logout?");
            builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    userLogOut();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // Closes the drawer after every item, including one that only opened a dialog. Returning
        // true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the admin's name on the page and in the drawer header.
     */
    private void userDetails() {
        HashMap<String, String> volleyRequest = new HashMap<>();
        volleyRequest.put("userId", userId);
        // Sends only the user id. jsontoList turns the reply into rows of string maps.
        masterFunction.request(mContext, config.MANAGER_PROFILE_INFO, volleyRequest, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                // An empty reply leaves both name views unchanged.
                if (requestLists.size() > 0) {
                    // Only the first row is read. Its ManagerName goes to the txt_name view found
                    // through the activity and to the header text view kept in the field.
                    String userName = requestLists.get(0).hasmap.get("ManagerName");
                    ((TextView) findViewById(R.id.txt_name)).setText(userName);
                    txt_navname.setText(userName);
                }
            }
        }, false);
    }

    /**
     * Keeps the first category, which the rate chart opens with.
     */
    private void categoryList() {
        // Sends no parameters.
        masterFunction.request(mContext, config.ADMIN_PRODUCT_CATEGORY_LIST, new HashMap<String, String>(), false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                // Only the first row is kept and the rest are dropped. An empty reply leaves
                // category null.
                if (requestLists.size() > 0) {
                    category = requestLists.get(0);
                }
            }
        }, false);
    }

    private void userLogOut() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Blanks the id and number and sets islogin false. apply makes these visible at once to
        // the login screen started next.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile_no", "");
        editor.putString("userid", "");
        editor.putBoolean("islogin", false);
        editor.apply();
        startActivity(new Intent(mContext, LoginActivity.class));
        // Removes the dashboard, so back from login does not return to it.
        finish();
    }

    public void open_menu(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Sends the current push token with the user id. The response is ignored.
     */
    private void FireBaseKeyUpdate() {
        // A failure getting the token or sending it is only printed, so onCreate still completes.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", token);
            hashMap.put("userId", userId);
            // Same body as the customer registration, sent to the admin's own endpoint.
            MasterFunction.request(mContext, config.ADMIN_FIREBASE_KEY_UPDATE, hashMap, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
