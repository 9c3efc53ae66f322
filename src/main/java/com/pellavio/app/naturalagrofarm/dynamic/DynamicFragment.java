/*
 * Shows one day's deliveries for the signed-in user. The "date" argument, in yyyy-MM-dd form,
 * decides whether the add-product button shows and which day is sent to the deliveries endpoint.
 * The reply is turned by MasterFunction into RequestList rows: an empty list hides the list under
 * a "NO DELIVERIES" header, otherwise the header names today or the date and the inner adapter
 * draws one row per delivery. newInstance attaches no arguments, so the caller must set "date"
 * before the view is created, because both onCreateView and checkTodayDeliveries read it.
 */
package com.pellavio.app.naturalagrofarm.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.CategoryList;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicFragment extends Fragment{

    private LinearLayout line_main_add_product,line_no_delivery,line_add_product;
    private ListView list_view;
    private TextView txt_deliveries;
    private MasterFunction masterFunction;

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_fragment_layout, container, false);
        masterFunction = new MasterFunction(getContext());
        line_main_add_product = (LinearLayout) view.findViewById(R.id.line_main_add_product);
        line_no_delivery = (LinearLayout) view.findViewById(R.id.line_no_delivery);
        list_view = (ListView) view.findViewById(R.id.list_view);
        txt_deliveries = (TextView) view.findViewById(R.id.txt_deliveries);
         line_add_product = (LinearLayout) view.findViewById(R.id.line_add_product);

        // The argument is parsed as yyyy-MM-dd by the conversion below, so any other format fails
        // there before the request is made.
        String getDate = getArguments().getString("date");
        MasterFunction.date("yyyy-MM-dd");
        // Both days become yyyyMMdd digits, which compare as integers in calendar order because
        // year, month and day run from most to least significant.
        int selectedDay = Integer.parseInt(masterFunction.todate(getDate, "yyyy-MM-dd", "yyyyMMdd"));
        int today = Integer.parseInt(masterFunction.date("yyyyMMdd"));

        // past dates cannot get new products
        if (selectedDay<today){
            // Only days strictly before today hide the add button. Today itself (selectedDay == today) keeps
            // it visible.
            line_add_product.setVisibility(View.GONE);
        }else {
            line_add_product.setVisibility(View.VISIBLE);
        }

        // The listener is set even when the button is hidden, but a GONE view receives no clicks,
        // so only today or later days can open CategoryList.
        line_add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CategoryList.class));
            }
        });



        initViews(view);
        // Runs after every view lookup above, because the response callback writes to list_view
        // and txt_deliveries.
        checkTodayDeliveries();
        return view;


    }

    /**
     * Sends the stored user id and the selected day as yyyyMMdd, then fills the header and list
     * from the reply. A user with no stored id sends an empty string, since "" is the preference
     * default.
     */
    private void checkTodayDeliveries() {
        String getDate = getArguments().getString("date");
        String checkDate = masterFunction.todate(getDate, "yyyy-MM-dd", "yyyyMMdd");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userid", "");
        String mobileno = sharedPreferences.getString("mobile_no", "");
        try {
             HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("idate", checkDate);
            masterFunction.request(getContext(), config.CHECK_TODAY_DELIVERIES, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The callback runs later, after the request returns, and each call replaces
                    // the list's adapter with a new one built from this reply.
                    ArrayList<RequestList> deliveryArray = masterFunction.jsontoList(response);
                    if (deliveryArray.size() == 0) {
                        list_view.setVisibility(View.GONE);
                        txt_deliveries.setText("NO DELIVERIES");
                    }else if(deliveryArray.size()>0){
                        list_view.setVisibility(View.VISIBLE);
                        // Both sides are yyyyMMdd strings, so equality means the selected day is
                        // today. Any other day is shown as dd-MM-yyyy followed by " DELIVERY".
                        if (checkDate.equals(masterFunction.date("yyyyMMdd"))){
                            txt_deliveries.setText("TODAY DELIVERY");
                        }else {
                            txt_deliveries.setText(masterFunction.todate(getDate, "yyyy-MM-dd", "dd-MM-yyyy")+" DELIVERY");
                        }
                        gridViewListAdapter listviewAdapter = new gridViewListAdapter(getContext(), deliveryArray);
                        list_view.setAdapter(listviewAdapter);
                    }
                }
            }, false);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void initViews(View view) {

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapts the RequestList rows to list items, reading each row's fields from its hasmap by key.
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
            // The row's position doubles as its id, so ids are only stable while this list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder = null;
            // A new item layout is inflated only when the ListView has no view to reuse. Its child
            // views are cached in a ViewHolder stored as the tag, so recycled rows skip the
            // lookups.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.layout_today_deliveries_list_item, null);
                holder = new ViewHolder();
                holder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
                holder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);
                holder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);
                holder.txt_order_status = (TextView) convertView.findViewById(R.id.txt_order_status);
                holder.txt_total_qty = (TextView) convertView.findViewById(R.id.txt_total_qty);
                holder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList requestList = requestLists.get(position);
            // Concatenating "" turns the value into a String for setText; a missing value prints
            // as "null".
            holder.txt_product_id.setText(requestList.hasmap.get("productId") + "");
            holder.txt_product_details.setText(requestList.hasmap.get("product_name"));
            // Shows the unit quantity and the count as "unitQty * qty", for example "2 * 3".
            holder.txt_total_qty.setText(requestList.hasmap.get("unitQty")+" * "+requestList.hasmap.get("qty"));
            String productImage = requestList.hasmap.get("productImage");
            // The launcher icon is shown while the image loads.
            Picasso.with(context).load( productImage).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);
            String hn = requestList.hasmap.get("product_Hname");
            // An empty value or the literal text "null" or "NULL" hides the line, so rows without
            // product_Hname take no space.
            if (hn.equals("")||hn.equals("null")||hn.equals("NULL")){
                holder.txt_product_name_hn.setText(hn);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }else {
                holder.txt_product_name_hn.setText(hn);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            // Status "1", "2" and "3" map to Pending, Delivered and Cancelled, each with its own
            // colour. Any other value leaves whatever text and colour the reused row already had.
            String orderStatusId = requestList.hasmap.get("orderStatusId");
            if (orderStatusId.equals("1")) {
                holder.txt_order_status.setText("Pending");
                holder.txt_order_status.setTextColor(getResources().getColor(R.color.yellow));
            } else if (orderStatusId.equals("2")) {
                holder.txt_order_status.setText("Delivered");
                holder.txt_order_status.setTextColor(getResources().getColor(R.color.green));
            } else if (orderStatusId.equals("3")) {
                holder.txt_order_status.setText("Cancelled");
                holder.txt_order_status.setTextColor(getResources().getColor(R.color.red));
            }

            return convertView;
        }
        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_product_id, txt_product_details, txt_order_status,txt_total_qty,txt_product_name_hn;

        }
    }


}
