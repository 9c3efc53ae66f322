/*
 * Profile screen that loads the signed-in user's details and lets them update their delivery
 * address. onCreate reads the stored user id, wires the views and the update button, then calls
 * userInfo, which fills the fields from the first row of the profile reply. Update checks the
 * address fields one by one and stops at the first empty one with an alert. When all are filled it
 * sends them to the location update endpoint, and a "success" reply recreates the activity, so the
 * fields are fetched again from the server. The mobile number is shown but never sent.
 */
package com.pellavio.app.naturalagrofarm.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;

import java.util.ArrayList;
import java.util.HashMap;

public class Profile extends AppCompatActivity {
    /**
     * Assigned when the activity object is constructed. It serves as the context for
     * MasterFunction, alerts and toasts.
     */
    private Context mContext = this;
    private ImageView iv_backarrow;
    private TextView txt_activityname;
    private EditText edt_name, edt_mobile_no, edt_delivery_location, edt_pincode, edt_flat_no,
            edt_building_street;
    private Button btn_update;
    private MasterFunction masterFunction;
    /**
     * Both stay empty strings if the preferences hold no value, and the empty id is then sent as
     * is.
     */
    private String userId="",mobileno="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        masterFunction = new MasterFunction(mContext);
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "");
        mobileno = sharedPreferences.getString("mobile_no", "");
        iv_backarrow = (ImageView)findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("Profile");
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_mobile_no = (EditText) findViewById(R.id.edt_mobile_no);
        edt_delivery_location = (EditText) findViewById(R.id.edt_delivery_location);
        edt_flat_no = (EditText) findViewById(R.id.edt_flat_no);
        edt_pincode = (EditText) findViewById(R.id.edt_pincode);
        edt_building_street = (EditText) findViewById(R.id.edt_building_street);
        btn_update = (Button) findViewById(R.id.btn_update);


        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString();
                String deliveryLocation = edt_delivery_location.getText().toString();
                String flat_no = edt_flat_no.getText().toString();
                String pincode = edt_pincode.getText().toString();
                String buildingstreet = edt_building_street.getText().toString();

                // The fields are checked in the order name, location, flat, street, pincode, and
                // only the first empty one is reported. The name must be present but is not part
                // of the update request.
                if(name.isEmpty()){
                    masterFunction.alert(mContext, "please write your name");
                }else if(deliveryLocation.isEmpty()){
                    masterFunction.alert(mContext, "please write your delivery location.");
                }else if(flat_no.isEmpty()){
                    masterFunction.alert(mContext, "please write your flat no.");
                }else if(buildingstreet.isEmpty()){
                    masterFunction.alert(mContext, "please enter building street address.");
                }else if(pincode.isEmpty()){
                    masterFunction.alert(mContext, "please enter your delivery address pincode.");
                }else {
                    // The wing is passed as an empty string, so the request always sends an empty
                    // "block" value.
                    updateLocation(userId, deliveryLocation, flat_no, "", buildingstreet, pincode);
                }
            }
        });

        userInfo();
    }
    public void searchlocation(View view){


    }

    /**
     * Fetches the profile for the stored user id and copies the first returned row into the form.
     * An empty reply leaves every field blank.
     */
    private void userInfo() {
        HashMap<String, String> header = new HashMap<>();
        header.put("userid", userId);
        try {
            masterFunction.request(mContext, config.USER_PROFILE, header, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> deliveryDetails = masterFunction.jsontoList(response);
                    if (deliveryDetails.size() == 0) {
                    } else if(deliveryDetails.size()>0){
                        RequestList deliveryRequest = deliveryDetails.get(0);
                        String name = deliveryRequest.hasmap.get("name");
                        String mobileno = deliveryRequest.hasmap.get("mobile_no");
                        String delivery_location = deliveryRequest.hasmap.get("delivery_location");
                        String flat_no = deliveryRequest.hasmap.get("flat_no");
                        String Building_StreetAddress = deliveryRequest.hasmap.get("Building_StreetAddress");
                        String pincode = deliveryRequest.hasmap.get("pincode");
                        String wing = deliveryRequest.hasmap.get("wing");
                        edt_name.setText(name);
                        // Concatenating "" turns a missing mobile number or pincode into the text
                        // "null" in the field.
                        edt_mobile_no.setText(mobileno+"");
                        edt_delivery_location.setText(delivery_location);
                        edt_flat_no.setText(flat_no);
                        edt_building_street.setText(Building_StreetAddress);
                        edt_pincode.setText(pincode+"");
                    }
                }
            }, false);
        } catch (Exception e) {

        }

    }
    /**
     * Posts the address fields under the server's keys, with the wing sent as "block".
     */
    private void updateLocation(String userId, final String deliveryLocation, final String flat_no, final String wing, final String buildingstreet, final String pincode) {
        try {
            HashMap<String, String> header = new HashMap<>();
            header.put("userid", userId);
            header.put("deliveryLocation", deliveryLocation);
            header.put("flat_no", flat_no);
            header.put("block", wing);
            header.put("buildingstreet", buildingstreet);
            header.put("pincode", pincode);
            masterFunction.request(mContext, config.USER_DELIVERY_LOCATION_UPDATE, header, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is trimmed before comparing, so surrounding whitespace or a
                    // trailing newline still counts as success.
                    if (response.trim().equals("success")) {
                        Toast.makeText(mContext, "delivery location update", Toast.LENGTH_SHORT).show();
                        // Recreating the activity runs onCreate again, which reloads the profile
                        // and shows the saved values.
                        recreate();
                    } else {
                        masterFunction.alert(mContext, "Error Occured while Location Update");
                    }
                }
            }, false);
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
