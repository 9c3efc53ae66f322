/*
 * Signs a user in with a one-time code sent to the mobile number passed in the intent, then opens
 * the screen for the user's role. On open, sendOtp asks the server to send a code, and a
 * successful reply starts a 30-second countdown that holds back the resend button. Confirm passes
 * the typed code to userVerify, whose reply carries the user id and type. Type 1 goes through
 * checkAddressUpdate first, while types 2 to 4 save the login to the "user_details" preferences
 * and open a dashboard. MOBILE_NO, name and USERID are fields because the network callbacks read
 * them after the calling methods return.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.admin.AdminDashboard;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperDashboard;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OtpVerification extends AppCompatActivity {

    private Context mContext = this;
    private TextView txt_confirm,txt_timer;
    private MasterFunction masterFunction;
    private TextView txt_activityname,txt_resend_code;
    private ImageView iv_backarrow;
    private EditText edt_otp;
    /**
     * MOBILE_NO and name come from the intent extras. USERID is filled from the verify reply and
     * later read by the checkAddressUpdate callback.
     */
    private String MOBILE_NO = "",name,USERID = "";
    /**
     * Kept as a field so onDestroy can cancel a running countdown.
     */
    private CountDownTimer timer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy applies its configured font to views as they are inflated through this
        // wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font must be configured before setContentView inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/mandali_regular.ttf").setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_otp_verification);

        masterFunction = new MasterFunction(mContext);
        masterFunction.checkPermissions(OtpVerification.this,MasterFunction.permissionlist);

        name = getIntent().getStringExtra("name");
        MOBILE_NO = getIntent().getStringExtra("mobile_no");

        //Init View
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        edt_otp = (EditText) findViewById(R.id.edt_otp);
        txt_timer = (TextView) findViewById(R.id.txt_timer);
        txt_resend_code = (TextView) findViewById(R.id.txt_resend_code);
        // The views are looked up before this call because the success callback starts the timer,
        // and the timer writes to txt_timer and txt_resend_code.
        sendOtp(MOBILE_NO);
        txt_activityname.setText("SIGNING IN");

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_confirm = (TextView) findViewById(R.id.txt_confirm);
        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otpValue=edt_otp.getText().toString();
                if(otpValue.isEmpty()){
                    // An empty code only turns the field red; no request is sent.
                    edt_otp.setBackgroundResource(R.drawable.rec_red);
                }else{
                    // The server made the OTP and checks it.
                    userVerify(MOBILE_NO, otpValue);
                }
            }
        });

        txt_resend_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same request as on open. A successful reply restarts the countdown,
                // which disables this button again.
                sendOtp(MOBILE_NO);
            }
        });
    }

    private void startTimer() {
        // Runs for 30 seconds with a tick each second. Each tick shows the remaining whole seconds
        // by integer division, so 29,400 ms left shows "29s". Each tick also keeps resend disabled
        // and grey.
        timer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                txt_timer.setVisibility(View.VISIBLE);
                txt_timer.setText("Waiting "+ millisUntilFinished / 1000+"s before you can resend the OTP code.");
                txt_resend_code.setEnabled(false);
                txt_resend_code.setBackgroundColor(getResources().getColor(R.color.light_grey));
            }

            // When the countdown ends, the hint is hidden and resend is enabled again with a red
            // background.
            public void onFinish() {
                txt_timer.setVisibility(View.GONE);
                txt_resend_code.setText("RESEND CODE");
                txt_resend_code.setEnabled(true);
                txt_resend_code.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the tick and finish callbacks from touching the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts mobile_no to OTP_SEND. The countdown starts only if the trimmed reply is exactly
     * "success"; any other reply shows an alert.
     */
    private void sendOtp(final String mobileNo){
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("mobile_no", mobileNo);

            masterFunction.request(mContext, config.OTP_SEND, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if(result.trim().equals("success")){
                        Toast.makeText(mContext, "OTP sent your mobile no.", Toast.LENGTH_SHORT).show();
                        startTimer();
                    }else{
                        masterFunction.alert(mContext,"Error Occured on while OTP send your mobile no.");
                    }
                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Posts mobile_no, the name extra and the typed code to USER_VERIFY.
     */
    private void userVerify(final String mobileNo, String otp){
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("mobile_no", mobileNo);
            hashMap.put("name", name);
            hashMap.put("otp", otp);

            masterFunction.request(mContext, config.USER_VERIFY, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    // The reply is split on '#', with the user id at index 1 and the type at index
                    // 2. For example, "success#17#3" gives USERID "17" and type "3", which opens
                    // StoreKeeperDashboard.
                    if(result.trim().startsWith("success")){
                        masterFunction.showToastMsg("OTP verify successfully.");
                        String[] splitString = result.split("#");
                        USERID = splitString[1];
                        String userType = splitString[2].trim();
                        // Type 1 saves nothing yet; checkAddressUpdate decides whether login is
                        // saved and which screen opens.
                        if(userType.equals("1")) {
                            checkAddressUpdate(USERID, mobileNo);
                        }else if(userType.equals("2")){
                            saveUserInfo(mobileNo,USERID,"2");
                            Intent intent = new Intent(mContext,ManagerDashboard.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // from the dashboard does not return to these sign-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }else if(userType.equals("3") || userType.equals("4")){
                            saveUserInfo(mobileNo,USERID,userType);
                            // Type "3" opens the store keeper dashboard and "4" the admin
                            // dashboard. The type is saved as received. Any other type after
                            // "success" shows the toast and does nothing more.
                            Intent intent = new Intent(mContext,userType.equals("3") ? StoreKeeperDashboard.class : AdminDashboard.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }else if(result.trim().equals("invalid")){
                        masterFunction.alert(mContext, "please enter correct OTP.");
                    }else{
                        masterFunction.alert(mContext,"Error Occured while user verify");
                    }
                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Posts the user id to UPDATE_ADDRESS_CHECK and parses the reply with jsontoList. An empty
     * list opens AddressUpdate with the number and USERID, leaving this screen open and the login
     * unsaved. A non-empty list saves the user as type 1, opens MainActivity and closes this
     * screen.
     */
    private void checkAddressUpdate(String userId, final String mobileNo){
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);


            masterFunction.request(mContext, config.UPDATE_ADDRESS_CHECK, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> checkList = masterFunction.jsontoList(result);
                    if(checkList.size() == 0){
                        Intent intent = new Intent(mContext, AddressUpdate.class);
                        intent.putExtra("mobile_no",mobileNo);
                        // USERID holds the same value as the userId argument, because userVerify
                        // sets it before calling this method.
                        intent.putExtra("userid",USERID);
                        startActivity(intent);
                    }else if(checkList.size() > 0){
                        saveUserInfo(mobileNo,USERID,"1");
                        startActivity(new Intent(mContext,MainActivity.class));
                        finish();
                    }
                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Writes the keys that SplashScreen reads to route on the next launch, plus "userid", which
     * WalletActivity reads.
     */
    private void saveUserInfo(String mobile_no,String userId,String userType){
        SharedPreferences getPreferences = getSharedPreferences("user_details",MODE_PRIVATE);
        SharedPreferences.Editor editor = getPreferences.edit();
        editor.putString("mobile_no",mobile_no);
        editor.putString("userid",userId);
        editor.putString("userType",userType);
        editor.putBoolean("islogin",true);
        editor.apply();
        editor.commit();
    }
}
