/*
 * Shows a manager's billed point-of-sale sales from the local SQLite tables and uploads the day's
 * unsynced bills to a server. onCreate reads the manager id from preferences, sets reg_idate to
 * today in yyyyMMdd form and lists that day's bills. The search icon turns the picked dd-MM-yyyy
 * dates into yyyyMMdd and lists either one day through userList or a range through
 * transactionHistory. Each bill row from pos_cart_billwise_details is drawn by ListAdapterGroup,
 * which looks up that bill's items in pos_cart_details and hands them to gridViewListAdapter for a
 * nested list. The sync button runs PostDataAsyncTask for whatever day reg_idate holds, a field
 * the search handler also writes.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.My;
import com.pellavio.app.naturalagrofarm.utils.NestedListView;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ManagerViewPosSell extends AppCompatActivity {

    private Context mContext = this;

    /**
     * Manager id from preferences, set in onCreate and used as the managerId filter in every query
     * and update here; when nothing is stored it is the empty string, not null.
     */
    private String userId = "";

    private Button btn_data_sync;

    /**
     * Dates in yyyyMMdd, the same form as the reg_idate column. Fixed-width digits in
     * year-month-day order compare as strings the same way they compare as dates, which is what
     * lets the BETWEEN range in transactionHistory work.
     */
    private String startIdate = "", endIdate = "", reg_idate = "";

    private EditText edt_start_date, edt_enddate;

    /**
     * Today's day, month and year, read once in onCreate and passed to both date pickers as their
     * starting date; the month comes from Calendar.MONTH and so counts from zero.
     */
    int mounth, day, year;

    private TextView txt_activityname, tv_total;

    private ImageView iv_backarrow, iv_search;

    private ListView list_view;

    private SqliteDb sqliteDb;

    private MasterFunction masterFunction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_manager_view_pos_sell);
        masterFunction = new MasterFunction(mContext);
        // Preferences written elsewhere under "user_details"; the "" default keeps userId non-null
        // when no user id is stored.
        SharedPreferences userDetailData = getSharedPreferences("user_details", MODE_PRIVATE);
        userId = userDetailData.getString("userid", "");
        list_view = (ListView) findViewById(R.id.list_view);
        sqliteDb = new SqliteDb(mContext);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("VIEW POS SELL");
        final Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        mounth = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        edt_start_date = (EditText) findViewById(R.id.edt_start_date);
        edt_enddate = (EditText) findViewById(R.id.edt_enddate);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        // Today in yyyyMMdd, so the first list and a sync run before any search both target
        // today's bills.
        reg_idate = MasterFunction.date("yyyyMMdd");
        // The start field is prefilled with today in dd-MM-yyyy, the exact pattern the search
        // handler passes to todate when it reads the field back.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        btn_data_sync = (Button) findViewById(R.id.btn_data_sync);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date_start = edt_start_date.getText().toString();
                // With no start date only an alert is shown. The list, reg_idate and endIdate all
                // keep their earlier values.
                if (date_start.isEmpty()) {
                    masterFunction.alert(mContext, "please select start date");
                } else {
                    // Converts the field from dd-MM-yyyy to yyyyMMdd so it can be compared
                    // directly with the reg_idate column.
                    startIdate = masterFunction.todate(date_start, "dd-MM-yyyy", "yyyyMMdd");
                    // The sync task uploads bills for reg_idate, so a search also moves the sync
                    // to the searched day instead of today. With an end date the whole range is
                    // listed; without one, the start day.
                    reg_idate = startIdate;
                    String date_end = edt_enddate.getText().toString();
                    if (date_end.isEmpty()) {
                        userList(reg_idate);
                    } else {
                        // BETWEEN includes both ends, so the start and end days are listed too. An
                        // end date before the start date matches no rows and shows "0 transaction
                        // found."
                        endIdate = masterFunction.todate(date_end, "dd-MM-yyyy", "yyyyMMdd");
                        transactionHistory(startIdate, endIdate);
                    }
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker that starts on today's date and is given the start field it
                // belongs to.
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext, year, mounth, day, edt_start_date);
                Dialog dialog = selectDateDialog.onCreateDialog(111);
                dialog.show();

            }
        });

        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker as the start field, given the end field instead.
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext, year, mounth, day, edt_enddate);
                Dialog dialog = selectDateDialog.onCreateDialog(111);
                dialog.show();
            }
        });
        // Initial list for today, built before any search has run.
        userList(reg_idate);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_data_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task object for each click, because an AsyncTask instance can be executed
                // only once.
                new PostDataAsyncTask().execute();
            }
        });
    }

    /**
     * Lists billed sales whose reg_idate falls in the inclusive range. The label always shows the
     * row count, for example "3 transaction found." for three bills. With zero rows the list is
     * only hidden and keeps its previous adapter. Unlike userList this query has no ORDER BY.
     */
    private void transactionHistory(String startdate, String enddate) {
        try {
            ArrayList<RequestList> requestList = sqliteDb.raw_list(mContext, "select * from  pos_cart_billwise_details where managerId='" + userId + "' and reg_idate between '" + startdate + "' and '" + enddate + "' and isBill='1'");
            tv_total.setText(requestList.size() + " transaction found.");
            if (requestList.size() == 0) {
                list_view.setVisibility(View.GONE);
            } else if (requestList.size() > 0) {
                list_view.setVisibility(View.VISIBLE);
                ListAdapterGroup listAdapter = new ListAdapterGroup(mContext, requestList);
                list_view.setAdapter(listAdapter);
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }

    }

    /**
     * Lists one day's billed sales for this manager, newest id first, and updates the count label
     * and list visibility the same way transactionHistory does.
     */
    private void userList(String SdDate) {

        try {
            ArrayList<RequestList> requestList = sqliteDb.raw_list(mContext, "select * from  pos_cart_billwise_details where managerId='" + userId + "' and reg_idate='" + SdDate + "' and isBill='1' order by id desc");
            tv_total.setText(requestList.size() + " transaction found.");
            if (requestList.size() == 0) {
                list_view.setVisibility(View.GONE);
            } else if (requestList.size() > 0) {
                list_view.setVisibility(View.VISIBLE);
                ListAdapterGroup listAdapter = new ListAdapterGroup(mContext, requestList);
                list_view.setAdapter(listAdapter);
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * One row per bill. Each row carries a nested list of that bill's items, and tapping the row
     * shows or hides the nested list.
     */
    private class ListAdapterGroup extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public ListAdapterGroup(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }


        @Override
        public int getCount() {
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int position) {
            return requestLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated only when no recycled view is offered. Its views are found
            // once and kept in the tag, so a reused row skips findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_manager_pos_view_sell_group, null);
                holder = new ViewHolder();
                holder.txt_orderid = (TextView) convertView.findViewById(R.id.txt_orderid);
                holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                holder.txt_Amount = (TextView) convertView.findViewById(R.id.txt_Amount);
                holder.txt_synced = (TextView) convertView.findViewById(R.id.txt_synced);
                holder.expandableHeightGridView = (NestedListView) convertView.findViewById(R.id.expendablegridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList requestList = requestLists.get(position);
            // Reads the bill's values from the row map by column name; billno also keys the item
            // lookup in getExapadableData.
            final String billno = requestList.hasmap.get("billno");
            final String IsSync = requestList.hasmap.get("IsSync");
            final String total_price = requestList.hasmap.get("total_price");
            holder.txt_orderid.setText("#Order Id : " + billno);
            holder.txt_Amount.setText(getString(R.string.rs) + " " + total_price);
            holder.txt_date.setText(requestList.hasmap.get("reg_date"));
            // IsSync "1" shows the synced label and any other value hides it. Both branches set
            // visibility, so a recycled row does not keep the previous bill's label.
            if (IsSync.equals("1")) {
                holder.txt_synced.setVisibility(View.VISIBLE);
            } else {
                holder.txt_synced.setVisibility(View.GONE);
            }

            // Tapping a bill toggles its item list
            final ViewHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalHolder.expandableHeightGridView.getVisibility() == View.GONE) {
                        finalHolder.expandableHeightGridView.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.expandableHeightGridView.setVisibility(View.GONE);
                    }
                }
            });
            // Runs an item query each time a row is bound, so scrolling back to a bill queries its
            // items again.
            getExapadableData(holder, requestList);
            return convertView;
        }

        class ViewHolder {
            TextView txt_orderid, txt_date, txt_Amount, txt_synced;
            NestedListView expandableHeightGridView;
        }

        /**
         * Fetches the items of one bill from pos_cart_details by billno and this manager. A new
         * adapter is attached only when at least one item is found.
         */
        private void getExapadableData(ViewHolder holder, RequestList requestList) {
            String billno = requestList.hasmap.get("billno");
            String reg_idate = masterFunction.date("yyyyMMdd");
            try {
                ArrayList<RequestList> itemList = sqliteDb.raw_list(mContext, "select * from  pos_cart_details where managerId='" + userId + "' and isBill='1' and billno='" + billno + "'");
                if (itemList.size() > 0) {
                    gridViewListAdapter gridViewListAdapter = new gridViewListAdapter(mContext, itemList);
                    holder.expandableHeightGridView.setAdapter(gridViewListAdapter);
                }
            } catch (Exception e) {
                String message = e.getMessage();
            }
        }
    }

    /**
     * Item rows for one bill, shown inside a ListAdapterGroup row and reusing views through the
     * same tag-held holder approach.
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
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int position) {
            return requestLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_view_pos_sell_cartorderlist_list_item, null);
                holder = new ViewHolder();
                holder.txt_qty = (TextView) convertView.findViewById(R.id.txt_qty);
                holder.txt_item = (TextView) convertView.findViewById(R.id.txt_item);
                holder.txt_rate = (TextView) convertView.findViewById(R.id.txt_rate);
                holder.img_image = (ImageView) convertView.findViewById(R.id.img_image);
                holder.txt_total_amount = (TextView) convertView.findViewById(R.id.txt_total_amount);
                holder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);
                holder.txt_orderId = (TextView) convertView.findViewById(R.id.txt_orderId);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList requestList = requestLists.get(position);
            // Quantity and unit share one line, for example "Qty : 2 (kg)" when qty is 2 and the
            // unit name is kg.
            holder.txt_qty.setText("Qty : " + requestList.hasmap.get("qty") + " (" + requestList.hasmap.get("productunitname") + ")");
            holder.txt_item.setText(requestList.hasmap.get("product_name"));
            holder.txt_rate.setText("Rs. " + requestList.hasmap.get("productprice"));
            holder.txt_total_amount.setText("Total Amount : " + requestList.hasmap.get("totalprice"));
            String imageUrl = requestList.hasmap.get("productimage");
            // Picasso shows the launcher icon while the item image loads from the stored URL.
            Picasso.with(context).load(imageUrl).placeholder(R.mipmap.ic_launcher).into(holder.img_image);
            holder.txt_orderId.setText("Order Id : " + requestList.hasmap.get("billno"));

            final String product_Hname = requestList.hasmap.get("product_Hname");
            // An empty value or the literal text "null" or "NULL" counts as having no second
            // product name, and the line is hidden. Any other value is shown.
            if (product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")) {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img_image;
            TextView txt_qty, txt_item, txt_rate, txt_total_amount, txt_product_name_hn, txt_orderId;
        }
    }

    /**
     * Uploads the unsynced bills of reg_idate one by one. The result is "success", "empty", the
     * server's reply on failure, or "" when an exception is thrown. Anything other
     * than "success", "empty" or "allready" shows the error alert.
     */
    public class PostDataAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Created in the constructor, so it is built on the thread that makes the task, which here
         * is the click handler on the UI thread.
         */
        ProgressDialog progressDialog;

        public PostDataAsyncTask() {
            progressDialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays "" unless an upload reply arrives, and is reset to "" in the catch block.
            String res = "";
            SQLiteDatabase sd = null;
            Cursor send_pos_cart_data = null;
            try {
                HashMap<String, String> parms = new HashMap<>();
                Local_data localData = new Local_data(mContext);
                // Writable database used for the read cursors and closed in finally. The IsSync
                // updates go through sqliteDb instead.
                sd = localData.getWritableDatabase();
                // This day's billed bills that are not yet synced. The same query feeds raw_list,
                // which supplies the bill numbers, and rawQuery, which supplies the cursor used
                // for the count and the bill data sent.
                String send_pos_cart_data_queryString = "select * from  pos_cart_billwise_details where managerId='" + userId + "' and reg_idate='" + reg_idate + "' and isBill='1' and IsSync='0'";
                ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, send_pos_cart_data_queryString);
                send_pos_cart_data = sd.rawQuery(send_pos_cart_data_queryString, null);
                if (send_pos_cart_data.getCount() > 0) {
                    if (send_pos_cart_data.getCount() > 0) {
                        // Upload each unsynced bill and mark it synced on success
                        for (int i = 0; i < requestLists.size(); i++) {
                            final String billno = requestLists.get(i).hasmap.get("billno");


                            Cursor send_pos_cart_details = sd.rawQuery("select * from  pos_cart_details where managerId='" + userId + "' and isBill='1' and billno='" + billno + "'", null);
                            // Items of the current bill only. Their cursor is closed right after
                            // conversion, before the next bill is handled.
                            String json_pos_cart_details = SqliteDb.cursorToString(send_pos_cart_details);
                            send_pos_cart_details.close();
                            // Built from the cursor over all of the day's unsynced bills, not only
                            // the current one, and rebuilt on each pass.
                            String json_pos_cart_data = SqliteDb.cursorToString(send_pos_cart_data);
                            // parms is shared across passes. Each put overwrites the same four
                            // keys, so every request carries the current bill's number and items.
                            parms.put("pos_cart_details", json_pos_cart_details);
                            parms.put("pos_cart_billwise_details", json_pos_cart_data);
                            parms.put("managerId", userId);
                            parms.put("billno", billno);
                            // Sends the parameters to config.DATA_SYNC through My.webMathod. The
                            // reply string decides whether the bill is marked synced.
                            res = My.webMathod(config.DATA_SYNC, parms);
                            // Only a reply of "success", surrounding whitespace aside, marks the
                            // bill as synced. Both tables are updated, so the bill and its items
                            // leave the IsSync='0' set together. The first other reply stops the
                            // loop and is returned. Bills already sent keep IsSync='1'.
                            if (res.trim().equals("success")) {
                                sqliteDb.execSQL("update pos_cart_billwise_details set IsSync='1' where managerId='" + userId + "' and billno='" + billno + "'");
                                sqliteDb.execSQL("update pos_cart_details set IsSync='1' where managerId='" + userId + "' and billno='" + billno + "'");
                            } else {
                                break;
                            }
                        }
                        // For example, with three unsynced bills where the second reply is
                        // "error", the first bill is marked synced, the third is not attempted,
                        // and "error" is returned, which leads to the error alert.
                        return res;
                    } else {
                        return "allready";

                    }

                } else {
                    // No unsynced billed rows exist for reg_idate.
                    return "empty";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An earlier bill's success must not stand for the bill that failed.
                res = "";
            } finally {
                // Closed on every path, a failed upload included.
                if (send_pos_cart_data != null) {
                    send_pos_cart_data.close();
                }
                if (sd != null) {
                    sd.close();
                }
            }
            // Reached only after an exception, because every path through the try block returns.
            // It yields "", which leads to the error alert.
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed directly.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Already on the UI thread here, so runOnUiThread runs each Runnable at once. The bill
            // list is not reloaded, and the synced labels update only after the next search.
            if (res.trim().equals("success")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masterFunction.alert(mContext, "Data Synced Successfully.");
                    }
                });
            } else if (res.trim().equals("empty")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masterFunction.alert(mContext, "No record exists");
                    }
                });
            } else if (res.trim().equals("allready")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masterFunction.alert(mContext, "allready data synced");
                    }
                });
            } else {
                // Covers server replies other than "success" and the "" returned after an
                // exception.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masterFunction.alert(mContext, "Error Occured while data synced. please contact to admin.");
                    }
                });
            }
        }
    }
}
