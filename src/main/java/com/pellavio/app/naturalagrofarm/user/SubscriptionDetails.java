/*
 * Shows one subscription in two parts: a header with order id, dates, payment state, product and
 * prices, and a list of its per-delivery rows with product, quantity, delivery date and status.
 * onCreate reads the user id from the "user_details" preferences and the subscription id from the
 * launching intent, then calls orderHistory and subscriptionDetails in that order. Both send the
 * same two parameters, userId and SubsciptionId, to different endpoints through MasterFunction and
 * parse the reply with jsontoList. orderHistory fills the header fields from the first parsed row
 * only. subscriptionDetails hands every parsed row to the inner adapter behind list_view.
 */
package com.pellavio.app.naturalagrofarm.user;

import android.content.Context;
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

public class SubscriptionDetails extends AppCompatActivity {
    /**
     * Set at field initialisation to the activity itself; used as the context for requests,
     * Picasso loads, adapter inflation and MasterFunction.
     */
    private Context mContext = SubscriptionDetails.this;
    private TextView txt_activityname;
    private ImageView iv_backarrow;
    private ListView list_view;
    /**
     * Header views are fields, not locals, because orderHistory looks them up and its response
     * listener later writes to them.
     */
    ImageView iv_product_img;
    TextView txt_product_id;
    TextView txt_product_name;
    TextView txt_product_qty;
    TextView txt_product_rate;
    TextView txt_total_qty;
    TextView txt_product_total_qty_unit;
    TextView txt_total_amount;
    TextView txt_deliver_recharge;
    TextView txt_order_id;
    TextView txt_start_end_date;
    TextView txt_payment_status;
    /**
     * Defaults to "" and stays "" when the preference key is missing, so requests then go out with
     * an empty userId.
     */
    private String userId = "";
    private String mobileno = "";
    private MasterFunction masterFunction;
    /**
     * Its spelling is also the request parameter name used in both maps below, so renaming the key
     * changes what is sent.
     */
    private String SubsciptionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_details);
        masterFunction = new MasterFunction(mContext);
        // Private preference file shared with SubscriptionList; the keys "userid" and "mobile_no"
        // must match wherever they are written.
        SharedPreferences pref = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = pref.getString("userid", "");
        mobileno = pref.getString("mobile_no", "");
        // getStringExtra returns null when the intent lacks the extra, so this can hold null
        // rather than "", unlike SubscriptionList, which keeps "" in that case.
        SubsciptionId = getIntent().getStringExtra("subscriptionId");

        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("Subscriptions Details");
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list_view = (ListView) findViewById(R.id.list_view);
        // Both calls depend on userId and SubsciptionId, which are set above, so they must stay
        // after those assignments.
        orderHistory();
        subscriptionDetails();

    }

    /**
     * Uses the subscription list endpoint, the same one SubscriptionList calls, to fill the header
     * with this activity's own views.
     */
    private void orderHistory() {
        iv_product_img = (ImageView) findViewById(R.id.iv_product_img);
        txt_product_id = (TextView) findViewById(R.id.txt_product_id);
        txt_product_name = (TextView) findViewById(R.id.txt_product_name);
        txt_product_qty = (TextView) findViewById(R.id.txt_product_qty);
        txt_product_rate = (TextView) findViewById(R.id.txt_product_rate);
        txt_total_qty = (TextView) findViewById(R.id.txt_total_qty);
        txt_total_amount = (TextView) findViewById(R.id.txt_total_amount);
        txt_deliver_recharge = (TextView) findViewById(R.id.txt_deliver_recharge);
        txt_product_total_qty_unit = (TextView) findViewById(R.id.txt_product_total_qty_unit);
        txt_order_id = (TextView) findViewById(R.id.txt_order_id);
        txt_start_end_date = (TextView) findViewById(R.id.txt_start_end_date);
        txt_payment_status = (TextView) findViewById(R.id.txt_payment_status);

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("SubsciptionId", SubsciptionId);
            masterFunction.request(mContext, config.USER_SUBSCRIPTION_LIST, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // An empty reply leaves every header view as the layout defined it.
                    if (requestLists.size() > 0) {
                        // Only the first row is read; any further rows in the reply are ignored.
                        RequestList obj = requestLists.get(0);
                        txt_order_id.setText("Order Id : " + obj.hasmap.get("subscriptionId"));
                        txt_start_end_date.setText("( " + obj.hasmap.get("start_date") + " to " + obj.hasmap.get("end_date") + " )");
                        // "0" gives red "Unpaid" and "1" gives green "Paid"; any other value
                        // leaves the status text and colour unchanged.
                        if (obj.hasmap.get("payment_status").equals("0")) {
                            txt_payment_status.setText("Unpaid");
                            txt_payment_status.setTextColor(getResources().getColor(R.color.red));
                        } else if (obj.hasmap.get("payment_status").equals("1")) {
                            txt_payment_status.setText("Paid");
                            txt_payment_status.setTextColor(getResources().getColor(R.color.green));
                        }
                        String url = obj.hasmap.get("productImage");
                        // The launcher icon shows until the image at productImage loads.
                        Picasso.with(mContext)
                                .load(url)
                                .placeholder(R.mipmap.ic_launcher)
                                .into(iv_product_img);
                        // Concatenating with "" turns the value into a String, so a missing
                        // productId shows as "null".
                        txt_product_id.setText("" + obj.hasmap.get("productId"));
                        txt_product_name.setText(obj.hasmap.get("product_name"));
                        // Quantity and unit are joined by a space; for example, qty "2" and unitId
                        // "L" show as "2 L".
                        txt_product_qty.setText(obj.hasmap.get("qty") + " " + obj.hasmap.get("unitId"));
                        txt_total_qty.setText(obj.hasmap.get("total_qty"));
                        // The total quantity is written and then hidden, so it never shows here.
                        txt_total_qty.setVisibility(View.GONE);
                        txt_product_total_qty_unit.setText(obj.hasmap.get("unitId"));
                        txt_total_amount.setText(obj.hasmap.get("total_price"));
                        txt_deliver_recharge.setText(obj.hasmap.get("deliveries_recharge"));
                        txt_product_rate.setText(obj.hasmap.get("product_price"));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the per-delivery rows. An empty reply hides list_view. Otherwise the list is shown
     * and gets a new adapter built from the parsed rows.
     */
    private void subscriptionDetails() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("SubsciptionId", SubsciptionId);
            masterFunction.request(mContext, config.USER_SUBSCRIPTION_DETAILS, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // The else-if below covers every non-zero size, because a size cannot be
                    // negative.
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
            ex.getMessage();
        }
    }

    /**
     * Adapter over the parsed delivery rows; the position doubles as the item id.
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
            // Holder pattern: views are looked up once when a row is inflated, stored in the tag,
            // and read back when ListView passes a recycled row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the layout's root layout parameters are not
                // applied from the ListView.
                convertView = mInflater.inflate(R.layout.layout_user_subsription_details, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
                viewHolder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);
                viewHolder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);
                viewHolder.txt_order_status = (TextView) convertView.findViewById(R.id.txt_order_status);
                viewHolder.txt_total_qty = (TextView) convertView.findViewById(R.id.txt_total_qty);
                viewHolder.txt_delivery_date = (TextView) convertView.findViewById(R.id.txt_delivery_date);
                viewHolder.txt_product_name_hn = (TextView)convertView.findViewById(R.id.txt_product_name_hn);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final RequestList obj = requestLists.get(position);
            viewHolder.txt_product_id.setText("" + obj.hasmap.get("productId"));
            viewHolder.txt_product_details.setText(obj.hasmap.get("product_name"));
            // Shows unit quantity times count; for example, unitQty "500" and qty "2" give "500 *
            // 2".
            viewHolder.txt_total_qty.setText(obj.hasmap.get("unitQty")+" * "+obj.hasmap.get("qty"));
            // The per-row delivery date is taken from the row's start_date field.
            viewHolder.txt_delivery_date.setText("Delivery date : "+ obj.hasmap.get("start_date"));
            String url = obj.hasmap.get("productImage");
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(viewHolder.iv_product_img);

            String  product_Hname= obj.hasmap.get("product_Hname");
            // The alternate product name counts as absent when it is "", "null" or "NULL"; the
            // view is then hidden. Otherwise it is shown. The visibility is set in both branches
            // because recycled rows carry over the previous row's state.
            if (product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")){
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);
            }else {
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            // Status "1" shows yellow "Pending", "2" green "Delivered" and "3" red "Cancelled".
            // Other values leave the label empty.
            String orderStatusId = obj.hasmap.get("orderStatusId");
            if (orderStatusId.equals("1")) {
                viewHolder.txt_order_status.setText("Pending");
                viewHolder.txt_order_status.setTextColor(getResources().getColor(R.color.yellow));
            } else if (orderStatusId.equals("2")) {
                viewHolder.txt_order_status.setText("Delivered");
                viewHolder.txt_order_status.setTextColor(getResources().getColor(R.color.green));
            } else if (orderStatusId.equals("3")) {
                viewHolder.txt_order_status.setText("Cancelled");
                viewHolder.txt_order_status.setTextColor(getResources().getColor(R.color.red));
            } else {
                viewHolder.txt_order_status.setText("");
            }

            return convertView;
        }


        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_order_status;
            TextView txt_product_id;
            TextView txt_product_details;
            TextView txt_total_qty;
            TextView txt_delivery_date;
            TextView txt_product_name_hn;

        }
    }
}
