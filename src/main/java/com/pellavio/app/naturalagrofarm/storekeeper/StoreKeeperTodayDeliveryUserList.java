/*
 * Lists a store keeper's cart deliveries, one row per order. On open it loads today's deliveries
 * for the stored user id; the search icon reloads the list for a start and end date picked in two
 * text fields. Both loads send a request through MasterFunction.request and show the parsed
 * RequestList rows through a new ListAdapterGroup, along with a "N transaction found." count.
 * Tapping a row passes that order to StoreKeeperBillPrint through the static
 * My.storeKeeperBillDetails field. gridViewListAdapter shows per-product rows (image, id, names,
 * quantity) for an order's item list.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.pellavio.app.naturalagrofarm.utils.My;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class StoreKeeperTodayDeliveryUserList extends AppCompatActivity {
    private Context mContext = this;
    private MasterFunction masterFunction;
    private String userId = "";
    private ListView list_view;
    private ImageView iv_backarrow;
    private EditText edt_start_date,edt_enddate;
    /**
     * Static, so it is shared by every instance of this activity; it is recreated in each onCreate
     * and cleared whenever a load returns no rows.
     */
    private static ArrayList<String> ItemId;
    private boolean isTodayListed = true;
    private TextView txt_activityname;
    private ImageView iv_search;
    /**
     * The chosen dates in yyyyMMdd form, set only by the search click just before the history
     * request.
     */
    private String startIdate="",endIdate="";
    private TextView tv_total;
    /**
     * Today's date, captured once in onCreate and used as the starting value of both date dialogs;
     * month is zero-based, as Calendar returns it.
     */
    int day,month,year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide Calligraphy default font path and attribute each time this screen
        // is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_store_keeper_today_delivery_user_list);
        masterFunction = new MasterFunction(mContext);
        SharedPreferences sharedPreferences = getSharedPreferences("user_details",Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid","");
        list_view = (ListView)findViewById(R.id.list_view);
        iv_backarrow = (ImageView)findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("TODAY CART DELIVERY");
        ItemId = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        edt_start_date  = (EditText) findViewById(R.id.edt_start_date);
        edt_enddate  = (EditText) findViewById(R.id.edt_enddate);
        tv_total = (TextView)findViewById(R.id.tv_total);
        iv_search = (ImageView)findViewById(R.id.iv_search);
        // Both fields start at today's date in dd-MM-yyyy, the same pattern the search click
        // parses, so searching without picking dates queries today only.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start_date = edt_start_date.getText().toString();
                String end_date = edt_enddate.getText().toString();
                // An empty field shows an alert and sends no request; the start date is checked
                // before the end date.
                if(start_date.isEmpty()){
                    masterFunction.alert(mContext,"please select start date");
                }else if(end_date.isEmpty()){
                    masterFunction.alert(mContext,"please select end date");
                }else{
                    // Rewrites each dd-MM-yyyy field value into yyyyMMdd, the form sent as
                    // startIdate and endIdate.
                    startIdate = masterFunction.todate(start_date,"dd-MM-yyyy","yyyyMMdd");
                    endIdate = masterFunction.todate(end_date,"dd-MM-yyyy","yyyyMMdd");
                    transactionHistory(startIdate,endIdate);
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each dialog is built with today's year, month and day and is handed the field it
                // belongs to.
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext,year , month,day,edt_start_date);
                Dialog dialog = selectDateDialog.onCreateDialog(111);
                dialog.show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext,year , month,day,edt_enddate);
                Dialog dialog = selectDateDialog.onCreateDialog(111);
                dialog.show();
            }
        });
        // The first load is today's list; a later date search replaces its adapter.
        userList();
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Posts userId plus the yyyyMMdd range to STORE_KEEPER_HISTORY_CHECK. An empty reply hides the
     * list and shows "0 transaction found."; a non-empty reply shows the list with a fresh
     * adapter. An empty result only hides the list and leaves the previous adapter in place.
     */
    private void transactionHistory(String startIdate, String endIdate){
         try{
             HashMap<String,String> volleyRequest = new HashMap<>();
             volleyRequest.put("userId",userId);
             volleyRequest.put("startIdate",startIdate);
             volleyRequest.put("endIdate",endIdate);
             masterFunction.request(mContext, config.STORE_KEEPER_HISTORY_CHECK, volleyRequest, true,  new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                     ArrayList<RequestList> requestLists  = masterFunction.jsontoList(response);
                     // For example, a three-row reply shows "3 transaction found."
                     tv_total.setText(""+requestLists.size()+" transaction found.");
                     if(requestLists.size() == 0){
                         ItemId.clear();
                         list_view.setVisibility(View.GONE);
                     }else  if(requestLists.size() > 0){
                         list_view.setVisibility(View.VISIBLE);
                         ListAdapterGroup grpLisAdapter = new  ListAdapterGroup(mContext,requestLists);
                         list_view.setAdapter(grpLisAdapter);
                     }
                 }
             }, false);
         }catch (Exception e){
             e.getMessage();
         }
    }

    /**
     * Same reply handling as transactionHistory, but against
     * STORE_KEEPER_TODAY_CART_DELIVER_USER_LIST with only the userId, so no date range is sent.
     */
    private void userList() {
        isTodayListed = true;
        try {
            HashMap<String,String> volleyRequest= new HashMap<>();
            volleyRequest.put("userId",userId);
            masterFunction.request(mContext, config.STORE_KEEPER_TODAY_CART_DELIVER_USER_LIST, volleyRequest, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists  = masterFunction.jsontoList(response);
                    tv_total.setText(""+requestLists.size()+" transaction found.");
                    if(requestLists.size() == 0){
                        ItemId.clear();
                        list_view.setVisibility(View.GONE);
                    }else  if(requestLists.size() > 0){
                        list_view.setVisibility(View.VISIBLE);
                        ListAdapterGroup grpLisAdapter = new  ListAdapterGroup(mContext,requestLists);
                        list_view.setAdapter(grpLisAdapter);
                    }
                }
            }, false);
        }catch (Exception e){
            e.getMessage();
        }
    }
    /**
     * Shows one order per row from the reply rows, using the position as the item id.
     */
    private class ListAdapterGroup extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;
        public ListAdapterGroup(Context context,ArrayList<RequestList> requestLists) {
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



        class ViewHolder{
            TextView txt_orderid;
            TextView txt_date;
            TextView txt_name;
            TextView txt_address;
            TextView txt_mobile_no;
            TextView txt_Amount;
            TextView  txt_print;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            // Views are inflated and looked up only for a fresh row; a recycled row reuses the
            // holder stored in its tag.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView =  inflater.inflate(R.layout.layout_store_keeper_group, null);
                viewHolder= new StoreKeeperTodayDeliveryUserList.ListAdapterGroup.ViewHolder();
                viewHolder.txt_orderid = (TextView)convertView.findViewById(R.id.txt_orderid);
                viewHolder.txt_date = (TextView)convertView.findViewById(R.id.txt_date);
                viewHolder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
                viewHolder.txt_mobile_no = (TextView)convertView.findViewById(R.id.txt_mobile_no);
                viewHolder.txt_address = (TextView)convertView.findViewById(R.id.txt_address);
                viewHolder.txt_print = (TextView)convertView.findViewById(R.id.txt_print);
                viewHolder.txt_Amount = (TextView)convertView.findViewById(R.id.txt_Amount);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (StoreKeeperTodayDeliveryUserList.ListAdapterGroup.ViewHolder)convertView.getTag();
            }
            final RequestList requestList = requestLists.get(position);
            // The print label is hidden on every bind, including recycled rows.
            viewHolder.txt_print.setVisibility(View.GONE);
            String status = requestList.hasmap.get("status");
            final String orderid = requestList.hasmap.get("orderId");
            final String customerId = requestList.hasmap.get("userId");
            final String mobile_no = requestList.hasmap.get("mobile_no");
            final String total = requestList.hasmap.get("total_price");
            viewHolder.txt_name.setText(requestList.hasmap.get("name"));
            viewHolder.txt_mobile_no.setText(""+requestList.hasmap.get("mobile_no"));
            viewHolder.txt_address.setText(requestList.hasmap.get("deliverylocation"));
            viewHolder.txt_orderid.setText("#Order Id : "+orderid);
            // The amount is shown after the rs string resource, for example that symbol followed
            // by "250".
            viewHolder.txt_Amount.setText(getString(R.string.rs)+" "+total);
            viewHolder.txt_date.setText(requestList.hasmap.get("reg_date"));
            // The listener is set again on every bind, so a recycled row opens the order it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This static field is the only handoff to the bill screen, so it has to be
                    // assigned before startActivity.
                    My.storeKeeperBillDetails = requestList;
                    Intent intent = new Intent(mContext,StoreKeeperBillPrint.class);
                    startActivity(intent);
                }
            });

            return  convertView;
        }
        /**
         * Posts the customer, order and user ids to
         * STORE_KEEPER_TODAY_CART_DELIVER_USER_BY_ITEM_LIST and builds a gridViewListAdapter from
         * a non-empty reply.
         */
        private void getExapadableData(ViewHolder expandetViewHolder,RequestList rquestList) {
             final String customerId = rquestList.hasmap.get("userId");
             final String orderid = rquestList.hasmap.get("orderId");
            try {
                HashMap<String,String> volleyRequest = new HashMap<>();
                volleyRequest.put("customerId",customerId);
                volleyRequest.put("orderId",orderid);
                volleyRequest.put("userId",userId);
                masterFunction.request(mContext, config.STORE_KEEPER_TODAY_CART_DELIVER_USER_BY_ITEM_LIST, volleyRequest, false,  new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<RequestList> requestLists  = masterFunction.jsontoList(response);
                        if(requestLists.size() > 0){
                            new gridViewListAdapter(context,requestLists);
                        }
                    }
                }, false);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }
    /**
     * Shows one product line of an order per row: image, product id, name, optional second name,
     * and quantity.
     */
    private  class  gridViewListAdapter extends  BaseAdapter{
        Context context;
        ArrayList<RequestList> requestLists;
         public gridViewListAdapter(Context context,ArrayList<RequestList> requestLists) {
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
        class  ViewHolder{
         ImageView iv_product_img;
         TextView txt_product_id;
            TextView txt_product_name_hn;
            TextView txt_product_details;
         TextView txt_total_qty;
         }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView =  inflater.inflate(R.layout.layout_storekeeper_today_delivery_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_product_img = (ImageView)convertView.findViewById(R.id.iv_product_img);
                viewHolder.txt_product_id = (TextView)convertView.findViewById(R.id.txt_product_id);
                viewHolder.txt_product_details = (TextView)convertView.findViewById(R.id.txt_product_details);
                viewHolder.txt_total_qty = (TextView)convertView.findViewById(R.id.txt_total_qty);
                viewHolder.txt_product_name_hn = (TextView)convertView.findViewById(R.id.txt_product_name_hn);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RequestList requestList = requestLists.get(position);
            viewHolder.txt_product_id.setText(""+requestList.hasmap.get("productId"));
            viewHolder.txt_product_details.setText(requestList.hasmap.get("product_name"));
            // Quantity text is unitQty, unitId in parentheses, then qty; for example "500", "g"
            // and "2" give "500 (g) * 2". A missing key shows as "null" through string
            // concatenation.
            viewHolder.txt_total_qty.setText(requestList.hasmap.get("unitQty")
                    +" ("+requestList.hasmap.get("unitId")+")"+" * "+requestList.hasmap.get("qty"));
            String productImage = requestList.hasmap.get("productImage");
            // Shows the launcher icon while the product image loads from the row's URL.
            Picasso.with(context).load(productImage).placeholder(R.mipmap.ic_launcher).into(viewHolder.iv_product_img);
            String product_Hname  = requestList.hasmap.get("product_Hname");
            // The second name is shown only when it is non-empty and not the literal "null" or
            // "NULL"; otherwise the view is hidden, so a recycled row cannot show a stale value.
            if (!product_Hname.equals("") && !product_Hname.equals("null") && !product_Hname.equals("NULL")) {
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }else {
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);
            }
            return  convertView;
        }
    }
}
