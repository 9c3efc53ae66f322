/*
 * Sign-in screen that takes a name and a mobile number and starts the OTP step. onCreate sets
 * Calligraphy's default font, binds the fields and checks the number when the sign-in text is
 * tapped. A number that passes goes to storeKeeperLoginCheck. That method posts the name and
 * number to the login-check endpoint and, on a response, opens OtpVerification with both values as
 * extras.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    private Context mContext = this;
    private MasterFunction masterFunction;
    private TextView txt_signin;
    private EditText edt_name, edt_mobile_no;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The font is configured before setContentView, so the layout inflated next uses it.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/mandali_regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        setContentView(R.layout.activity_login);

        masterFunction = new MasterFunction(mContext);
        txt_signin = (TextView) findViewById(R.id.txt_signin);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_mobile_no = (EditText) findViewById(R.id.edt_mobile_no);

        txt_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobilno = edt_mobile_no.getText().toString();

                // Empty input gets a toast and a red field background. Input shorter than 10
                // characters, such as a 9-character entry, gets an alert dialog. Anything of 10 or
                // more characters is sent, together with the name even if it is blank.
                if (mobilno.isEmpty()) {
                    masterFunction.showToastMsg("please write your mobile no");

                    edt_mobile_no.setBackgroundDrawable(getResources().getDrawable(R.drawable.rec_red));

                } else {

                    if (mobilno.length() < 10) {
                        masterFunction.alert(mContext, "please enter correct 10 digits mobile no.");
                    } else {
                        storeKeeperLoginCheck(edt_name.getText().toString(), mobilno);
                    }
                }
            }
        });
    }

    private void storeKeeperLoginCheck(final String name, final String mobilno) {
        try {
            final HashMap<String, String> params = new HashMap<>();
            // name and mobilno are the parameter keys the login-check request sends.
            params.put("name", name);
            params.put("mobilno", mobilno);

            // The listener ignores the response body, so whatever the server returns leads on to
            // OtpVerification.
            MasterFunction.request(mContext, config.STORE_KEEPER_LOGIN_CHECK, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Store keepers and admins sign in with the OTP too; OtpVerification opens their dashboard.
                    Intent intent = new Intent(mContext, OtpVerification.class);
                    // OtpVerification gets the number under the key mobile_no, which differs from
                    // the mobilno key sent to the server.
                    intent.putExtra("name", name);
                    intent.putExtra("mobile_no", mobilno);
                    startActivity(intent);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
