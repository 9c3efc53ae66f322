/*
 * Lets the signed-in user pick a date range and see their cart orders in it, as a list of bills,
 * each with a grid of its items. The search button checks both date fields, converts them to
 * yyyyMMdd, stores them in the startIdate and endIdate fields and requests the bill list, whose
 * answer fills the outer adapter. Each bill row sends its own item request each time it is bound,
 * using that bill's ids, the stored range and the user id read from preferences. When that answer
 * arrives, the row's grid is filled with the inner adapter.
 */
package com.pellavio.app.naturalagrofarm.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.pellavio.app.naturalagrofarm.utils.ExpandableHeightGridView;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UCartOrderlist extends AppCompatActivity {
    /**
     * The activity itself, used as the context for dialogs, requests, alerts and both adapters.
     */
    private Context mContext  =this;
    private String userId = "";
    private boolean isTodayListed = true;
    private ImageView iv_backarrow,iv_search;
    private TextView txt_activityname, txt_today_deliver,tv_total;
    private ListView list_view;
    private EditText edt_start_date, edt_enddate;
    /**
     * The range of the last accepted search, in yyyyMMdd. Both are empty until the first search,
     * and every bill row's item request reads them again.
     */
    private String startIdate = "",endIdate = "";
    /**
     * Today's date as read in onCreate, used as the starting point of both date pickers; month is
     * zero-based, as Calendar.MONTH returns it.
     */
    int day, month, year;
    private MasterFunction masterFunction;
    private static ArrayList<String> ItemId;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configured before setContentView, so the layout's text views are inflated with the
        // default font already in place.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_ucart_orderlist);
        masterFunction = new MasterFunction(mContext);
        // If no user id is stored, the empty default is sent as is in both requests.
        SharedPreferences sharedpreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId  = sharedpreferences.getString("userid","");
        list_view = (ListView) findViewById(R.id.list_view);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("ORDER DETAILS");
        txt_today_deliver = (TextView) findViewById(R.id.txt_today_deliver);
        ItemId= new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DATE);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        edt_start_date = (EditText) findViewById(R.id.edt_start_date);
        edt_enddate = (EditText) findViewById(R.id.edt_enddate);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        // Both fields start at today in dd-MM-yyyy, the pattern the search later parses, so
        // searching without opening a picker asks for today alone.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String laststartdate = edt_start_date.getText().toString();
                String endateone = edt_enddate.getText().toString();

                // The start field is checked first, so with both fields empty only the start-date
                // alert appears.
                if (laststartdate.isEmpty()) {
                    masterFunction.alert(mContext, "please select start date");
                } else if (endateone.isEmpty()) {
                    masterFunction.alert(mContext, "please select end date");
                } else {
                    // The server expects dates as yyyyMMdd
                    startIdate = masterFunction.todate(laststartdate, "dd-MM-yyyy", "yyyyMMdd");
                    endIdate = masterFunction.todate(endateone, "dd-MM-yyyy", "yyyyMMdd");
                    transactionHistory(startIdate,endIdate);
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the date captured in onCreate, not at the field's current
                // text, and is handed the field it serves; the search reads that field's text as
                // dd-MM-yyyy.
                new SelectDateDialog(mContext,year,month,day,edt_start_date).onCreateDialog(111).show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectDateDialog(mContext,year,month,day,edt_enddate).onCreateDialog(111).show();
            }
        });
    }


    /**
     * Posts the user id and range to the bill-list endpoint; the parameters shadow the fields of
     * the same name but carry the values the click has just stored in them.
     */
    private void transactionHistory(String startIdate, String endIdate) {
        try {
            HashMap<String, String> param = new HashMap();
            param.put("userId", userId);
            param.put("startIdate", startIdate);
            param.put("endIdate", endIdate);
            masterFunction.request(mContext, config.UCART_BILLWISE_LIST, param, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> productList = masterFunction.jsontoList(response);
                    // The count is shown even when it is zero: three bills give "3 transaction
                    // found." and none gives "0 transaction found." with the list hidden.
                    tv_total.setText(productList.size()+" transaction found.");
                    if (productList.size() == 0) {
                        // Hiding keeps the old adapter attached; the next non-empty answer makes
                        // the list visible again with a new adapter.
                        list_view.setVisibility(View.GONE);
                    } else if (productList.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        // A new adapter for each answer, so the rows and bill objects of an
                        // earlier search are dropped.
                        HistoryListAdapterGroup listAdapter = new HistoryListAdapterGroup(mContext, productList);
                        list_view.setAdapter(listAdapter);
                    }
                }
            }, false);
        } catch (Exception e) {
            // A failure while building or sending the request is only printed, and the list stays
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * One row per bill, each with a status label and a grid that its own request fills later.
     */
    private class HistoryListAdapterGroup extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public HistoryListAdapterGroup(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }

        @Override
        public int getCount() {
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int i) {
            return requestLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable across answers.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // The holder is built only when a row is inflated; a recycled row keeps the holder, and
            // its grid is cleared and refilled for the bill it now shows.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.layout_ucartorderlist_group, null);
                holder = new ViewHolder();
                holder.txt_deliver_status = (TextView) view.findViewById(R.id.txt_deliver_status);
                holder.expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.expendablegridview);
                holder.expandableHeightGridView.setExpanded(true);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RequestList item = getItem(i);
            String status = item.hasmap.get("status");
            // Status "1" shows a green "Delivered" and "2" a red "Cancelled"; "0" and any other
            // value both show a red "Pending".
            if(status.equals("0")){
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            } else if(status.equals("1")){
                holder.txt_deliver_status.setText("Delivered");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.green));
            } else if(status.equals("2")){
                holder.txt_deliver_status.setText("Cancelled");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            } else {
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }

            HistorygetExapadableData(holder, item);
            return view;
        }


        /**
         * Every bind sends a fresh item request, including a recycled row rebound while scrolling.
         * The bill's userId and orderId entries go out as customerId and subscriptionId.
         */
        private void HistorygetExapadableData(ViewHolder holder, RequestList item) {
            // The grid shows no other bill's items, and an answer counts only while the row still
            // shows this bill.
            holder.expandableHeightGridView.setAdapter(null);
            // The tag is the bill object itself, and the check in the listener compares by
            // identity. A reply for a bill from a replaced list, or for a bill the row no longer
            // shows, is dropped.
            holder.expandableHeightGridView.setTag(item);
            String customerId = item.hasmap.get("userId");
            String orderId = item.hasmap.get("orderId");
            try {
                HashMap<String, String> param = new HashMap();
                param.put("customerId", customerId);
                param.put("subscriptionId", orderId);
                // Besides the bill's ids, the request carries the signed-in user id and the range
                // held in the fields from the last search.
                param.put("userId", userId);
                param.put("startIdate", startIdate);
                param.put("endIdate", endIdate);
                masterFunction.request(mContext, config.UCART_ITEM_WISE_LIST, param, false, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<RequestList> productList = masterFunction.jsontoList(response);
                        // When the result is empty, the grid stays empty.
                        if (productList.size() > 0 && holder.expandableHeightGridView.getTag() == item) {
                            HistorygridViewListAdapter gridChildAdapter = new HistorygridViewListAdapter(context, productList);
                            holder.expandableHeightGridView.setAdapter(gridChildAdapter);
                        }
                    }
                }, false);
            } catch (Exception e) {
                e.getMessage();
            }
        }


        /**
         * Caches the row's views so a recycled row skips the lookups.
         */
        class ViewHolder {
            ExpandableHeightGridView expandableHeightGridView;
            TextView txt_deliver_status;
        }
    }

    /**
     * One grid cell per item of a single bill, built from the item-list answer of that bill's row.
     */
    private class HistorygridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public HistorygridViewListAdapter(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }

        @Override
        public int getCount() {
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int i) {
            return requestLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.layout_ucartorderlist_list_item, null);
                holder = new ViewHolder();
                holder.txt_qty = (TextView) view.findViewById(R.id.txt_qty);
                holder.txt_item = (TextView) view.findViewById(R.id.txt_item);
                holder.txt_rate = (TextView) view.findViewById(R.id.txt_rate);

                holder.img_image = (ImageView) view.findViewById(R.id.img_image);
                holder.txt_total_amount = (TextView) view.findViewById(R.id.txt_total_amount);
                holder.txt_order_status = (TextView) view.findViewById(R.id.txt_deliver_status);
                holder.txt_product_name_hn = (TextView) view.findViewById(R.id.txt_product_name_hn);
                holder.txt_orderId = (TextView) view.findViewById(R.id.txt_orderId);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RequestList item = getItem(i);
            // Values are shown as received, behind fixed labels: a qty of "2" becomes "Qty : 2"
            // and a product_price of "40" becomes "Rs. 40".
            holder.txt_qty.setText("Qty : "+item.hasmap.get("qty"));
            holder.txt_item.setText(item.hasmap.get("product_name"));
            holder.txt_rate.setText("Rs. "+item.hasmap.get("product_price"));
            holder.txt_total_amount.setText("Total Amount : "+item.hasmap.get("total_price"));

            String productImage = item.hasmap.get("productImage");
            // Picasso shows the launcher icon until the image arrives, and loading into a recycled
            // view replaces that view's earlier request.
            Picasso.with(context).load(productImage).placeholder(R.mipmap.ic_launcher).into(holder.img_image);

            holder.txt_orderId.setText("Order Id : "+item.hasmap.get("orderId"));
            String producthindi = item.hasmap.get("product_Hname");
            // The second name line is hidden when the value is "", "null" or "NULL". Otherwise it
            // is made visible again, because a recycled cell may come from one where it was
            // hidden.
            if (producthindi.equals("") || producthindi.equals("null") || producthindi.equals("NULL")) {
                holder.txt_product_name_hn.setText(producthindi);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                holder.txt_product_name_hn.setText(producthindi);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }
            // Any exception, for example when orderStatus is missing, is ignored. The label is
            // cleared first, so it is then empty, and so it is for any status outside "0" to "2".
            holder.txt_order_status.setText("");
            holder.txt_order_status.setBackgroundColor(Color.TRANSPARENT);
            try {
                // Order status "0" shows a red "Pending", "1" a green "Delivered" and "2" a red
                // "Cancelled".
                String orderStatus = item.hasmap.get("orderStatus");
                if(orderStatus.equals("0")){
                    holder.txt_order_status.setText("Pending");
                    holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
                } else if(orderStatus.equals("1")){
                    holder.txt_order_status.setText("Delivered");
                    holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.green));
                } else if(orderStatus.equals("2")){
                    holder.txt_order_status.setText("Cancelled");
                    holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
                }
            } catch (Exception e){}

            return view;
        }

        /**
         * Caches the cell's views so a recycled cell skips the lookups.
         */
        class ViewHolder {
            TextView txt_qty, txt_item, txt_rate, txt_total_amount;
            ImageView img_image;
            TextView txt_order_status,txt_orderId,txt_product_name_hn;
        }
    }

}
