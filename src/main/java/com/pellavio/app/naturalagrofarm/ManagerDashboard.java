/*
 * Runs the manager's main screen: a toolbar with a navigation drawer whose items open the
 * manager's other screens or confirm a logout. On creation it reads the stored user id from the
 * user_details preferences. It then starts several server requests through MasterFunction: the
 * manager profile (which can force a logout), a product sync into the local SQLite tables when
 * today's data is absent, a refresh of the cached category JSON, and an upload of the Firebase
 * messaging token. A check against the server's version number runs only when a connection is
 * present. Each result is handled in its own response callback.
 */
package com.pellavio.app.naturalagrofarm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.manager.CartOrder;
import com.pellavio.app.naturalagrofarm.manager.MDeliverHistory;
import com.pellavio.app.naturalagrofarm.manager.MUserlist;
import com.pellavio.app.naturalagrofarm.manager.ManagerTransactionHistory;
import com.pellavio.app.naturalagrofarm.manager.ManagerViewPosSell;
import com.pellavio.app.naturalagrofarm.manager.PosNewBill;
import com.pellavio.app.naturalagrofarm.manager.TodayDeliveryUserList;
import com.pellavio.app.naturalagrofarm.manager.WalletRecharge;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own drawer item listener, so every drawer tap lands in onNavigationItemSelected.
 */
public class ManagerDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The activity itself is used as the context for requests, dialogs and intents; dialogs need
     * an activity context to attach to its window.
     */
    private Context mContext = this;
    /**
     * Manager id from the user_details preferences, read in onCreate; it is empty when nothing is
     * stored, and it is still sent as is.
     */
    private String userId = "";
    private MasterFunction masterFunction;
    /**
     * Name label in the drawer header; the profile callback writes the manager's name here.
     */
    private TextView txt_navname;
    /**
     * Local product store; it must exist before productDataSync, which both queries and writes
     * through it.
     */
    private SqliteDb sqliteDb;

    /**
     * This build's version number as the version check sees it; it is set in onCreate and compared
     * with the server's version_code.
     */
    private int versionCode = 0;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font has to be registered before setContentView below, or this layout's
        // views are inflated without it.
        CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        CalligraphyConfig.initDefault(calligraphyConfig);
        setContentView(R.layout.activity_manager_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The toggle ties the toolbar's home button to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header is a separate view, so its name label is found through getHeaderView.
        View view = navigationView.getHeaderView(0);
        txt_navname = (TextView)view.findViewById(R.id.txt_name);
         // masterFunction, userId and sqliteDb are all set here, before the calls below that use
         // them at once.
         masterFunction = new MasterFunction(mContext);
        SharedPreferences sp=getSharedPreferences("user_details", Activity.MODE_PRIVATE);
        userId  = sp.getString("userid","");
        sqliteDb = new SqliteDb(mContext);
        userDetails();
        productDataSync();
        categoryDetails();
        FireBaseKeyUpdate();
        // Must be set before checkVersionCode, whose callback compares the server's number against
        // it; e.g. a server value of 23 shows the update dialog, while 22 or less shows nothing.
        versionCode = 22;
        // Only the version check waits for a connection; the other requests are started
        // regardless.
        if(MasterFunction.checkConnection(mContext)){
            checkVersionCode();
        }
    }
/**
 * Fetches the manager's profile by userId and shows the first returned record's ManagerName in
 * both name labels. A record whose Istatus is "0" logs the manager out at once; an empty list
 * changes nothing.
 */
