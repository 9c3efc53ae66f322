/*
 * Lists the stored user's subscriptions and opens SubscriptionDetails for the one tapped. onCreate
 * reads the user id from the "user_details" preferences and an optional subscription id from the
 * intent, then orderHistory sends both to the subscription list endpoint. A non-empty reply is
 * parsed into rows and shown through the inner adapter. Each bound row carries a click listener
 * that starts SubscriptionDetails with that row's subscriptionId.
 */
package com.pellavio.app.naturalagrofarm.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionList extends AppCompatActivity {

    /**
     * The activity itself, used as the context for requests, the adapter, Picasso and the detail
     * intent.
     */
    private Context mContext = SubscriptionList.this;
    private TextView txt_activityname;
    private ImageView iv_backarrow;
    private ListView list_view;
    private String userId = "";
    private String mobileno = "";
    private MasterFunction masterFunction;
    /**
     * Stays "" unless the launching intent carries a "subscriptionId" extra; either way it is sent
     * as the SubsciptionId parameter.
     */
    private String SubsciptionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_list);
        masterFunction = new MasterFunction(mContext);

        SharedPreferences pref = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = pref.getString("userid", "");
        mobileno = pref.getString("mobile_no", "");

        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("Subscriptions");
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list_view = (ListView) findViewById(R.id.list_view);
        // The extra is checked first, so a missing one keeps "" instead of null.
        if (getIntent().hasExtra("subscriptionId")) {
            SubsciptionId = getIntent().getStringExtra("subscriptionId");
        }
        orderHistory();

    }

    private void orderHistory() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("SubsciptionId", SubsciptionId);
            masterFunction.request(mContext, config.USER_SUBSCRIPTION_LIST, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // No else branch: an empty reply leaves list_view without an adapter, or with
                    // the one set by an earlier reply.
                    if (requestLists.size() > 0) {
                        gridViewListAdapter gridViewListAdapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(gridViewListAdapter);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows use the order history item layout and fill the same fields that
                // SubscriptionDetails shows in its header.
                convertView = mInflater.inflate(R.layout.layout_order_history_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
                viewHolder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);
                viewHolder.txt_product_name = (TextView) convertView.findViewById(R.id.txt_product_name);
                viewHolder.txt_product_qty = (TextView) convertView.findViewById(R.id.txt_product_qty);
                viewHolder.txt_product_rate = (TextView) convertView.findViewById(R.id.txt_product_rate);
                viewHolder.txt_total_qty = (TextView) convertView.findViewById(R.id.txt_total_qty);
                viewHolder.txt_total_amount = (TextView) convertView.findViewById(R.id.txt_total_amount);
                viewHolder.txt_deliver_recharge = (TextView) convertView.findViewById(R.id.txt_deliver_recharge);
                viewHolder.txt_product_total_qty_unit = (TextView) convertView.findViewById(R.id.txt_product_total_qty_unit);
                viewHolder.txt_order_id = (TextView) convertView.findViewById(R.id.txt_order_id);
                viewHolder.txt_start_end_date = (TextView) convertView.findViewById(R.id.txt_start_end_date);
                viewHolder.txt_payment_status = (TextView) convertView.findViewById(R.id.txt_payment_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final RequestList obj = requestLists.get(position);
            viewHolder.txt_order_id.setText("Order Id : " + obj.hasmap.get("subscriptionId"));
            viewHolder.txt_start_end_date.setText("( " + obj.hasmap.get("start_date") + " to " + obj.hasmap.get("end_date") + " )");

            // Row views are recycled, so a payment_status other than "0" or "1" keeps the text and
            // colour left by the previously bound row.
            if (obj.hasmap.get("payment_status").equals("0")) {
                    viewHolder.txt_payment_status.setText("Unpaid");
                    viewHolder.txt_payment_status.setTextColor(getResources().getColor(R.color.red));
                }else if (obj.hasmap.get("payment_status").equals("1")) {
                viewHolder.txt_payment_status.setText("Paid");
                viewHolder.txt_payment_status.setTextColor(getResources().getColor(R.color.green));
            }
            // The launcher icon is the placeholder until productImage loads into this row's image
            // view.
            String url = obj.hasmap.get("productImage");
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(viewHolder.iv_product_img);
            viewHolder.txt_product_id.setText("" + obj.hasmap.get("productId"));
            viewHolder.txt_product_name.setText(obj.hasmap.get("product_name"));
            // Quantity reads as unit quantity times count, for example "500 * 2", while the detail
            // header joins qty and unitId instead.
            viewHolder.txt_product_qty.setText(obj.hasmap.get("unitQty")+" * "+obj.hasmap.get("qty"));
            viewHolder.txt_total_qty.setText(obj.hasmap.get("total_qty"));
            // The total quantity is set and then hidden on every row.
            viewHolder.txt_total_qty.setVisibility(View.GONE);
            viewHolder.txt_product_total_qty_unit.setText(obj.hasmap.get("unitId"));
            viewHolder.txt_total_amount.setText(obj.hasmap.get("total_price"));
            viewHolder.txt_deliver_recharge.setText(obj.hasmap.get("deliveries_recharge"));
            viewHolder.txt_product_rate.setText(obj.hasmap.get("product_price"));

            // A new listener is attached on each bind and captures this position's row, so a
            // recycled view opens the subscription it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String subscriptionId = obj.hasmap.get("subscriptionId");
                    Intent intent = new Intent(mContext, SubscriptionDetails.class);

                    // The extra name must match the "subscriptionId" key that SubscriptionDetails
                    // reads in onCreate.
                    intent.putExtra("subscriptionId", subscriptionId);
                    startActivity(intent);
                }
            });
            return convertView;
        }


        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_order_id;
            TextView txt_start_end_date;
            TextView txt_product_id;
            TextView txt_product_name;
            TextView txt_product_qty;
            TextView txt_product_rate;
            TextView txt_total_qty;
            TextView txt_product_total_qty_unit;
            TextView txt_total_amount;
            TextView txt_deliver_recharge;
            TextView txt_payment_status;

        }
    }
}
