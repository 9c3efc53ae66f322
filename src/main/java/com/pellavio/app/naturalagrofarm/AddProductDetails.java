/*
 * Activity where the user sets up an order for one product: how many units per delivery (1 to 5),
 * a subscription or a single delivery, the number of delivery days, a start date and a delivery
 * slot. Product details come in as intent extras, and the user id comes from the "user_details"
 * preferences. The click and selection handlers share the fields ltr, IsSubscribe,
 * productDeliveries, startIDate and endIDate, and each handler that changes the quantity, mode or
 * day count calls updateQuanity to refresh the total. Submitting asks the server for the user's
 * delivery address and, if one exists, opens CartDetails with every selection as string extras.
 */
package com.pellavio.app.naturalagrofarm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.fragment.Profile;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddProductDetails extends AppCompatActivity {

    /**
     * Held as a field so the anonymous listeners, dialogs and MasterFunction requests below all
     * share this activity as their context.
     */
    private Context mContext = AddProductDetails.this;
    private MasterFunction masterFunction;
    private TextView txt_product_name, txt_product_rate, txt_activityname, txt_product_total_unit_name;
    private TextView txt_prouct_unit_name, txt_total_quantinty, txt_ltr, txt_subscribe, txt_deliver_once;
    private TextView txt_start_date, txt_product_qty_name, txt_product_name_hn;
    private ImageView iv_backarrow, iv_product_image;
    private LinearLayout line_deliver_once, line_subscribe, line_minus, line_plus, line_start_date;
    private RelativeLayout rel_bottom;

    private Spinner spinner_recharge, spinner_delivery_time;

    private LinearLayout line_delivery_time;
    private TextView txt_delivery_time;

    /**
     * Units per delivery, mirrored in txt_ltr; the plus and minus handlers keep it between 1 and
     * 5, and it starts at 1.
     */
    private int ltr = 1;
    /**
     * productDeliveries holds the chosen day count as text with "DAY" removed, such as "7 ", so it
     * is trimmed before each parse. startIDate and endIDate are yyyyMMdd strings marking the first
     * and last delivery day.
     */
    private String categoryId = "", productId = "", product_name = "", product_price = "", productDeliveries = "",
            startIDate = "", endIDate = "", productImage = "", product_qty = "", unitname = "";
    /**
     * "1" means subscription and "0" means deliver once; the screen opens in subscription mode.
     */
    private String IsSubscribe = "1", userId = "", mobileno = "";

    /**
     * These two dates bound the date picker: startDate is today shifted by add_days, and endDate
     * is seven days after it.
     */
    private String startDate = "", endDate = "";
    /**
     * At 0, the earliest selectable start date is today.
     */
    private int add_days = 0;
    private int mYear, mMonth, mDay;
    private String product_Hname = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is set before setContentView so the layout inflated next already uses
        // it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_add_product_details);

        masterFunction = new MasterFunction(mContext);

        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("ADD NEW PRODUCT");

        // Missing keys fall back to empty strings; userId is the only key the address check sends
        // to the server.
        SharedPreferences sp = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = sp.getString("userid", "");
        mobileno = sp.getString("mobile_no", "");

        categoryId = getIntent().getStringExtra("categoryId");
        productId = getIntent().getStringExtra("productId");
        product_name = getIntent().getStringExtra("product_name");
        product_price = getIntent().getStringExtra("product_price");
        productImage = getIntent().getStringExtra("productImage");
        product_qty = getIntent().getStringExtra("product_qty");
        unitname = getIntent().getStringExtra("unitname");

        iv_product_image = (ImageView) findViewById(R.id.iv_product_image);
        Picasso.with(mContext).load(productImage)
                .placeholder(R.mipmap.ic_launcher)
                .into(iv_product_image);

        txt_product_name_hn = (TextView) findViewById(R.id.txt_product_name_hn);
        // The extra name line is shown only when the extra is present and is neither empty nor the
        // literal text "null" or "NULL". Without the extra, the view keeps its visibility from the
        // layout.
        if (getIntent().hasExtra("product_Hname")) {
            product_Hname = getIntent().getStringExtra("product_Hname");
            if (!product_Hname.equals("") && !product_Hname.equals("null") && !product_Hname.equals("NULL")) {
                txt_product_name_hn.setText(product_Hname);
                txt_product_name_hn.setVisibility(View.VISIBLE);
            } else {
                txt_product_name_hn.setText(product_Hname);
                txt_product_name_hn.setVisibility(View.GONE);
            }
        }

        txt_product_name = (TextView) findViewById(R.id.txt_product_name);
        txt_product_rate = (TextView) findViewById(R.id.txt_product_rate);
        txt_prouct_unit_name = (TextView) findViewById(R.id.txt_prouct_unit_name);
        txt_product_total_unit_name = (TextView) findViewById(R.id.txt_product_total_unit_name);
        txt_product_qty_name = (TextView) findViewById(R.id.txt_product_qty_name);
        spinner_delivery_time = (Spinner) findViewById(R.id.spinner_delivery_time);

        txt_ltr = (TextView) findViewById(R.id.txt_ltr);

        txt_product_name.setText(product_name);
        txt_product_rate.setText("" + product_price);
        // Quantity and unit are joined with no separator, so "500" and "ml" display as "500ml".
        txt_product_qty_name.setText(product_qty + unitname);
        txt_ltr.setText("" + ltr);

        // Each label must keep the form "<number> DAY", because the spinner handler strips "DAY"
        // and parses the number that remains.
        final String[] days = {"1 DAY", "3 DAY", "7 DAY", "10 DAY", "15 DAY", "20 DAY", "25 DAY", "30 DAY"};
        final String[] delivery_time = {"6 - 9 AM"};
        spinner_recharge = (Spinner) findViewById(R.id.spinner_recharge);
        bindSpinner(spinner_recharge, days);
        bindSpinner(spinner_delivery_time, delivery_time);

        line_plus = (LinearLayout) findViewById(R.id.line_plus);
        line_minus = (LinearLayout) findViewById(R.id.line_minus);

        line_deliver_once = (LinearLayout) findViewById(R.id.line_deliver_once);
        line_subscribe = (LinearLayout) findViewById(R.id.line_subscribe);
        txt_subscribe = (TextView) findViewById(R.id.txt_subscribe);
        txt_deliver_once = (TextView) findViewById(R.id.txt_deliver_once);
        txt_total_quantinty = (TextView) findViewById(R.id.txt_total_quantinty);
        txt_start_date = (TextView) findViewById(R.id.txt_start_date);
        line_delivery_time = (LinearLayout) findViewById(R.id.line_delivery_time);
        txt_delivery_time = (TextView) findViewById(R.id.txt_delivery_time);
        line_start_date = (LinearLayout) findViewById(R.id.line_start_date);
        rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom);

        // endDate is derived from the already shifted startDate, so the picker range always spans
        // seven days past the earliest start.
        startDate = masterFunction.date("dd-MM-yyyyy");
        startDate = masterFunction.add_day(startDate, "dd-MM-yyyyy", add_days);
        endDate = masterFunction.add_day(startDate, "dd-MM-yyyyy", 7);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E - dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        mYear = c.getTime().getYear();
        mMonth = c.getTime().getMonth();
        mDay = c.getTime().getDay();
        String sdate = simpleDateFormat.format(masterFunction.add_day(date, add_days));
        txt_start_date.setText("" + sdate);

        // Until the day spinner reports a selection, the range is a single day, with the end equal
        // to the start.
        startIDate = masterFunction.todate(sdate, "E - dd MMM yyyy", "yyyyMMdd");
        endIDate = startIDate;

        // Choosing "7 DAY" gives productDeliveries "7 ", which parses to 7, so endIDate becomes
        // startIDate plus 6 days. That makes an inclusive seven-day range.
        spinner_recharge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                productDeliveries = spinner_recharge.getSelectedItem().toString().trim();
                productDeliveries = productDeliveries.replace("DAY", "");
                endIDate = masterFunction.add_day(startIDate, "yyyyMMdd", Integer.parseInt(productDeliveries.trim()) - 1);
                updateQuanity();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Switching to subscription shows the subscription panel, swaps the button styles and
        // rebuilds the end date from the current day count, because deliver-once had collapsed it
        // to the start date.
        txt_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line_deliver_once.setVisibility(View.GONE);
                line_subscribe.setVisibility(View.VISIBLE);
                txt_subscribe.setBackgroundDrawable(getResources().getDrawable(R.drawable.primary_round_button));
                txt_subscribe.setTextColor(getResources().getColor(R.color.white));
                txt_deliver_once.setBackgroundDrawable(getResources().getDrawable(R.drawable.rec_red));
                txt_deliver_once.setTextColor(getResources().getColor(R.color.red));
                IsSubscribe = "1";
                endIDate = masterFunction.add_day(startIDate, "yyyyMMdd", Integer.parseInt(productDeliveries.trim()) - 1);
                updateQuanity();
            }
        });

        // Deliver-once collapses the range to the start day only, and the total becomes just ltr.
        txt_deliver_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line_deliver_once.setVisibility(View.VISIBLE);
                line_subscribe.setVisibility(View.GONE);
                txt_deliver_once.setBackgroundDrawable(getResources().getDrawable(R.drawable.primary_round_button));
                txt_deliver_once.setTextColor(getResources().getColor(R.color.white));
                txt_subscribe.setBackgroundDrawable(getResources().getDrawable(R.drawable.rec_red));
                txt_subscribe.setTextColor(getResources().getColor(R.color.red));

                endIDate = startIDate;
                IsSubscribe = "0";
                updateQuanity();
            }
        });

        // The count is re-read from the text view, and the plus button stops at 5.
        line_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ltr = Integer.parseInt(txt_ltr.getText().toString());
                if (ltr != 5) {
                    ltr++;
                    txt_ltr.setText("" + ltr);
                    updateQuanity();
                }
            }
        });

        line_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view holds the count and is re-read on every tap. The minus button stops
                // at 1.
                ltr = Integer.parseInt(txt_ltr.getText().toString());
                if (ltr != 1) {
                    ltr--;
                    txt_ltr.setText("" + ltr);
                    updateQuanity();
                }
            }
        });

        // The date picker opens on today but allows only dates from startDate to endDate.
        line_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {


                        String year1 = String.valueOf(year);
                        String month1 = String.valueOf(month + 1);
                        String day1 = String.valueOf(day);

                        if (month1.length() == 1) {
                            month1 = "0" + month1;
                        }
                        if (day1.length() == 1) {
                            day1 = "0" + day1;
                        }

                        String date = day1 + "-" + month1 + "-" + year1;
                        Log.e("PickedDate: " , "Date: " + date);

                        startIDate = masterFunction.todate(date,"dd-MM-yyyy","yyyyMMdd");
                        // Only a subscription spans several days; in deliver-once mode the end
                        // stays equal to the new start. The total is not recomputed here because
                        // it does not depend on dates.
                        endIDate = IsSubscribe.equals("1") ? masterFunction.add_day(startIDate, "yyyyMMdd", Integer.parseInt(productDeliveries.trim()) - 1) : startIDate;
                        txt_start_date.setText("" +  masterFunction.todate(date,"dd-MM-yyyy","E - dd MMM yyyy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(masterFunction.dateToMillisecond(startDate,"dd-MM-yyyy"));
                datePickerDialog.getDatePicker().setMaxDate(masterFunction.dateToMillisecond(endDate,"dd-MM-yyyy"));
                datePickerDialog.show();
            }
        });

        // Opens a 12-hour time picker preset to the current time and writes the chosen time into
        // txt_delivery_time formatted as "hh:mm a", so 18:05 shows as "06:05 PM".
        line_delivery_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        mcurrentTime.set(Calendar.MINUTE, selectedMinute);
                        txt_delivery_time.setText("" + convertTimeInMillisToDateString(mcurrentTime.getTimeInMillis(), "hh:mm a"));
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        rel_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The submit button reads the slot from the delivery-time spinner and checks for
                // an address only when that text is non-empty.
                String delivery_time = spinner_delivery_time.getSelectedItem().toString();
                if (delivery_time.isEmpty()) {
                    masterFunction.alert(mContext, "please select your convenient time");
                } else {
                    checkAddressUpdate(delivery_time);
                }
            }
        });

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The same platform dropdown layout renders both the closed spinner and its list rows.
     */
    private void bindSpinner(Spinner spinner, String[] items) {
        spinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, items));
    }

    /**
     * Formats an epoch-millisecond value with the given SimpleDateFormat pattern, using the
     * device's default time zone and locale.
     */
    public static String convertTimeInMillisToDateString(long dateTime, String dateFormat) {
        Date date = new Date(dateTime);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        return formatter.format(date);
    }

    /**
     * In subscription mode the total is units per delivery times days, so 2 units over "7 DAY"
     * shows 14. Deliver-once shows ltr alone.
     */
    private void updateQuanity() {
        if (IsSubscribe.equals("1")) {
            int selectqty = ltr * Integer.parseInt(productDeliveries.trim());
            txt_total_quantinty.setText("" + selectqty);
        } else {
            txt_total_quantinty.setText("" + ltr);
        }
    }

    /**
     * Sends userId to the address-check endpoint and turns the response into a list of records. An
     * empty list shows an alert whose intent leads to Profile so the user can add an address;
     * otherwise the address continues to the cart step.
     */
    private void checkAddressUpdate(String delivery_time) {
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("userId", userId);
            masterFunction.request(mContext, config.UPDATE_ADDRESS_CHECK, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> arr = masterFunction.jsontoList(response);
                    if (arr.size() == 0) {
                        Intent in = new Intent(mContext, Profile.class);
                        masterFunction.alert(mContext, "Ooops , delivery address not found!. please add your delivery address. ", in, 0);
                    } else if (arr.size() > 0) {
                        // Only the first returned record is used; its deliveryId and
                        // delivery_location are forwarded unchanged.
                        String delivery_location = arr.get(0).hasmap.get("delivery_location");
                        String deliveryId = arr.get(0).hasmap.get("deliveryId");

                        sendToCartDatails(deliveryId, delivery_location, delivery_time);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Recomputes the order totals as doubles and starts CartDetails with the product, the date
     * range, the mode, the quantities, the address and the slot. With price "40", 2 units and 7
     * days, totalqty is 14.0 and totalprice is 560.0, sent as "560.0".
     */
    private void sendToCartDatails(String deliveryId, String delivery_location, String delivery_time) {
        double totalqty = 0.00;
        double totalprice = 0.00;
        if (IsSubscribe.equals("1")) {
            totalqty = ltr * Double.parseDouble(productDeliveries.trim());
            totalprice = Double.parseDouble(product_price) * totalqty;
        } else {
            totalqty = ltr;
            totalprice = totalqty * Double.parseDouble(product_price.trim());
        }
        Intent intent = new Intent(mContext, CartDetails.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("productId", productId);
        intent.putExtra("product_name", product_name);
        intent.putExtra("product_price", product_price);
        intent.putExtra("productImage", productImage);
        intent.putExtra("IsSubscribe", IsSubscribe);
        intent.putExtra("startIDate", startIDate);
        intent.putExtra("endIDate", endIDate);
        intent.putExtra("productDeliveries", productDeliveries + "");
        intent.putExtra("ltr", ltr + "");
        // The totalqty extra is taken from the on-screen text, such as "14", not from the double
        // computed above.
        intent.putExtra("totalqty", txt_total_quantinty.getText().toString());
        intent.putExtra("deliveryId", deliveryId);
        intent.putExtra("delivery_location", delivery_location);
        intent.putExtra("totalprice", totalprice + "");
        intent.putExtra("product_qty", product_qty);
        intent.putExtra("unitname", unitname);
        intent.putExtra("deliverytime", delivery_time);
        intent.putExtra("product_Hname", product_Hname);
        startActivity(intent);
    }

}