private void userDetails(){
    try {
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("userId",userId);
        masterFunction.request(mContext, config.MANAGER_PROFILE_INFO, hashMap, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                ArrayList<RequestList> list=masterFunction.jsontoList(result);
             if(list.size()>0){
                    String manageName = list.get(0).hasmap.get("ManagerName");
                 String istatus = list.get(0).hasmap.get("Istatus");
                 TextView txt_name = (TextView)findViewById(R.id.txt_name);
                 txt_name.setText(manageName);
                 txt_navname.setText(manageName);

                 if(istatus.equals("0")){
                     userLogOut();
                 }
             }
            }
        },false);
    }catch (Exception e){
        e.getMessage();
    }

}
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manager_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer item opens its own screen, except share, which does nothing, and logout,
        // which asks first.
        if (id == R.id.nav_recharge) {
            startActivity(new Intent(mContext, WalletRecharge.class));

        } else if (id == R.id.nav_transaction) {
            startActivity(new Intent(mContext, ManagerTransactionHistory.class));

        }else if (id == R.id.nav_userlist) {
            startActivity(new Intent(mContext, MUserlist.class));

        }else if (id == R.id.nav_today_deliver) {
            startActivity(new Intent(mContext, TodayDeliveryUserList.class));

        }else if (id == R.id.nav_deliver_history) {
            startActivity(new Intent(mContext, MDeliverHistory.class));

        }else if (id == R.id.nav_cart_order) {
            startActivity(new Intent(mContext, CartOrder.class));

        }else if (id == R.id.nav_new_pos_bill) {
            startActivity(new Intent(mContext, PosNewBill.class));

        } else if (id == R.id.nav_view_pos_bill) {
            startActivity(new Intent(mContext, ManagerViewPosSell.class));

        } else if (id == R.id.nav_share) {

        } else if (id == R.id.nav_logout) {
            // With setCancelable(false) the dialog cannot be dismissed by back or an outside tap,
            // so the manager must choose Logout or Cancel.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("Warning!!");
            alert.setCancelable(false);
            alert.setMessage("Do you Really Want To Logout?");
            alert.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    userLogOut();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }

        // The drawer closes after any item, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Opens the drawer from the left edge; its public single-View signature is the form a layout
     * onClick attribute calls.
     */
    public void open_menu(View v){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);

    }
    /**
     * Blanks the stored mobile number and user id and sets islogin to false. It then opens the
     * login screen and finishes this one, so back cannot return to the dashboard.
     */
    private void userLogOut(){
        SharedPreferences sp=getSharedPreferences("user_details", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed=sp.edit();
        ed.putString("mobile_no", "");
        ed.putString("userid", "");
        ed.putBoolean("islogin", false);
        ed.apply();
        ed.commit();
        startActivity(new Intent(mContext,LoginActivity.class));
        finish();
    }
    /**
     * Refreshes the local product table only when no product_details row carries today's date in
     * syncidate. In that case it requests the product list from the server and passes each row's
     * fifteen fields to SqliteDb.productDataSync.
     */
    private void productDataSync(){
        Local_data local_data = new Local_data(mContext);
        // This handle is shared with the response callback, which closes it once the answer is
        // handled; it is closed at once when the sync is skipped.
        final SQLiteDatabase db = local_data.getWritableDatabase();
        // Today's date as eight yyyyMMdd digits, the same form the syncidate column is matched
        // against.
        String idate = masterFunction.date("yyyyMMdd");
        // The date is concatenated straight into the query, so only rows stamped with today's date
        // match.
        ArrayList<RequestList> list_details = sqliteDb.raw_list(mContext, "select * from  product_details where syncidate='" + idate + "'");
        if (list_details.size() == 0) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                masterFunction.request(mContext, config.SYNC_PRODUCT_DETAILS, hashMap, true, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        ArrayList<RequestList> list = masterFunction.jsontoList(result);

                        // An empty response writes nothing; the handle is still closed below.
                        if (list.size() > 0) {
                            try {
                                for (int i = 0; i < list.size(); i++) {
                                    String productId = list.get(i).hasmap.get("productId");
                                    String product_name = list.get(i).hasmap.get("product_name");
                                    String qty = list.get(i).hasmap.get("qty");
                                    String price = list.get(i).hasmap.get("price");
                                    String reg_date = list.get(i).hasmap.get("reg_date");
                                    String reg_idate = list.get(i).hasmap.get("reg_idate");
                                    String reg_time = list.get(i).hasmap.get("reg_time");
                                    String categoryId = list.get(i).hasmap.get("categoryId");
                                    String unitId = list.get(i).hasmap.get("unitId");
                                    String status = list.get(i).hasmap.get("status");
                                    String productImage = list.get(i).hasmap.get("productImage");
                                    String Discount = list.get(i).hasmap.get("Discount");
                                    String MRP = list.get(i).hasmap.get("MRP");
                                    String Product_view_type = list.get(i).hasmap.get("Product_view_type");
                                    String product_Hname = list.get(i).hasmap.get("product_Hname");
                                    // Every row is written through the one writable handle opened
                                    // above, so it must stay open until the loop ends.
                                    sqliteDb.productDataSync(db, productId, product_name, qty, price, reg_date, reg_idate, reg_time, categoryId, unitId, status, productImage, Discount, MRP,Product_view_type,product_Hname);
                                }
                                if (db.isOpen()) {
                                    db.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Runs whatever happened above, including an empty list or an exception
                        // swallowed in the loop; the isOpen check skips the close if it already
                        // ran.
                        if (db.isOpen()) {
                            db.close();
                        }
                    }
                }, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            db.close();
        }
    }
    /**
     * Replaces the cached category JSON. The mcategorydetails preferences are wiped before the
     * request, and the response is stored only if it parses to at least one record. Until such a
     * response arrives, the cache stays empty.
     */
    private void categoryDetails() {
        //------------update catagory in share_________
        SharedPreferences sp = getSharedPreferences("mcategorydetails", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
        try {
            final HashMap<String, String> hashMap = new HashMap<>();
            masterFunction.request(mContext, config.MANAGER_CATAGORY_DETAILS, hashMap, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> list = masterFunction.jsontoList(result);
                    if (list.size() > 0) {
                        try {
                            // The whole response string is stored, not the parsed list.
                            edit.putString("category", result);
                            edit.apply();
                            edit.commit();

                        } catch (Exception e) {

                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the device's current Firebase messaging token with the manager's id to the server; the
     * reply is ignored.
     */
    private void FireBaseKeyUpdate(){
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            final HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", token);
            hashMap.put("userId", userId);
            masterFunction.request(mContext, config.MANAGER_FIREBASE_KEY_UPDATE, hashMap, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the server for the latest version_code and, if it exceeds versionCode, shows a dialog
     * that cannot be cancelled. Either button dismisses it and finishes the activity; btn_go_back
     * also opens the app's store listing.
     */
    private void checkVersionCode(){
        try{
            final HashMap<String, String> hashMap = new HashMap<>();
            masterFunction.request(mContext, config.APP_VERSION_CHECK, hashMap, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> list = masterFunction.jsontoList(result);
                    if (list.size() > 0) {
                            // A missing or non-numeric version_code makes parseInt throw a
                            // NumberFormatException.
                            int version_code = Integer.parseInt(list.get(0).hasmap.get("version_code"));
                            if(version_code > versionCode) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                // The custom layout supplies both buttons, so they are looked up
                                // in this inflated view rather than in the activity.
                                final View Viewlayout = getLayoutInflater().inflate(R.layout.layout_update_apk, null);

                                builder.setView(Viewlayout);
                                builder.setCancelable(false);
                                final AlertDialog alert = builder.create();
                                Button btn_go_back = (Button) Viewlayout.findViewById(R.id.btn_go_back);
                                Button btn_register = (Button) Viewlayout.findViewById(R.id.btn_register);
                                btn_go_back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                        // The dashboard is finished before the store page opens,
                                        // so returning from the store does not land back here.
                                        finish();
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pellavio.app.naturalagrofarm");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                                btn_register.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                        finish();

                                    }
                                });

                                alert.show();
                            }
                    }
                }
            }, false);
        }catch (Exception e){
            e.getMessage();
        }
    }
}
