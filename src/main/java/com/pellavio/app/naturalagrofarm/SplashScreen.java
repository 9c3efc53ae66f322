/*
 * Shows a splash layout, waits about one second on a background thread, then routes the user. The
 * routing uses the "user_details" preferences written at sign-in. When islogin is true, userType
 * "1" to "4" open the main, manager, store keeper or admin screen. Any other type, or no saved
 * login, opens LoginActivity. Each branch that opens a screen also finishes the splash.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pellavio.app.naturalagrofarm.admin.AdminDashboard;
import com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperDashboard;

public class SplashScreen extends AppCompatActivity {

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The delay runs on its own thread so the UI thread is not blocked while it sleeps. The
        // start and finish calls are made from this thread.
        final Thread t = new Thread() {
            @Override
            public void run() {

                try {
                        sleep(1000);
                } catch (InterruptedException e) {
                        // An interrupted sleep still reaches the finally block, so routing goes
                        // ahead.
                        e.printStackTrace();
                } finally {
                    // Backed out of during the delay: open nothing.
                    if (isFinishing()) {
                        return;
                    }
                    SharedPreferences getPreferences = getSharedPreferences("user_details",MODE_PRIVATE);
                    boolean islogin = getPreferences.getBoolean("islogin",false);
                    // Defaults to an empty string when no type has been saved, which falls through
                    // to LoginActivity.
                    String userType = getPreferences.getString("userType","");
                    if(islogin){
                        if(userType.equals("1")){
                            startActivity(new Intent(mContext,MainActivity.class));
                            finish();
                        }else if(userType.equals("2")){
                            startActivity(new Intent(mContext, ManagerDashboard.class));
                            finish();
                        }else if(userType.equals("3")){
                            startActivity(new Intent(mContext,StoreKeeperDashboard.class));
                            finish();
                        }else if(userType.equals("4")){
                            startActivity(new Intent(mContext,AdminDashboard.class));
                            finish();
                        }else{
                            startActivity(new Intent(mContext,LoginActivity.class));
                            finish();
                        }
                    }else {
                        startActivity(new Intent(mContext, LoginActivity.class));
                        finish();
                    }
                }
            }
        };
        t.start();
    }
}
