/*
 * Runs the store keeper's home screen: a navigation drawer that opens the delivery list, the stock
 * entry and stock view screens, and a logout option. On creation it reads the stored user id from
 * the "user_details" preferences and requests the profile to fill in the name label. When a
 * connection is available, it also fetches the server's version number and shows a blocking update
 * dialog if that number is higher than the local one. Both requests answer asynchronously through
 * MasterFunction callbacks, which parse the reply into RequestList rows; only the first row is
 * read. Logout wipes the login keys and returns to LoginActivity; it runs when the user confirms
 * it, or on its own when the profile reports status "0".
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.LoginActivity;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreKeeperDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The activity itself, used as the Context for requests, dialogs and intents.
     */
    private Context mContext = this;
    private MasterFunction masterFunction;
    /**
     * Stays "" when no id is stored, and the profile request is then sent with an empty id.
     */
    private String userId = "";
    /**
     * Compared with the server's version_code; it stays 0 until onCreate assigns it, so it must be
     * set before checkVersionCode's reply can arrive.
     */
    private int versionCode = 0;
    /**
     * Name label inside the navigation drawer header, filled from the profile reply.
     */
    private TextView txt_navname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_keeper_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The name label is looked up inside the first header view of the NavigationView.
        View header = navigationView.getHeaderView(0);
        txt_navname =(TextView)header.findViewById(R.id.txt_name);
        masterFunction = new MasterFunction(mContext);
        // Same preferences file and key that userLogOut clears, so after a logout this reads "".
        SharedPreferences sharedPreferences = getSharedPreferences("user_details",Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid","");
        // The profile request is sent regardless of connectivity; only the version check is gated
        // on checkConnection.
        userDetails();
        // Assigned before checkVersionCode is called, so the reply is always compared against this
        // value rather than the initial 0.
        versionCode = 22;
        if (masterFunction.checkConnection(mContext)) {
            checkVersionCode();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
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
        getMenuInflater().inflate(R.menu.store_keeper_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The three screen items each start their activity; share does nothing; logout asks for
     * confirmation first. The drawer is closed after every choice, and returning true marks the
     * tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_cart_order) {
            startActivity(new Intent(mContext,StoreKeeperTodayDeliveryUserList.class));
        } else if (id == R.id.nav_purchase_stock) {
            startActivity(new Intent(mContext,AddNewStockItem.class));
        } else if (id == R.id.nav_purchase_stock_view) {
            startActivity(new Intent(mContext, StockItemView.class));
        }  else if (id == R.id.nav_share) {

        } else if (id == R.id.nav_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Warning!!");
            // Non-cancelable, so only the two buttons can close the dialog.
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
            AlertDialog alert = builder.create();
            alert.show();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Posts the user id to MANAGER_PROFILE_INFO. From the first reply row it writes ManagerName
     * into both the activity's txt_name and the header label, and logs out when Istatus is "0". An
     * empty reply leaves the screen unchanged. Exceptions thrown while building the request are
     * caught and ignored.
     */
    private void userDetails () {
        try {
            HashMap<String,String> volleyRequest = new HashMap<>();
            volleyRequest.put("userId",userId);
            masterFunction.request(mContext, config.MANAGER_PROFILE_INFO, volleyRequest, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists  = masterFunction.jsontoList(response);
                    if(requestLists.size() > 0){
                        String userName = requestLists.get(0).hasmap.get("ManagerName");
                        String status = requestLists.get(0).hasmap.get("Istatus");
                        TextView txt_name = (TextView) findViewById(R.id.txt_name);
                        txt_name.setText(userName);
                        txt_navname.setText(userName);
                        // For example, Istatus "1" keeps the session, while "0" forces userLogOut
                        // straight from the callback.
                        if(status.equals("0")){
                            userLogOut();
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
           e.getMessage();
        }
    }
    /**
     * Blanks mobile_no and userid and sets islogin to false in user_details. It then opens
     * LoginActivity and finishes this activity, so Back cannot return to the dashboard.
     */
    private void userLogOut() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_details",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile_no","");
        editor.putString("userid","");
        editor.putBoolean("islogin",false);
        editor.apply();
        editor.commit();
        startActivity(new Intent(mContext,LoginActivity.class));
        finish();
    }
    /**
     * Public with a View parameter, the signature a layout onClick attribute needs; opens the
     * drawer from the start edge.
     */
    public void open_menu(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }
    /**
     * Requests APP_VERSION_CHECK with no parameters. If the first row's version_code is greater
     * than versionCode, it shows a non-cancelable update dialog. For example, a server value of 23
     * against the local 22 shows the dialog, while 22 shows nothing. parseInt throws on
     * non-numeric text.
     */
    private void checkVersionCode() {
        try{
            HashMap<String,String> volleyRequest = new HashMap<>();
            masterFunction.request(mContext, config.APP_VERSION_CHECK, volleyRequest, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists  = masterFunction.jsontoList(response);
                    if(requestLists.size() > 0){
                        int vers_code =  Integer.parseInt(requestLists.get(0).hasmap.get("version_code"));
                        if(vers_code > versionCode){
                            if(vers_code > versionCode){
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                LayoutInflater layoutInflater = getLayoutInflater();
                                View view = layoutInflater.inflate(R.layout.layout_update_apk,null);
                                builder.setView(view);
                                // With cancel disabled, the user can only leave through one of the
                                // two buttons, and both finish the dashboard.
                                builder.setCancelable(false);
                                final AlertDialog alert = builder.create();
                                Button btn_register = (Button)view.findViewById(R.id.btn_register);
                                Button btn_go_back = (Button)view.findViewById(R.id.btn_go_back);
                                // This button closes the dialog and the activity, then opens a
                                // fixed store page address with ACTION_VIEW.
                                btn_go_back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        finish();
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pellavio.app.naturalagrofarm");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                                // This button only closes the dialog and the activity, without
                                // opening anything.
                                btn_register.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        finish();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }
}
