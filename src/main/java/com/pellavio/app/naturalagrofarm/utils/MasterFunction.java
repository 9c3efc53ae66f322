/*
 * Android helpers shared across the app's screens: toasts and non-cancelable dialogs that move to
 * other activities, Volley form POSTs, date and time string conversion, JSON-to-RequestList
 * parsing, map and location-settings helpers, and runtime permission checks. Every constructor
 * call overwrites one static Context, so static and instance methods alike act on the Context of
 * the most recently constructed instance. A MasterFunction should therefore be built with the
 * current Activity before helpers such as changeFragment, hideKeyboad or the dashboard navigators
 * are used. Network requests go through one static Volley queue, created on the first request and
 * reused afterwards.
 */
package com.pellavio.app.naturalagrofarm.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellavio.app.naturalagrofarm.MainActivity;
import com.pellavio.app.naturalagrofarm.ManagerDashboard;
import com.pellavio.app.naturalagrofarm.admin.AdminDashboard;
import com.pellavio.app.naturalagrofarm.manager.PosNewBill;
import com.pellavio.app.naturalagrofarm.storekeeper.StoreKeeperDashboard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterFunction {

    /**
     * Because this is static, creating a new MasterFunction anywhere replaces the Context used by
     * every existing instance as well as by the static helpers.
     */
    public static Context mContext;
    /**
     * This code reaches the Activity's onRequestPermissionsResult after checkPermissions asks for
     * missing permissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Callers can pass this array to checkPermissions; only the entries not yet granted are
     * requested.
     */
    public static String[] permissionlist = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA};
    /**
     * This code reaches the Activity's onActivityResult after the location-settings dialog from
     * displayLocationSettingsRequest closes.
     */
    public static int REQUEST_CHECK_SETTINGS=1;
    /**
     * This field is private and never reassigned, so showError always shows its toast.
     */
    private int erroType=1;
    /**
     * One request queue for the whole app, made from the application context on the first request.
     */
    private static RequestQueue queue;

    public MasterFunction(Context ctx) {
        mContext = ctx;
    }

    public void showMessage(String s) {

        Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
    }

    public void showToastMsg(String s) {

        Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
    }

    public void   showError(String msg){
        if(erroType==1) {
            Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
        }
    }

    // Set title
    public static void setActivityName(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * mContext is cast to AppCompatActivity, so the latest instance must have been built with one.
     * replace swaps out whatever fragments are in container id, and commit applies the change
     * asynchronously.
     */
    public static void changeFragment(Fragment fragment, int id) {
        FragmentManager frame = ((AppCompatActivity) mContext).getSupportFragmentManager();
        FragmentTransaction tran = frame.beginTransaction();
        tran.replace(id, fragment);
        tran.commit();
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Pressing Ok clears the task so
     * MainActivity becomes its only activity, and then finishes ctx, which must be an Activity.
     */
    public static void sendToMainActivity(final Context ctx, String title){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(title);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(intent);
                ((Activity) ctx).finish();
            }
        });
        alertDialog.show();
    }

    /**
     * The marker is added and the camera moves to zoom 15 before the permission check. When
     * neither location permission is granted, only the my-location layer is skipped.
     */
    public void setMap(GoogleMap googleMap, double latitude, double longitude, String title) {
        LatLng latLng = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(title));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * getFromLocation blocks while it looks the address up. On an IOException or an empty result
     * the TextView keeps its current text; otherwise it shows the first address line.
     */
    public void Address(double lat, double lng, TextView textView) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addressList != null && !addressList.isEmpty()) {
            textView.setText(addressList.get(0).getAddressLine(0));
        }
    }

    /**
     * This is the same lookup as the TextView overload, but it returns "" when there is no address
     * or the lookup fails.
     */
    public String Address(double lat, double lng) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addressList != null && !addressList.isEmpty()) {
            return addressList.get(0).getAddressLine(0);
        } else {
            return "";
        }
    }

    /**
     * The method asks whether current device settings allow high-accuracy updates every 10 s
     * (fastest 5 s). If the user can fix them, a system dialog opens over activty, and its outcome
     * arrives in that activity's onActivityResult with REQUEST_CHECK_SETTINGS. In the other cases
     * nothing is shown.
     */
    public void displayLocationSettingsRequest(Context context, final Activity activty) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                // The client is only needed for this one check.
                googleApiClient.disconnect();
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(activty, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number already filled in but places no call, so it
     * does not need the call permission.
     */
    public void sendToCall(String number){
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:"+number));
        mContext.startActivity(call);
    }

    /**
     * The YouTube app URI is tried first, started from the shared mContext. Only if no app handles
     * it does the web URL open, started from the context argument.
     */
    public static void watchYoutubeVideo(Context context, String id){
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            mContext.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    public void hideKeyboad()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of mContext's window (mContext must be an Activity). A hidden keyboard
        // stays hidden.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    // Alert Message For Next Activity
    public void alert(final Context cntx, String msg, final Intent nextaty) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cntx.startActivity(nextaty);
                ((Activity) cntx).finish();
            }
        });
        alertDialog.show();

    }

    // Alert Message For Next Activity
    public void alert(final Context cntx, String msg, final Intent nextaty, final int Finish) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cntx.startActivity(nextaty);
                if (Finish == 1) {
                    ((Activity) cntx).finish();
                }
            }
        });
        alertDialog.show();

    }
    // Alert Message For New Bill
    public void posNewBill(final Context cntx, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MasterFunction.mContext, PosNewBill.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                cntx.startActivity(intent);
                ((Activity) cntx).finish();
            }
        });
        alertDialog.show();

    }

    // Opens the Manager Dashboard
    public void managerDashboard(final Context cntx) {
        Intent intent = new Intent(mContext, ManagerDashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        cntx.startActivity(intent);
        ((Activity) cntx).finish();

    }

    // Alert Message For Store Keeper Dashboard
    public void stoerekeeperDashboard(final Context cntx, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MasterFunction.mContext, StoreKeeperDashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                cntx.startActivity(intent);
                ((Activity) cntx).finish();
            }
        });
        alertDialog.show();

    }

    // Alert Message For Admin Dashboard
    public void adminDashboard(final Context cntx,String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MasterFunction.mContext, AdminDashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                cntx.startActivity(intent);
                ((Activity) cntx).finish();
            }
        });
        alertDialog.show();

    }

    // Alert Message
    public void alert(Context cntx, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cntx);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * This static twin of alert(Context, String) needs no instance and leaves the shared mContext
     * unchanged.
     */
    public static void msg(Context cntx, String string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
        builder.setTitle("Information");
        builder.setCancelable(false);
        builder.setMessage(string);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only Wi-Fi or mobile counts as connected. With no active network, or with another network
     * type such as Ethernet, the method returns false.
     */
    public static boolean checkConnection(Context ctx) {

        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // null when there is no active network
        return (activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork
                .getType() == ConnectivityManager.TYPE_MOBILE));
    }

    /**
     * The params map is sent as the form body of a POST. The error path also calls
     * listener.onResponse, so the listener receives error text through the same callback as server
     * replies and must tell them apart. For example, a TimeoutError arrives as "TimeoutError" once
     * the package prefix is removed, and any error mentioning "Failed to connect" arrives as the
     * fixed no-internet message.
     */
    public static void request(Context context, String URL, final Map<String, String> params, final boolean showProgress, final Response.Listener<String> listener, boolean shouldcache) {
        final ProgressDialog progressDialog;
        if (showProgress) {
            // The progress dialog cannot be cancelled, so it stays up until a response or error
            // dismisses it. Showing it needs an Activity context.
            progressDialog = ProgressDialog.show(context, "", "Please wait...", false, false);
        } else {
            progressDialog = null;
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("VolleyError", error.toString());
                if (error.toString().contains("Failed to connect")) {
                    listener.onResponse("No Internet Connection detected please check internet connection");
                } else {
                    listener.onResponse(error.toString().replace("com.android.volley.", ""));
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return params;
            }

        };
        // The queue is built from the application context, so it does not hold the first caller's
        // Activity. Later calls reuse it whatever context they pass.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        postRequest.setShouldCache(shouldcache);
        // With a 30,000 ms timeout and 0 retries, each POST is sent once, and a request with no
        // reply reaches the error listener after about 30 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }

    /**
     * The result is a 12-hour clock time such as "03:45:12 PM" for 15:45:12, with the AM/PM marker
     * in the default locale.
     */
    public static String time() {
        return date("hh:mm:ss a");
    }

    public static String time(String format) {
        return date(format);
    }

    /**
     * The method returns null when str does not parse with fromFormatType. For example,
     * totime("14:30", "HH:mm", "hh:mm a") gives "02:30 PM" in an English locale.
     */
    public static String totime(String str, String fromFormatType, String toFormatType) {
        Date date;
        String output = null;
        SimpleDateFormat dtfor = new SimpleDateFormat(fromFormatType);
        try {
            date = dtfor.parse(str);
            SimpleDateFormat toformat = new SimpleDateFormat(toFormatType);
            output = toformat.format(date);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return output;
    }

    /**
     * The offsets are added to the current time, and negative values subtract. For example, hours
     * 1 and minutes -30 gives the time 30 minutes from now, in Timeformat.
     */
    public static String add_hour( int hours, int minutes,String Timeformat) {
        Date curTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curTime);
        calendar.add(Calendar.HOUR, hours);
        calendar.add(Calendar.MINUTE, minutes);
        long newtime=calendar.getTimeInMillis();

        return milisToDateFormat(newtime,Timeformat);

    }
    /**
     * The epoch milliseconds are formatted in the device's default time zone.
     */
    public static String milisToDateFormat(long Date,String dateformat)
    {
        Date d=new Date(Date);
        SimpleDateFormat dateFormatSimple= new SimpleDateFormat(dateformat);
        return dateFormatSimple.format(d);
    }

    /**
     * The range is half-open: startdate is included and enddate is not, and the list is empty when
     * startdate is not before enddate. For example, 10:00 on day 1 to 09:00 on day 3 gives day 1
     * and day 2 at 10:00, because day 3 at 10:00 is past the end.
     */
    public static List<Date> getDaysBetweenDates(Date startdate, Date enddate)
    {
        List<Date> dates = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startdate);

        while (calendar.getTime().before(enddate))
        {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * This returns the current date as day/month/year, for example "05/03/2021" style with
     * two-digit day and month.
     */
    public static String date() {
        return date("dd/MM/yyyy");
    }

    public static String date(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    /**
     * This does the same conversion as totime: it returns null when str does not match
     * fromFormatType.
     */
    public static String todate(String str, String fromFormatType, String toFormatType) {
        Date date = null;
        String output = null;
        SimpleDateFormat dtfor = new SimpleDateFormat(fromFormatType);
        try {
            date = dtfor.parse(str);
            SimpleDateFormat toformat = new SimpleDateFormat(toFormatType);
            output = toformat.format(date);
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return output;
    }

    /**
     * Calendar rolls over month and year boundaries, and a negative days value moves backwards.
     */
    public static Date add_day(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();

    }

    /**
     * When dat fails to parse, the error is only logged and startCal keeps the current time. The
     * result is then today plus days, written in format.
     */
    public static String add_day(String dat, String format, int days) {
        SimpleDateFormat convertmydate = new SimpleDateFormat(format);
        Calendar startCal = Calendar.getInstance();
        try {
            startCal.setTime(convertmydate.parse(dat));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startCal.add(Calendar.DATE, days);
        return convertmydate.format(startCal.getTime()).toString();

    }

    /**
     * A string that does not parse returns 0, the same value as the epoch instant itself.
     */
    public long dateToMillisecond(String dateTime, String timeFormate) {
        long dateToMillis = 0;
        SimpleDateFormat convertmydate = new SimpleDateFormat(timeFormate);
        try {
            Date date = convertmydate.parse(dateTime);
            dateToMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToMillis;
    }

    /**
     * Expects a top-level object whose "success" key holds an array of flat objects. Every value
     * is stored as a string. On a JSONException, the rows parsed so far are returned, so a reply
     * without a "success" array gives no rows.
     */
    public static ArrayList<RequestList> jsontoList(String rowdata) {
        ArrayList<RequestList> gridRowData = new ArrayList<>();
        try {
            JSONObject rawArrayData = new JSONObject(rowdata);
            JSONArray jsonArr = rawArrayData.getJSONArray("success");

            for (int i = 0; i < jsonArr.length(); i++) {
                Map<String, String> hash = new HashMap<String, String>();
                JSONObject obj = jsonArr.getJSONObject(i);
                JSONArray names = obj.names();
                for (int j = 0; j < names.length(); j++) {
                    // optString turns each value into text, so numbers become their string form
                    // and nested objects or arrays become their JSON text.
                    hash.put(names.getString(j), obj.optString(names.getString(j)).toString());
                }
                gridRowData.add(new RequestList(hash));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gridRowData;
    }

    // Runtime permission
    public boolean checkPermissions(Activity activity, String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        boolean isGranted;
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
            isGranted = false;
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * This builds four digits, each chosen separately by SecureRandom, so leading zeros are kept
     * and any of "0000" to "9999" can occur.
     */
    public static String create_otp()
    {
        String set = "0123456789";
        String otp = "";
        SecureRandom r = new SecureRandom();
        for(int v=0; v<4; v++)
        {
            otp = otp + set.charAt(r.nextInt(10));
        }
        return otp;
    }

    public void addMarker(GoogleMap googleMap, LatLng latlng,String title) {
        googleMap.addMarker(new MarkerOptions().position(latlng).title(title).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    /**
     * Keys and values are UTF-8 URL-encoded and joined with "&" in the map's iteration order, and
     * a null key or value becomes empty. For example, {"a b": "x&y"} gives "a+b=x%26y", and an
     * empty map gives "".
     */
    public static String mapToString(Map<String, String> Params) {
        StringBuilder sb = new StringBuilder();
        for (String key : Params.keySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = Params.get(key);
            try {
                sb.append((key != null ? URLEncoder.encode(key, "UTF-8") : "")).append("=").append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return sb.toString();
    }

    /**
     * The value is rounded to at most two decimals with DecimalFormat's default half-even mode, so
     * 0.125 becomes 0.12 and 2.5 stays 2.5. Locale.US keeps "." as the decimal separator so
     * parseDouble can read the text back. A null value or any other failure returns 0.0.
     */
    public Double DecimalFormat(Double value) {
        try {
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            return Double.parseDouble(df.format(value));
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * The pattern's output must be something parseDouble accepts. A grouping pattern such as
     * "#,##0.00" turns 1234.5 into "1,234.50", which fails to parse, so the method returns 0.0.
     */
    public Double DecimalFormat(Double value, String format) {
        try {
            DecimalFormat df = new DecimalFormat(format, new DecimalFormatSymbols(Locale.US));
            return Double.parseDouble(df.format(value));
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Every spinner item must be a RequestList. The first item whose hasmap value under key value
     * equals getValue is selected. If nothing matches, or getValue is null, the current selection
     * stays unchanged.
     */
    public static void setSpinnerPosition(Spinner spinner, String value, String getValue) {
        int count = spinner.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            RequestList requestList = (RequestList) spinner.getItemAtPosition(i);
            if (requestList != null && requestList.hasmap.keySet().contains(value)) {
                if (requestList.hasmap.get(value).equals(getValue)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
