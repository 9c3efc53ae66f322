/*
 * Collects a delivery address for a user, checks the form fields, and posts them with a latitude
 * and longitude to config.USER_LOCATION_UPDATE through masterFunction.request. The coordinates
 * start at 0.0 and change only when a place-autocomplete result arrives in onActivityResult, so a
 * place must be picked before the update click for real coordinates to be sent. On a reply of
 * exactly "success" it stores the user's id and mobile number in the "user_details" preferences
 * and opens MainActivity as a new task. The location-settings check reports back through
 * onActivityResult with request code 1, and getAddress turns a point into a single address line.
 */
package com.pellavio.app.naturalagrofarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddressUpdate extends AppCompatActivity {

    private Context mContext = this;
    private ImageView iv_backarrow;
    private TextView txt_activityname;
    private EditText edt_delivery_location,edt_flat_no,edt_pincode,edt_building_street,edt_yourname;
    private MasterFunction masterFunction;
    /**
     * Request code for the place-autocomplete screen; onActivityResult matches 143 to tell its
     * result apart from request code 1, which the location-settings dialog uses.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_Pick = 143;
    /**
     * Coordinates sent with the address update. They stay 0.0, and so are sent as "0.0", until a
     * place is picked in onActivityResult.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Set to true once a place result arrives; onActivityResult checks it before copying the
     * place's coordinates into latitude and longitude.
     */
    boolean from_place = false;
    ImageView pin_pick, pin_drop;
    /**
     * Zoom returned by getZoomLevel when it gets no circle; otherwise it is replaced by the last
     * computed value.
     */
    private float zoomLevel = 12;
    private TextView txt_skip,txt_update;
    /**
     * Filled in onCreate from the launching intent's "mobile_no" and "userid" extras.
     * getStringExtra gives null when an extra is absent, and saveUserInfo stores whatever value is
     * held here.
     */
    private String mobile_no = "",userid="";
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location mLocation,lastLocation;
    LatLng from_latlng, to_latlng;
    private GoogleMap mMap;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the font configured in onCreate is applied
        // when views inflate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView so the layout inflated next already
        // uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                                              .setDefaultFontPath("fonts/mandali_regular.ttf")
                                              .setFontAttrId(R.attr.fontPath)
                                              .build()
        );
        setContentView(R.layout.activity_address_update);
        masterFunction=new MasterFunction(mContext);
        masterFunction.checkPermissions(AddressUpdate.this,MasterFunction.permissionlist);
        iv_backarrow=findViewById(R.id.iv_backarrow);
        txt_activityname=findViewById(R.id.txt_activityname);
        txt_activityname.setText("ADDRESS");
        edt_delivery_location=findViewById(R.id.edt_delivery_location);
        edt_flat_no=findViewById(R.id.edt_flat_no);
        edt_pincode=findViewById(R.id.edt_pincode);
        edt_building_street=findViewById(R.id.edt_building_street);
        edt_yourname=findViewById(R.id.edt_yourname);
        mobile_no = getIntent().getStringExtra("mobile_no");
        userid = getIntent().getStringExtra("userid");
        pin_pick = findViewById(R.id.pin_pickup);
        pin_drop = findViewById(R.id.pin_drop);
        txt_skip=findViewById(R.id.txt_skip);
        txt_update=findViewById(R.id.txt_update);
        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String your_name=edt_yourname.getText().toString();
                String delivery_location=edt_delivery_location.getText().toString();
                String flat_no=edt_flat_no.getText().toString();
                String pincode=edt_pincode.getText().toString();
                // block has no input on this screen and is always sent as an empty string.
                String block="";
                String building_street=edt_building_street.getText().toString();
                // Fields are checked in the order name, delivery location, flat number, street,
                // pincode, and only the first empty one raises an alert. For example, a filled
                // name with an empty location shows only the location message and sends nothing.
                if (your_name.isEmpty()){
                    masterFunction.alert(mContext,"please write your name.");
                }else  if (delivery_location.isEmpty()){
                    masterFunction.alert(mContext,"please write your delivery location.");
                }else if (flat_no.isEmpty()){
                    masterFunction.alert(mContext,"please write your flat no.");
                }
                else if (building_street.isEmpty()){
                    masterFunction.alert(mContext,"please enter building street address.");
                }
                else if (pincode.isEmpty()){
                    masterFunction.alert(mContext,"please enter your delivery address pincode.");
                }
                else {
                    updateLocation(userid,delivery_location,flat_no,block,building_street,pincode,your_name);
                }
            }
        });
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does not close the screen; it only shows this alert.
                masterFunction.alert(mContext,"please update your address");
            }
        });


    }


    private void updateLocation(String userid, final String delivery_location, final String flat_no, final String block,
                                final String building_street, String pincode, final String your_name) {
        try {
            // Keys are the parameter names sent to USER_LOCATION_UPDATE. Latitude and longitude
            // become strings by concatenation, so 12.97 is sent as "12.97".
            HashMap hashMap=new HashMap();
            hashMap.put("userid",userid);
            hashMap.put("deliveryLocation",delivery_location);
            hashMap.put("flat_no",flat_no);
            hashMap.put("block",block);
            hashMap.put("buildingstreet",building_street);
            hashMap.put("latitude",""+latitude);
            hashMap.put("longitude",""+longitude);
            hashMap.put("pincode",pincode);
            hashMap.put("name",your_name);
            masterFunction.request(mContext, config.USER_LOCATION_UPDATE, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is trimmed and must equal "success" exactly. Any other text,
                    // including "success" followed by more words, shows the error alert and leaves
                    // the screen open.
                    String data=response.trim();
                    if (data.equals("success")){
                        Toast.makeText(mContext, "delivery location update", Toast.LENGTH_SHORT).show();
                        // Preferences are saved before navigation so later screens such as
                        // CartDetails can read userid and mobile_no from "user_details".
                        saveUserInfo();
                        sendToMainActivity();

                    }else {
                        masterFunction.alert(mContext,"Error Occured while Location Update");
                    }
                }
            },false);


        }catch (Exception e){
            String message=e.getMessage();
        }

    }


    private void saveUserInfo() {
        // Marks the user as logged in: userType is fixed to "1" and islogin to true, next to the
        // ids received in the intent. apply() queues an asynchronous write, and commit() then
        // writes synchronously on this thread.
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile_no", mobile_no);
        editor.putString("userid", userid);
        editor.putString("userType", "1");
        editor.putBoolean("islogin", true);
        editor.apply();
        editor.commit();

    }

    public void searchlocation(View v){
    }

    private void sendToMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP with NEW_TASK, together with the finish() below, keeps this screen from
        // staying on the back stack under MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }


    /**
     * Reverse-geocodes one point and keeps the first address line of at most one match. It returns
     * null when there is no match or when the geocoder throws IOException, so callers must handle
     * null.
     */
    public String getAddress(Context ctx, double latitude, double longitude) {
        String fullAdd = null;
        try {
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses.size() > 0) {
                Address returnedAddress = addresses.get(0);
                fullAdd = returnedAddress.getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fullAdd;
    }

    /**
     * Turns a server number string into a double, mapping "", "null" and "NULL" to 0.0; "12.5"
     * gives 12.5. Other non-numeric text throws NumberFormatException, and a null argument throws
     * NullPointerException from equals.
     */
    private double checkDoubleValue(String distance_car) {
        double total = 0;
        if (distance_car.equals("") || distance_car.equals("null") || distance_car.equals("NULL")) {
            total = Double.parseDouble("0");

        } else {
            total = Double.parseDouble(distance_car);

        }
        return total;
    }

    private void displayLocationSettingsRequest(Context context) {
        // This client is local to the method and separate from the googleApiClient field. It is
        // built and connected only for this settings check.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // The settings check asks whether the device can serve high-accuracy updates at a 10 s
        // interval, with 5 s as the fastest interval.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS needs no action, and status codes other than the two cases handled here
                // are ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Ask the user to turn on location; the answer arrives in onActivityResult with request code 1
                        try {
                            status.startResolutionForResult(AddressUpdate.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                        }

                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked place moves the camera to it at zoom 18 with a 40° tilt. It also writes the
        // place's address into the delivery-location field and copies its coordinates for the next
        // update.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_Pick) {
            if (resultCode == Activity.RESULT_OK) {

                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i("Location", "Place: " + place.getName());
                from_place = true;
                from_latlng = place.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(place.getLatLng()).zoom(18).bearing(360).tilt(40).build();

                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
                edt_delivery_location.setText(place.getAddress().toString());

                // from_place was set to true a few lines above, so this copy runs on every
                // successful pick.
                if (from_place) {
                    latitude=from_latlng.latitude;
                    longitude=from_latlng.longitude;
                }


            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On an autocomplete error only the status is read; latitude, longitude and the
                // form keep their values.
                Status status = Autocomplete.getStatusFromIntent(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
            }
        }

        // Request code 1 is the location-settings dialog. On OK, recreate() builds a new instance,
        // so onCreate runs again and fields such as latitude return to 0.0.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(mContext, "GPS is Enabled in your device",
                               Toast.LENGTH_SHORT).show();
                recreate();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(mContext, "GPS is Disabled in your device.please enable it.",
                               Toast.LENGTH_SHORT).show();
            }
        }



    }

    // Zoom level at which the circle's radius fits the map
    public float getZoomLevel(Circle circle) {
        // Zoom 16 fits a 500 m radius, and each doubling of the radius lowers it by one. So 1000 m
        // gives 15, 2000 m gives 14, and 700 m gives 15.51, which the int cast truncates to 15. A
        // null circle returns the stored zoomLevel, which is 12 until a circle has been measured.
        if (circle != null) {
            double radius = circle.getRadius();
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }


}
