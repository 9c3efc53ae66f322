/*
 * Shows a user's order history for a chosen date range. Both date fields start at today in
 * dd-MM-yyyy and open a picker when tapped. The search icon checks that neither field is empty,
 * converts both to yyyyMMdd and sends them with the stored user id to the order history endpoint.
 * The response is parsed into records, counted in the total label and bound to the list through an
 * inner adapter. Each row opens SubscriptionDetails for its subscriptionId.
 */
package com.pellavio.app.naturalagrofarm;

import android.app.Activity;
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
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.user.SubscriptionDetails;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class OrderHistory extends AppCompatActivity {
    private Context mContext = this;
    private MasterFunction masterFunction;
    private ImageView iv_backarrow,iv_search;
    private TextView txt_activityname,tv_total;
    private EditText edt_start_date,edt_enddate;
    /**
     * Today's date, captured in onCreate and given to each picker as its starting date; month
     * follows Calendar's zero-based numbering.
     */
    int day,month,year;
    /**
     * Read from user_details in onCreate; userId is sent with each search.
     */
    private String userId="",mobileno="";
    private ListView list_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        masterFunction = new MasterFunction(mContext);
        SharedPreferences sp=getSharedPreferences("user_details", Activity.MODE_PRIVATE);
        userId  =  sp.getString("userid","");
        mobileno  =  sp.getString("mobile_no","");
        txt_activityname = (TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("Order History");
        iv_backarrow = (ImageView)findViewById(R.id.iv_backarrow);

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Calendar c = Calendar.getInstance();
        day= c.get(Calendar.DAY_OF_MONTH);
        month= c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);

        edt_start_date = (EditText)findViewById(R.id.edt_start_date);
        edt_enddate = (EditText)findViewById(R.id.edt_enddate);
        tv_total = (TextView)findViewById(R.id.tv_total);
        // Both fields default to today, so a search without picking asks for a range that starts
        // and ends today.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));

        list_view = (ListView)findViewById(R.id.list_view);
        iv_search = (ImageView)findViewById(R.id.iv_search) ;
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String start_date = edt_start_date.getText().toString();
                String end_date = edt_enddate.getText().toString();
                // An empty field stops the search with an alert, and the start date is checked
                // first.
                if (start_date.isEmpty()){
                    masterFunction.alert(mContext,"please select start date");
                }else if (end_date.isEmpty()){
                    masterFunction.alert(mContext,"please select end date");
                }
                //if start_date && end_date entry
                else{
                    // Reorders dd-MM-yyyy into yyyyMMdd digits, a form that sorts in date order;
                    // e.g. a field reading 07-03-yyyy becomes yyyy0307.
                    String start_idate = masterFunction.todate(start_date,"dd-MM-yyyy","yyyyMMdd");
                    String end_idate = masterFunction.todate(end_date,"dd-MM-yyyy","yyyyMMdd");
                    orderHistory(start_idate,end_idate);
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new picker, seeded with the captured date and given the field
                // it writes into.
                SelectDateDialog selectDateDialog=new SelectDateDialog(mContext,year,month,day,edt_start_date);
                Dialog date=selectDateDialog.onCreateDialog(111);
                date.show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDateDialog selectDateDialog=new SelectDateDialog(mContext,year,month,day,edt_enddate);
                Dialog date=selectDateDialog.onCreateDialog(111);
                date.show();
            }
        });
    }

    /**
     * Posts userId with both yyyyMMdd bounds and shows how many records came back; e.g. three
     * records give "3 order found.".
     */
    private void orderHistory( String start_idate,String end_idate){
        try {
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("userId",userId);
            hashMap.put("startIdate",start_idate);
            hashMap.put("endIdate",end_idate);
            masterFunction.request(mContext, config.ORDER_HISTORY, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> list=masterFunction.jsontoList(result);
                    tv_total.setText(list.size()+" order found.");
                    // With no results the rows of a previous search are cleared.
                    if(list.size()>0){
                        gridViewListAdapter adapter=new gridViewListAdapter(mContext,list);
                        list_view.setAdapter(adapter);
                    }else{
                        list_view.setAdapter(null);
                    }
                }
            },false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds one order record per row. The adapter keeps the list it is given for counts and
     * lookups, so each search sets a new adapter instead of updating this one.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;
        public gridViewListAdapter(Context mcontext, ArrayList<RequestList> result) {

            context = mcontext;
            requestLists=result;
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
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered; the ViewHolder kept in the tag spares
            // the child lookups when a row is reused.
            if(view==null){
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.layout_order_history_list_item, null);
                holder = new ViewHolder();
                holder.iv_product_img = (ImageView) view.findViewById(R.id.iv_product_img);
                holder.txt_product_id = (TextView) view.findViewById(R.id.txt_product_id);
                holder.txt_product_name = (TextView) view.findViewById(R.id.txt_product_name);
                holder.txt_product_qty = (TextView) view.findViewById(R.id.txt_product_qty);
                holder.txt_product_rate = (TextView) view.findViewById(R.id.txt_product_rate);
                holder.txt_total_qty = (TextView) view.findViewById(R.id.txt_total_qty);
                holder.txt_total_amount = (TextView) view.findViewById(R.id.txt_total_amount);
                holder.txt_deliver_recharge = (TextView) view.findViewById(R.id.txt_deliver_recharge);
                holder.txt_product_total_qty_unit = (TextView) view.findViewById(R.id.txt_product_total_qty_unit);
                holder.txt_order_id = (TextView) view.findViewById(R.id.txt_order_id);
                holder.txt_start_end_date = (TextView) view.findViewById(R.id.txt_start_end_date);
                holder.txt_payment_status = (TextView) view.findViewById(R.id.txt_payment_status);
                holder.txt_product_name_hn = (TextView) view.findViewById(R.id.txt_product_name_hn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final RequestList item=requestLists.get(position);

            holder.txt_order_id .setText("Order Id : "+item.hasmap .get("subscriptionId"));
            holder.txt_start_end_date.setText("( "+item.hasmap .get("start_date")+" to "+item.hasmap .get("end_date")+" )");
            String payment_status = item.hasmap.get("payment_status");
            // Only "0" and "1" set the status label and its colour: red for unpaid, green for
            // paid.
            if (payment_status.equals("0")){
                holder.txt_payment_status.setText("Unpaid");
                holder.txt_payment_status.setTextColor(getResources().getColor(R.color.red));
            }else if (payment_status.equals("1")){
                holder.txt_payment_status.setText("Paid");
                holder.txt_payment_status.setTextColor(getResources().getColor(R.color.green));
            }

            String productImage = item.hasmap.get("productImage");
            // Picasso loads the image URL off the main thread and shows the launcher icon until it
            // arrives.
            Picasso.with(context)
                    .load(productImage)
                    .placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);
            holder.txt_product_id .setText(""+item.hasmap .get("productId"));
            holder.txt_product_name.setText(item.hasmap .get("product_name"));
            // Quantity reads unitQty times qty; e.g. unitQty 2 and qty 3 show "2 * 3".
            holder.txt_product_qty .setText(item.hasmap .get("unitQty")+" * "+item.hasmap .get("qty"));
            holder.txt_total_qty .setText(item.hasmap .get("total_qty"));
            // The total quantity is filled in but kept hidden on every row.
            holder.txt_total_qty .setVisibility(View.GONE);
            holder.txt_total_amount .setText(item.hasmap .get("total_price"));
            holder.txt_deliver_recharge .setText(item.hasmap .get("deliveries_recharge"));
            holder.txt_product_rate .setText(item.hasmap .get("product_price"));
            String product_Hname = item.hasmap.get("product_Hname");
            // An empty string and the literal texts null and NULL count as no secondary name and
            // hide the label. Both branches set visibility because recycled rows keep their last
            // state.
            if (product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")){
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }
            else {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on each bind, so a recycled row opens the subscription of
            // the record it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String subscriptionId = item.hasmap.get("subscriptionId");
                    Intent intent = new Intent(mContext,SubscriptionDetails.class);
                    intent.putExtra("subscriptionId",subscriptionId);
                    startActivity(intent);
                }
            });
            return view;
        }
        /**
         * Holds a row's child views, found once at inflation and reused through the view tag.
         */
        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_product_id,txt_order_id,txt_start_end_date,txt_payment_status, txt_product_name, txt_product_qty,txt_product_rate,
            txt_total_qty,txt_total_amount,txt_deliver_recharge,txt_product_total_qty_unit,txt_product_name_hn;
        }
    }
}
