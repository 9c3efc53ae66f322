/*
 * Shows a manager's transaction history: on start it loads the latest transactions into a list and
 * totals the recharge and paid amounts, and the search icon reloads the list for a chosen date
 * range. The manager id that onCreate reads from shared preferences is sent with each of the three
 * requests, so the requests depend on onCreate having read it first. Dates are picked through
 * SelectDateDialog as dd-MM-yyyy text and converted to yyyyMMdd before sending. Each response goes
 * through MasterFunction.jsontoList into RequestList rows, whose hasmap values the inner adapter
 * renders.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ManagerTransactionHistory extends AppCompatActivity {
    private MasterFunction masterFunction;
    /**
     * The activity itself, used as the Context for MasterFunction, the date dialogs and the
     * adapter.
     */
    private Context mContext = this;
    /**
     * Stays empty until onCreate reads it, and stays empty if the "userid" preference is missing;
     * that empty value is then sent as the id.
     */
    private String userId = "";
    private TextView txt_activityname;
    private ImageView iv_backarrow;


    private EditText edt_start_date, edt_enddate;
    private TextView tv_total;
    private ListView list_view;
    private ImageView iv_search;
    private TextView txt_pay_amount;
    private TextView txt_total_recharge_amount;

    /**
     * Running sums filled by totalRecharge, which adds to them without resetting; onCreate makes
     * that call once for each activity creation.
     */
    private double total_recharge_amount=0;
    private double total_pay_amount=0;

    /**
     * Today's date captured in onCreate and used as the initial selection of both date dialogs;
     * month is zero-based as Calendar returns it.
     */
    int day;
    int month;
    int year;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated in this activity can use the
        // font configured in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font before setContentView inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_manager_transaction_history);
        masterFunction = new MasterFunction(mContext);
        // Reads the logged-in id from the "user_details" preferences, falling back to an empty
        // string.
        SharedPreferences sp = getSharedPreferences("user_details", MODE_PRIVATE);
        userId = sp.getString("userid", "");
        txt_activityname = findViewById(R.id.txt_activityname);
        txt_activityname.setText("Transaction History");
        iv_backarrow = findViewById(R.id.iv_backarrow);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);


        edt_start_date = findViewById(R.id.edt_start_date);
        edt_enddate = findViewById(R.id.edt_enddate);
        tv_total = findViewById(R.id.tv_total);
        txt_pay_amount = findViewById(R.id.txt_pay_amount);
        txt_total_recharge_amount = findViewById(R.id.txt_total_recharge_amount);
        // Both fields start at today's date in the same dd-MM-yyyy pattern that the search handler
        // parses, so a search works without opening a dialog.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));
        list_view = findViewById(R.id.list_view);
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sdate = edt_start_date.getText().toString();
                String edate = edt_enddate.getText().toString();
                // The fields are prefilled, so these alerts appear only after a field has been
                // emptied.
                if (sdate.isEmpty()) {
                    masterFunction.alert(mContext, "please select start date");
                } else if (edate.isEmpty()) {
                    masterFunction.alert(mContext, "please select end date");
                } else {
                    // Reorders the picked date from day-month-year to year-month-day digits
                    // without separators, the form sent as startIdate and endIdate.
                    String startdate = masterFunction.todate(sdate, "dd-MM-yyyy", "yyyyMMdd");
                    String enddate = masterFunction.todate(edate, "dd-MM-yyyy", "yyyyMMdd");
                    transactionHistory(startdate, enddate);
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new dialog opened at the date captured in onCreate, not the
                // field's current text; the dialog is given the field it targets.
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext, year, month, day, edt_start_date);
                selectDateDialog.onCreateDialog(111).show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext, year, month, day, edt_enddate);
                selectDateDialog.onCreateDialog(111).show();
            }
        });
        // Two independent requests; the list shows the latest transactions until a search replaces
        // its adapter.
        top10transctionHistory();
        totalRecharge();
    }



    /**
     * Adds every row's credit to the recharge total and only rows whose collectedStatus is "1" to
     * the paid total, then rounds both with the "#.##" pattern. Example: rows with credit 100 and
     * status "1" and credit 50.5 and status "0" give a recharge total of 150.5 and a paid total of
     * 100. An empty response leaves both text views unchanged.
     */
    private void totalRecharge() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("managerId", userId);
            masterFunction.request(mContext, config.MANAGER_TOTAL_RECHARGE, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    if (requestLists.size() > 0) {
                        for (int i = 0; i < requestLists.size(); i++) {
                            RequestList requestList = requestLists.get(i);
                            String credit = requestList.hasmap.get("credit");
                            String collectedStatus = requestList.hasmap.get("collectedStatus");
                            // Credit goes through checkDoubleValue, so blank or "null" credits
                            // count as zero instead of failing to parse.
                            total_recharge_amount = total_recharge_amount + checkDoubleValue(credit);
                            if (collectedStatus.equals("1")) {
                                total_pay_amount = total_pay_amount + checkDoubleValue(credit);
                            }
                        }
                        total_pay_amount = masterFunction.DecimalFormat(total_pay_amount, "#.##");
                        total_recharge_amount = masterFunction.DecimalFormat(total_recharge_amount, "#.##");
                        txt_total_recharge_amount.setText(""+total_recharge_amount);
                        txt_pay_amount.setText(""+total_pay_amount);
                    }

                }
            }, false);
        } catch (Exception e) {
            // Exceptions raised while building or starting the request are caught here, and
            // nothing is shown to the user.
            e.getMessage();
        }
    }
        /**
         * Treats an empty string or the literal text "null" as 0; any other non-numeric text makes
         * Double.parseDouble throw NumberFormatException.
         */
        private double checkDoubleValue(String text_value){
        return text_value.equals("")|| text_value.equals("null")?0:Double.parseDouble(text_value);
    }


    /**
     * Requests the latest transactions for the manager with no date filter; unlike
     * transactionHistory it leaves tv_total unchanged.
     */
    private void top10transctionHistory() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("managerId", userId);
            masterFunction.request(mContext, config.MANAGER_TOP_TRANSACTION, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // An empty result hides the list; otherwise a new adapter replaces whatever
                    // the list showed.
                    if (requestLists.size() == 0) {
                        list_view.setVisibility(View.GONE);
                    } else if (requestLists.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        gridViewListAdapter gridViewListAdapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(gridViewListAdapter);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sends the id under the key "userId", not "managerId" as the other two requests do, with both
     * dates as yyyyMMdd strings.
     */
    private void transactionHistory(String startdate, String enddate) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("startIdate", startdate);
            params.put("endIdate", enddate);
            masterFunction.request(mContext, config.MANAGER_TRANSACTION_HISTORY, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // The count is written even for an empty result, which shows "0 transaction
                    // found." while the list is hidden.
                    tv_total.setText(requestLists.size() + " transaction found.");
                    if (requestLists.size() == 0) {
                        list_view.setVisibility(View.GONE);
                    } else if (requestLists.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        gridViewListAdapter gridViewListAdapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(gridViewListAdapter);
                    }

                }
            }, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders one list row per RequestList, reading the date, time, name, mobile_no and credit
     * keys of its hasmap.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public gridViewListAdapter(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }

        @Override
        public int getCount() {
            return this.requestLists.size();
        }

        @Override
        public RequestList getItem(int position) {
            return this.requestLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder stored in the view tag when the ListView passes back a
            // recycled row, so findViewById runs only for newly inflated rows.
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates with a null parent, so layout parameters on the item's root element are
                // not applied from a ListView parent.
                convertView = layoutInflater.inflate(R.layout.layout_manager_transaction_history_list_item, null);
                holder = new ViewHolder();
                holder.txt_date = convertView.findViewById(R.id.txt_date);
                holder.txt_name = convertView.findViewById(R.id.txt_name);
                holder.txt_mobile_no = convertView.findViewById(R.id.txt_mobile_no);
                holder.txt_recharge_amount = convertView.findViewById(R.id.txt_recharge_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RequestList requestList = this.requestLists.get(position);
            String client_time = requestList.hasmap.get("time");
            // Drops the seconds from a 12-hour time, for example "02:30:15 PM" becomes "02:30 PM",
            // and appends it to the raw date text.
            String d_time = masterFunction.todate(client_time, "hh:mm:ss a", "hh:mm a");
            holder.txt_date.setText(requestList.hasmap.get("date") + " " + d_time);
            holder.txt_name.setText(requestList.hasmap.get("name"));
            // Concatenating with an empty string turns a missing mobile number into the text
            // "null" instead of passing null to setText.
            holder.txt_mobile_no.setText(""+requestList.hasmap.get("mobile_no"));
            // Credit is shown exactly as received, without the rounding that totalRecharge
            // applies.
            holder.txt_recharge_amount.setText(requestList.hasmap.get("credit"));
            return convertView;
        }


        /**
         * Caches the four text views of one row so getView can refill recycled rows directly.
         */
        class ViewHolder {
            TextView txt_date, txt_name, txt_mobile_no, txt_recharge_amount;
        }
    }
}
