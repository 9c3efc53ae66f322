/*
 * Runs the customer's main screen. onCreate wires the toolbar toggle to the drawer and reads the
 * signed-in user's id and mobile number from the "user_details" preferences. It then puts
 * HomeFragment in frame_container and registers the push token under that id. A drawer tap either
 * swaps the fragment in frame_container or starts another screen on top. The logout item clears
 * the same preferences behind a confirmation dialog. userId is set once in onCreate and has to be
 * read before FireBaseKeyUpdate runs, because that request sends it.
 */
package com.pellavio.app.naturalagrofarm;

import android.app.Activity;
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
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.fragment.Profile;
import com.pellavio.app.naturalagrofarm.fragment.SupportFragment;
import com.pellavio.app.naturalagrofarm.user.SubscriptionList;
import com.pellavio.app.naturalagrofarm.user.UCartOrderlist;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;

import java.util.HashMap;

/**
 * Customer home screen. The content area shows the day tabs, or the support form, and the drawer
 * opens the customer's other screens.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set when the object is built, so it is the activity itself. It is the context for intents,
     * dialogs and requests.
     */
    private Context mContext = this;
    /**
     * Stays empty when no "userid" was saved, and then the token request sends an empty id.
     */
    private String userId = "";
    private MasterFunction masterFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Same file and keys that userLogOut clears. A missing key reads as the empty string.
        SharedPreferences sp = getSharedPreferences("user_details", Activity.MODE_PRIVATE);
        userId = sp.getString("userid", "");
        // The drawer header is the NavigationView's first header view, hence index 0. It shows the
        // mobile number.
        TextView txt_navname = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_name);
        txt_navname.setText(sp.getString("mobile_no", ""));
        masterFunction = new MasterFunction(mContext);
        // Called on each onCreate, so the content area opens on HomeFragment.
        MasterFunction.changeFragment(new HomeFragment(), R.id.frame_container);
        // Has to follow the preference read above, because the request carries userId.
        FireBaseKeyUpdate();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. It leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Home and support replace the fragment in frame_container. Every other item except logout
        // starts a separate screen, so back returns here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            masterFunction = new MasterFunction(mContext);
            MasterFunction.changeFragment(new HomeFragment(), R.id.frame_container);
        } else if (id == R.id.nav_wallet) {
            startActivity(new Intent(mContext, WalletActivity.class));
        } else if (id == R.id.nav_order_history) {
            startActivity(new Intent(mContext, OrderHistory.class));
        } else if (id == R.id.nav_cart_order) {
            startActivity(new Intent(mContext, UCartOrderlist.class));
        } else if (id == R.id.nav_subscription) {
            startActivity(new Intent(mContext, SubscriptionList.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(mContext, Profile.class));
        } else if (id == R.id.nav_support) {
            masterFunction = new MasterFunction(mContext);
            MasterFunction.changeFragment(new SupportFragment(), R.id.frame_container);
        } else if (id == R.id.nav_logout) {
            // Not cancelable, so neither back nor an outside tap closes it. Only Logout ends the
            // session; Cancel just dismisses the dialog.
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
        // Reached on every branch, so the drawer closes even while a logout dialog is still
        // showing. Returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Has the one-View signature of an android:onClick handler and opens the drawer from the start
     * edge.
     */
    public void open_menu(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later. LoginActivity
     * therefore already reads the blank id and number and islogin false.
     */
    private void userLogOut() {
        SharedPreferences sp = getSharedPreferences("user_details", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("mobile_no", "");
        ed.putString("userid", "");
        ed.putBoolean("islogin", false);
        ed.apply();
        startActivity(new Intent(mContext, LoginActivity.class));
        // Removes this screen, so back from the login screen does not return to the signed-out
        // home.
        finish();
    }

    /**
     * Sends the current push token with the user id. The response is ignored.
     */
    private void FireBaseKeyUpdate() {
        // Any exception while getting the token or sending the request is only printed, so
        // onCreate carries on without registration.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("token", token);
            hashMap.put("userId", userId);
            MasterFunction.request(mContext, config.USER_FIREBASE_KEY_UPDATE, hashMap, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
