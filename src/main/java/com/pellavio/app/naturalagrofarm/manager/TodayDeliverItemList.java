/*
 * Lists one customer's items for today's delivery from the server and lets the manager mark
 * pending ones as delivered. onCreate reads customerId and name from the intent and the manager id
 * from user_details, resets the static ItemId list and calls fetchList, whose response fills the
 * adapter. Each pending row has a checkbox that adds or removes its Id in ItemId. The deliver
 * button confirms and sends that list through itemDeliver, which recreates the activity on success
 * so the list is reloaded and the selection cleared. Back, by arrow or key, opens
 * TodayDeliveryUserList for the same customer.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TodayDeliverItemList extends AppCompatActivity {
    private Context mContext = this;
    private String customerId = "", name = "",userId="";
    private TextView txt_activityname,txt_today_deliver;
    private ImageView iv_backarrow;
    private ListView listView;
    private MasterFunction masterFunction;
    /**
     * Ids of the checked rows. The list is static, so every instance of this activity shares it,
     * and each onCreate replaces it with an empty list.
     */
    private static ArrayList<String> ItemId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity pick up the
        // default font configured in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_today_deliver_item_list);
        masterFunction = new MasterFunction(mContext);
        customerId = getIntent().getStringExtra("customerId");
        name = getIntent().getStringExtra("name");
        // A new list is made on each creation, including after recreate, so no earlier selection
        // survives.
        ItemId = new ArrayList<>();

        iv_backarrow= findViewById(R.id.iv_backarrow);
        txt_activityname= findViewById(R.id.txt_activityname);
        txt_activityname.setText(name);
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "");
        listView=findViewById(R.id.list_view);
        txt_today_deliver=findViewById(R.id.txt_today_deliver);

        fetchList(customerId);
        txt_today_deliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, an alert asks for a selection; otherwise a confirm dialog
                // guards the deliver request.
                if(ItemId.size() == 0){
                    masterFunction.alert(mContext,"please check deliver item ");
                }else if(ItemId.size() > 0){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    dialogBuilder.setTitle("Cofirm");
                    dialogBuilder.setMessage("are you sure item delivered");
                    dialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            itemDeliver();
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToTodayDeliverUserListActivity();
            }
        });

    }

    /**
     * Starts the customer list with this customerId and finishes this screen, so back never stacks
     * copies of it.
     */
    private void sendToTodayDeliverUserListActivity() {
        Intent intent= new Intent(mContext,TodayDeliveryUserList.class);
        intent.putExtra("customerId",customerId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before the list screen is started.
        super.onBackPressed();
        sendToTodayDeliverUserListActivity();
    }

    /**
     * Posts customerId, userId and ItemId to the deliver endpoint. ItemId is sent as its toString,
     * so ids 12 and 15 go as the single text [12, 15]. Any exception while building the request is
     * printed.
     */
    private void itemDeliver() {
       try {
           HashMap<String,String> hashMap = new HashMap<>();
           hashMap.put("customerId",customerId);
           hashMap.put("userId",userId);
           hashMap.put("ItemId",ItemId+"");
           masterFunction.request(mContext, config.MANAGER_TODAY_DELIVERY_LIST_ITEM_DELIVER, hashMap, true, new Response.Listener<String>() {
               @Override
               public void onResponse(String response) {
                   // The raw response is always shown first. Only the exact text success counts as
                   // done, and recreate then reruns onCreate, which empties ItemId and fetches the
                   // list again.
                   Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
                   if(response.equals("success")){
                       Toast.makeText(mContext, "item delivered successfully", Toast.LENGTH_LONG).show();
                       recreate();
                   }else {
                       masterFunction.alert(mContext,"Error Occured while item deliver. please contact to admin.");
                   }
               }
           },false);
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Requests today's items for this customer and manager; masterFunction.jsontoList turns the
     * response into RequestList maps.
     */
    private void fetchList(String customerId) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("customerId",customerId);
            hashMap.put("userId",userId);
            masterFunction.request(mContext, config.MANAGER_TODAY_DELIVERY_LIST_ITEM, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> jsontoList = masterFunction.jsontoList(response);
                    // An empty result shows a message and sets no adapter, so the list stays as it
                    // was.
                    if (jsontoList.size() == 0) {
                        masterFunction.msg(mContext, "item not found.");
                    } else if (jsontoList.size() > 0) {
                        gridViewListAdapter adapter = new gridViewListAdapter(mContext, jsontoList);
                        listView.setAdapter(adapter);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one delivery item per row from the server maps, with a checkbox only on pending rows.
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
        public View getView(final int position, View rootView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once and cached in a ViewHolder tag for recycled rows.
            if (rootView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(R.layout.layout_today_delivery_list_item, null);
                holder = new ViewHolder();
                holder.checkbox = rootView.findViewById(R.id.checkbox);
                holder.iv_product_img = rootView.findViewById(R.id.iv_product_img);
                holder.txt_product_id = rootView.findViewById(R.id.txt_product_id);
                holder.txt_product_details = rootView.findViewById(R.id.txt_product_details);
                holder.txt_order_status = rootView.findViewById(R.id.txt_order_status);
                holder.txt_total_qty = rootView.findViewById(R.id.txt_total_qty);
                rootView.setTag(holder);
            } else {
                holder = (ViewHolder) rootView.getTag();
            }
            final RequestList requestList = requestLists.get(position);
            holder.txt_product_id.setText(""+requestList.hasmap.get("productId"));
            holder.txt_product_details.setText(requestList.hasmap.get("product_name"));
            String unitId = requestList.hasmap.get("unitId");
            // Quantity and unitId are joined with no separator between them.
            holder.txt_total_qty.setText(requestList.hasmap.get("qty")+unitId);
            String imgpath = requestList.hasmap.get("productImage");
            Picasso.with(context).load(imgpath).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);

            // Status 1 is pending and keeps the checkbox; 2 and 3 are delivered and cancelled and
            // hide it, so only pending items can be selected. Any other value leaves the status
            // text, colour and checkbox as a recycled view last had them.
            String status = requestList.hasmap.get("orderStatusId");
            if (status.equals("1")) {
                holder.txt_order_status.setText("Pending");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.yellow));
                holder.checkbox.setVisibility(View.VISIBLE);
            } else if (status.equals("2")) {
                holder.txt_order_status.setText("Delivered");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.green));
                holder.checkbox.setVisibility(View.GONE);

            } else if (status.equals("3")) {
                holder.txt_order_status.setText("Cancelled");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.checkbox.setVisibility(View.GONE);

            }

            // Checking a row adds its Id and unchecking removes the first matching occurrence, so
            // ItemId mirrors the checked rows. A recycled box is set from ItemId for this row's
            // item before the new listener is attached.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(ItemId.contains(requestList.hasmap.get("Id")));
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked == true){
                        ItemId.add(requestList.hasmap.get("Id"));
                    }else {
                        ItemId.remove(requestList.hasmap.get("Id"));
                    }
                }
            });
            return rootView;
        }

        class ViewHolder {
            ImageView iv_product_img ;
            TextView txt_product_id ,txt_product_details ,txt_total_qty ,txt_order_status;
            private CheckBox checkbox;
        }
    }
}
