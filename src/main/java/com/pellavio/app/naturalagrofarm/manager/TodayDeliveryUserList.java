/*
 * Shows a manager the customers with deliveries due today, lets them mark single ordered items
 * delivered or cancelled, and searches a date range for past deliveries. onCreate reads the stored
 * user id and calls userList, whose response fills the outer ListView with ListAdapterGroup rows.
 * Binding each row fires a second request whose items fill that row's grid through
 * gridViewListAdapter. The search icon converts the two dd-MM-yyyy fields to yyyyMMdd, keeps them
 * in startIdate and endIdate, and swaps in HistoryListAdapterGroup, whose per-row item requests
 * reuse those stored dates. An item's deliver view opens ItemDelivery's dialog, which posts the
 * chosen status through updateOrder and rebuilds the activity when the server answers "success".
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * A customer row is bound by one of two outer adapters, today or history, and each row's grid is
 * bound by the matching inner adapter; all four share userId, the date fields, isTodayListed and
 * ItemId through this enclosing activity.
 */
public class TodayDeliveryUserList extends AppCompatActivity {
    private Context mContext = this;
    private ListView list_view;
    private ImageView iv_backarrow;
    private TextView txt_activityname;
    private MasterFunction masterFunction;
    private String userId = "";
    private TextView txt_today_deliver;
    /**
     * Both fields hold dd-MM-yyyy text, put there in onCreate and by the date pickers; the search
     * handler parses them in exactly that pattern.
     */
    private EditText edt_start_date, edt_enddate;
    private TextView tv_total;
    private ImageView iv_search;
    /**
     * Static, so the one list belongs to the class and not to a single screen; checkbox listeners
     * in both grid adapters add and remove item "Id" values here, and itemDeliver sends the whole
     * list.
     */
    private static ArrayList<String> ItemId;
    /**
     * True while today's list is in use; transactionHistory sets it false and only userList sets
     * it true, and HistorygridViewListAdapter reads it to show or hide each cell's deliver view.
     */
    private boolean isTodayListed = true;
    /**
     * yyyyMMdd strings written by the search handler and read by HistorygetExapadableData on every
     * history row bind; they stay empty until the first search.
     */
    private String startIdate = "", endIdate = "";
    /**
     * Captured once from Calendar in onCreate and passed to both date pickers, so each picker
     * opens at the creation day rather than at the field's current text; month is zero-based, as
     * Calendar.MONTH returns it.
     */
    int day, month, year;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy substitute fonts on views inflated for this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView, so the layout inflated on the next
        // line already picks it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_today_delivery_user_list);
        this.masterFunction = new MasterFunction(mContext);
        // A missing "userid" gives the empty string, which is then sent unchanged as userId in
        // every request this screen makes.
        SharedPreferences pref = getSharedPreferences("user_details", MODE_PRIVATE);
        this.userId = pref.getString("userid", "");

        list_view = (ListView) findViewById(R.id.list_view);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("TODAY DELIVERY");
        txt_today_deliver = (TextView) findViewById(R.id.txt_today_deliver);
        // A new list on each creation, so the recreate() after a status update also discards any
        // Ids checked before it.
        ItemId = new ArrayList<String>();

        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        edt_start_date = (EditText) findViewById(R.id.edt_start_date);
        edt_enddate = (EditText) findViewById(R.id.edt_enddate);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_search = (ImageView) findViewById(R.id.iv_search);

        // Both fields start at today's date in the same pattern the search handler parses, so an
        // immediate search asks for today's history alone.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked: the start date is tested first so a single alert
                // appears per tap, and a start later than the end is sent as entered.
                String startDate=edt_start_date.getText().toString();
                String endDate=edt_enddate.getText().toString();
                if (startDate.isEmpty()){
                    masterFunction.alert(mContext,"please select start date");
                } else if(endDate.isEmpty()){
                    masterFunction.alert(mContext,"please select end date");
                }else {
                    // dd-MM-yyyy text is reordered into a yyyyMMdd digit string, the form the
                    // history requests carry; the converted values are kept in the fields so row
                    // item requests reuse them.
                    startIdate = masterFunction.todate(startDate, "dd-MM-yyyy", "yyyyMMdd");
                    endIdate = masterFunction.todate(endDate, "dd-MM-yyyy", "yyyyMMdd");
                    transactionHistory(startIdate,endIdate);
                }
            }
        });

        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the target EditText and opens at the day, month and year
                // captured in onCreate.
                new SelectDateDialog(mContext, year, month, day, edt_start_date).onCreateDialog(111).show();
            }
        });

        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectDateDialog(mContext, year, month, day, edt_enddate).onCreateDialog(111).show();
            }
        });

        // Loads today's customers as soon as the activity is created; a later search replaces the
        // adapter on the same ListView.
        userList();
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodayDeliveryUserList.this.finish();
            }
        });
    }

    /**
     * Requests today's customer list for this user; an empty answer clears ItemId and hides both
     * the list and the heading, while a non-empty one installs a fresh ListAdapterGroup and shows
     * only the list again.
     */
    private void userList() {
        // Set before the request so the flag already reads "today" while the response is pending.
        this.isTodayListed = true;
        try {
            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("userId", this.userId);
            masterFunction.request(mContext, config.MANAGER__TODAY_DELIVER_USER_LIST, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    // The raw response is turned into rows by jsontoList; each row's values are
                    // read later through its hasmap by key.
                    ArrayList<RequestList> requestLists= masterFunction.jsontoList(res);
                    if (requestLists.size()==0){
                        ItemId.clear();
                        list_view.setVisibility(View.GONE);
                        txt_today_deliver.setVisibility(View.GONE);
                    }
                    else if (requestLists.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        ListAdapterGroup listAdapter = new ListAdapterGroup(mContext, requestLists);
                        list_view.setAdapter(listAdapter);

                    }
                }
            }, false);

        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * One row per customer due today; each bind shows the customer's details and overall status,
     * then loads that customer's items into the row's own grid.
     */
    private class ListAdapterGroup extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;
        public ListAdapterGroup(Context context, ArrayList<RequestList> requestLis) {
            this.context = context;
            this.requestLists = requestLis;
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
            // The position doubles as the id, so ids are only stable until the adapter is
            // replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row inflates layout_group and caches its views in a ViewHolder stored as the
            // view's tag; a recycled row reads the holder back instead of searching the tree
            // again.
            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.layout_group, null);
                holder = new ViewHolder();
                holder.txt_date = (TextView)view. findViewById(R.id.txt_date);
                holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                holder.txt_mobile_no= (TextView) view.findViewById(R.id.txt_mobile_no);
                holder.txt_address = (TextView) view.findViewById(R.id.txt_address);
                holder.txt_deliver_status = (TextView) view.findViewById(R.id.txt_deliver_status);
                holder.expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.expendablegridview);
                holder.expandableHeightGridView.setExpanded(true);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final RequestList obj = requestLists.get(i);

            holder.txt_name.setText(obj.hasmap.get("name"));
            holder.txt_mobile_no.setText(obj.hasmap.get("mobile_no")+"");
            holder.txt_address.setText(obj.hasmap.get("deliverylocation"));
            // Codes map as "1" Pending on red, "2" Delivered on green, "3" Cancelled on red, and
            // any other value falls back to Pending on red; for example "2" gives a green
            // Delivered label.
            String status= obj.hasmap.get("orderStatusId");
            if(status.equals("1")){
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(status.equals("2")){
                holder.txt_deliver_status.setText("Delivered");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.green));
            }else if(status.equals("3")){
                holder.txt_deliver_status.setText("Cancelled");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else {
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }
            // Issued on every bind, so scrolling back to a row requests its items again; the
            // response fills the grid of the holder captured here while it still shows this row.
            getExapadableData(holder,obj);
            // A tap opens TodayDeliverItemList with this customer's "user_id" passed as
            // "customerId" together with the display name; the listener is replaced on each bind
            // so it targets the current row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TodayDeliverItemList.class);
                    intent.putExtra("customerId", obj.hasmap.get("user_id"));
                    intent.putExtra("name", obj.hasmap.get("name"));
                    startActivity(intent);
                }
            });
            return view;
        }
        /**
         * Holds the row's views so a recycled row can be rebound without repeated lookups.
         */
        class ViewHolder{
            TextView txt_date, txt_name, txt_mobile_no, txt_address, txt_deliver_status;
            ExpandableHeightGridView expandableHeightGridView;
        }
        /**
         * Sends customerId (the row's "user_id"), subscriptionId and userId to the today item
         * endpoint and, when the answer still belongs to this row, shows the items in the holder's
         * grid.
         */
        private void getExapadableData(final ViewHolder holder, RequestList obj) {
            String customerId=obj.hasmap.get("user_id");
            final String subscriptionId=obj.hasmap.get("subscriptionId");
            // The tag is set synchronously before the request is sent, so rebinding this view to
            // another row replaces it before any earlier response can arrive and be compared.
            holder.expandableHeightGridView.setTag(subscriptionId);
            try {
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("customerId",customerId);
                hashMap.put("subscriptionId",subscriptionId);
                hashMap.put("userId",userId);
                masterFunction.request(mContext, config.MANAGER_TODAY_DELIVERY_LIST_ITEM, hashMap, false, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        ArrayList<RequestList> requestLists= masterFunction.jsontoList(res);
                        // A late answer for a row the recycled grid no longer shows is dropped; an
                        // empty item list replaces the grid's items with none.
                        if(subscriptionId.equals(holder.expandableHeightGridView.getTag())){
                            gridViewListAdapter gridViewAdapter=new gridViewListAdapter(context, requestLists);
                            holder.expandableHeightGridView.setAdapter(gridViewAdapter);
                        }
                    }
                },false);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    /**
     * Renders the ordered items of one customer due today, one cell each, with a checkbox, image,
     * quantity, status label and a deliver action.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;
        public gridViewListAdapter(Context context, ArrayList<RequestList> requestLis) {
            this.context = context;
            this.requestLists = requestLis;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Cells reuse the same tag-held ViewHolder pattern as the outer rows, inflating
            // layout_today_delivery_list_item only when no recycled view is supplied.
            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.layout_today_delivery_list_item, null);
                holder = new ViewHolder();
                holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.iv_product_img = (ImageView) view.findViewById(R.id.iv_product_img);
                holder.txt_product_id = (TextView) view.findViewById(R.id.txt_product_id);
                holder.txt_product_details = (TextView) view.findViewById(R.id.txt_product_details);
                holder.txt_order_status = (TextView) view.findViewById(R.id.txt_order_status);
                holder.txt_total_qty = (TextView) view.findViewById(R.id.txt_total_qty);
                holder.txt_deliver = (TextView) view.findViewById(R.id.txt_deliver);
                holder.txt_product_name_hn = (TextView) view.findViewById(R.id.txt_product_name_hn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final RequestList obj = requestLists.get(i);

            holder.txt_product_id.setText(obj.hasmap.get("productId")+"");
            holder.txt_product_details.setText(obj.hasmap.get("product_name"));
            // Shows unit size and count joined by " * ", so unitQty "500" and qty "2" read "500 *
            // 2".
            holder.txt_total_qty.setText(obj.hasmap.get("unitQty") +" * "+obj.hasmap.get("qty"));
            String imgUrl= obj.hasmap.get("productImage");
            // Picasso shows the launcher icon until the image at this URL loads, and loading into
            // a recycled ImageView replaces any load still pending for it.
            Picasso.with(context).load(imgUrl).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);

            String hindiText= obj.hasmap.get("product_Hname");
            // The Hindi name is shown only when it is non-empty and not the literal "null" or
            // "NULL"; for example "null" hides the view, while other text such as "Null" is shown.
            if(!hindiText.equals("") && !hindiText.equals("null") && !hindiText.equals("NULL")){
                holder.txt_product_name_hn.setText(hindiText);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }else {
                // The text is still written while hidden, so the cell does not carry an earlier
                // item's name.
                holder.txt_product_name_hn.setText(hindiText);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }

            // Only a Pending item, code "1", shows the deliver action; Delivered "2" and Cancelled
            // "3" hide it, so a finished item cannot be reopened from this cell.
            String status=obj.hasmap.get("orderStatusId");
            if(status.equals("1")){
                holder.txt_order_status.setText("Pending");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.txt_deliver.setVisibility(View.VISIBLE);
            }else if(status.equals("2")){
                holder.txt_order_status.setText("Delivered");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.green));
                holder.txt_deliver.setVisibility(View.GONE);
            }else if(status.equals("3")){
                holder.txt_order_status.setText("Cancelled");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.txt_deliver.setVisibility(View.GONE);
            }

            // Opens the status dialog for this item's own "Id"; the listener is replaced on every
            // bind so recycling never points it at another item.
            holder.txt_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        ItemDelivery(obj.hasmap.get("Id"));
                }
            });

            // The listener is replaced on every bind so it always refers to this row's item;
            // checking adds its "Id" to ItemId and unchecking removes one matching entry. The box
            // shows whether this item's Id is selected, set before the new listener is attached.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(ItemId.contains(obj.hasmap.get("Id")));
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        ItemId.add(obj.hasmap.get("Id"));
                    }else {ItemId.remove(obj.hasmap.get("Id"));  }
                }
            });
            return view;
        }
        class ViewHolder{
            private CheckBox checkbox;
            TextView txt_product_id,txt_deliver;
            ImageView iv_product_img;
            TextView txt_product_details, txt_order_status, txt_total_qty,txt_product_name_hn;
        }
    }

    /**
     * Builds a status dialog for one item: a Deliver/Cancel spinner, a reason field that only
     * matters for Cancel, and Submit/Cancel buttons. Submit maps Deliver to "2" and Cancel to "3",
     * the codes the adapters show as Delivered and Cancelled, then hands Id, code and reason to
     * updateOrder.
     */
    private void ItemDelivery(final String Id){
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.layout_item_deliver_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(alertLayout);
        // The dialog is shown before its views are wired, which works because every listener below
        // only reacts to later user input.
        final AlertDialog alertdialog=builder.create();
        alertdialog.show();

        // The spinner text is compared literally below, so the entry "Deliver" must keep this
        // exact spelling for the status mapping to hold.
        String items[]={"Deliver","Cancel"};
        final Spinner spnr_delivery=(Spinner) alertLayout.findViewById(R.id.spnr_delivery);
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item,items);
        spnr_delivery.setAdapter(stringArrayAdapter);

        final EditText edt_reason=(EditText) alertLayout.findViewById(R.id.edt_reason);
        TextView txtCancel = (TextView) alertLayout.findViewById(R.id.txt_cancel);
        TextView txtSubmit = (TextView) alertLayout.findViewById(R.id.txt_submit);
        final LinearLayout line_delivery_status=(LinearLayout) alertLayout.findViewById(R.id.line_delivery_status);

        // The spinner reports its initial choice, "Deliver", once laid out, which hides the reason
        // block until Cancel is picked.
        spnr_delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(spnr_delivery.getSelectedItem().toString().equals("Deliver")){
                    line_delivery_status.setVisibility(View.GONE);
                }else {
                    line_delivery_status.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason=edt_reason.getText().toString();
                String orderStatusId;
                if(spnr_delivery.getSelectedItem().toString().equals("Deliver")){
                    orderStatusId="2";
                }else{
                    orderStatusId="3";
                }
                // Cancel with a blank reason alerts and keeps the dialog open; Cancel with reason
                // text sends "3" with that text; Deliver sends "2" with an empty reason even if
                // text was typed.
                if(orderStatusId.equals("3") && reason.isEmpty()){ masterFunction.alert(mContext, "please write cancelled reason"); }
                else{
                    String reasonString="";
                    if(spnr_delivery.getSelectedItem().toString().equals("Deliver")) {  }
                    else{reasonString=edt_reason.getText().toString();}
                    // The dialog closes before the request starts, so a failing update is reported
                    // through the alert in updateOrder instead of the open dialog.
                    alertdialog.dismiss();
                    updateOrder(Id,orderStatusId,reasonString);
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
    }

    /**
     * Posts userId, the single item "Id" as ItemId, the status code and the reason; the raw
     * response is toasted first, and only an exact "success" answer leads to the success toast and
     * recreate().
     */
    private void updateOrder(String itemId, String orderStatusId, String reasonString) {
        try {
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("userId",userId);
            hashMap.put("ItemId",itemId);
            hashMap.put("orderStatusId",orderStatusId);
            hashMap.put("reason",reasonString);
            masterFunction.request(mContext, config.MANAGER_ITEM_STATUS_UPDATE, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    Toast.makeText(mContext,res,Toast.LENGTH_SHORT).show();
                    if(res.equals("success")){
                        Toast.makeText(mContext, "item delivered successfully", Toast.LENGTH_LONG).show();
                        // Recreating reruns onCreate, which reloads today's list, resets ItemId
                        // and the date fields, and leaves any searched history view behind.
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
     * Sends every checked Id in a single request: ItemId+"" uses the list's toString, so Ids "7"
     * and "9" travel as "[7, 9]", and an empty list as "[]".
     */
    private void itemDeliver() {
        try {
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("userId",userId);
            hashMap.put("ItemId",ItemId+"");
            masterFunction.request(mContext, config.MANAGER_TODAY_DELIVERY_LIST_ITEM_DELIVER, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    Toast.makeText(mContext,res,Toast.LENGTH_SHORT).show();
                    if(res.equals("success")){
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
     * Fetches customers with deliveries between two yyyyMMdd dates and shows them with
     * HistoryListAdapterGroup; the count line reads, for example, "3 transaction found.", and zero
     * results hide the list.
     */
    private void transactionHistory(String startIdate, String endIdate) {
        // Cleared before the request so the history grid cells bound afterwards hide their deliver
        // action.
        this.isTodayListed = false;
        // The today heading is hidden at once, whether or not the search returns rows.
        txt_today_deliver.setVisibility(View.GONE);
        try {
            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("userId", this.userId);
            hashMap.put("startIdate",startIdate);
            hashMap.put("endIdate",endIdate);
            masterFunction.request(mContext, config.MANAGER_HISTORY_DELIVER_USER_LIST, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    ArrayList<RequestList> requestLists= masterFunction.jsontoList(res);
                    tv_total.setText(requestLists.size()+" transaction found.");
                    if (requestLists.size()==0){
                        list_view.setVisibility(View.GONE);
                    }
                    else if (requestLists.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        HistoryListAdapterGroup listAdapter = new HistoryListAdapterGroup(mContext, requestLists);
                        list_view.setAdapter(listAdapter);
                    }
                }
            }, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same row layout and status mapping as ListAdapterGroup, with no tap handler, and with items
     * loaded from the history endpoint for the searched range.
     */
    private class HistoryListAdapterGroup extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;
        public HistoryListAdapterGroup(Context context, ArrayList<RequestList> requestLis) {
            this.context = context;
            this.requestLists = requestLis;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.layout_group, null);
                holder = new ViewHolder();
                holder.txt_date = (TextView)view. findViewById(R.id.txt_date);
                holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                holder.txt_mobile_no= (TextView) view.findViewById(R.id.txt_mobile_no);
                holder.txt_address = (TextView) view.findViewById(R.id.txt_address);
                holder.txt_deliver_status = (TextView) view.findViewById(R.id.txt_deliver_status);
                holder.expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.expendablegridview);
                holder.expandableHeightGridView.setExpanded(true);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final RequestList obj = requestLists.get(i);

            holder.txt_name.setText(obj.hasmap.get("name"));
            holder.txt_mobile_no.setText(obj.hasmap.get("mobile_no")+"");
            holder.txt_address.setText(obj.hasmap.get("deliverylocation"));
            String status= obj.hasmap.get("orderStatusId");
            if(status.equals("1")){
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(status.equals("2")){
                holder.txt_deliver_status.setText("Delivered");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.green));
            }else if(status.equals("3")){
                holder.txt_deliver_status.setText("Cancelled");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else {
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }
            HistorygetExapadableData(holder,obj);
            return view;
        }
        class ViewHolder{
            TextView txt_date, txt_name, txt_mobile_no, txt_address, txt_deliver_status;
            ExpandableHeightGridView expandableHeightGridView;
        }
        /**
         * Reads startIdate and endIdate from the activity at bind time, so rows bound after a new
         * search request items for the new range; the tag check in the response keeps answers on
         * their own row.
         */
        private void HistorygetExapadableData(final ViewHolder holder, RequestList obj) {
            String customerId=obj.hasmap.get("user_id");
            final String subscriptionId=obj.hasmap.get("subscriptionId");
            holder.expandableHeightGridView.setTag(subscriptionId);
            try {
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("customerId",customerId);
                hashMap.put("subscriptionId",subscriptionId);
                hashMap.put("userId",userId);
                hashMap.put("startIdate",startIdate);
                hashMap.put("endIdate",endIdate);
                masterFunction.request(mContext, config.MANAGER_HISTORY_DELIVERY_LIST_ITEM, hashMap, false, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        ArrayList<RequestList> requestLists= masterFunction.jsontoList(res);
                        // As in getExapadableData: only the row's own answer fills its grid.
                        if(subscriptionId.equals(holder.expandableHeightGridView.getTag())){
                            HistorygridViewListAdapter gridViewAdapter=new HistorygridViewListAdapter(context, requestLists);
                            holder.expandableHeightGridView.setAdapter(gridViewAdapter);
                        }
                    }
                },false);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    /**
     * Shows past items for one customer in the same cell layout as today's grid, plus a "Delivery
     * : " line built from each item's start_date.
     */
    private class HistorygridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;
        public HistorygridViewListAdapter(Context context, ArrayList<RequestList> requestLis) {
            this.context = context;
            this.requestLists = requestLis;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            HistorygridViewListAdapter.ViewHolder holder = null;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.layout_today_delivery_list_item, null);
                holder = new HistorygridViewListAdapter.ViewHolder();
                holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.iv_product_img = (ImageView) view.findViewById(R.id.iv_product_img);
                holder.txt_product_id = (TextView) view.findViewById(R.id.txt_product_id);
                holder.txt_product_details = (TextView) view.findViewById(R.id.txt_product_details);
                holder.txt_order_status = (TextView) view.findViewById(R.id.txt_order_status);
                holder.txt_total_qty = (TextView) view.findViewById(R.id.txt_total_qty);
                holder.txt_start_date = (TextView) view.findViewById(R.id.txt_start_date);
                holder.txt_deliver = (TextView) view.findViewById(R.id.txt_deliver);
                view.setTag(holder);
            } else {
                holder = (HistorygridViewListAdapter.ViewHolder) view.getTag();
            }
            final RequestList obj = requestLists.get(i);

            holder.txt_product_id.setText(obj.hasmap.get("productId")+"");
            holder.txt_product_details.setText(obj.hasmap.get("product_name"));
            holder.txt_total_qty.setText(obj.hasmap.get("unitQty") +" * "+obj.hasmap.get("qty"));
            holder.txt_start_date.setText("Delivery : "+obj.hasmap.get("start_date"));
            String imgUrl= obj.hasmap.get("productImage");
            // Picasso replaces any pending load on a recycled ImageView and shows the launcher
            // icon until this URL loads.
            Picasso.with(context).load(imgUrl).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);

            // Codes "1", "2" and "3" give Pending on red, Delivered on green and Cancelled on red,
            // matching the other adapters.
            String status=obj.hasmap.get("orderStatusId");
            if(status.equals("1")){
                holder.txt_order_status.setText("Pending");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(status.equals("2")){
                holder.txt_order_status.setText("Delivered");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.green));
            }else if(status.equals("3")){
                holder.txt_order_status.setText("Cancelled");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }

            // This adapter is installed only after transactionHistory has cleared the flag, and
            // only userList sets it again, so in these cells the deliver view is hidden.
            if(isTodayListed){
                holder.txt_deliver.setVisibility(View.VISIBLE);
            }else {
                holder.txt_deliver.setVisibility(View.GONE);
            }

            // Checking adds this item's "Id" to the shared ItemId list and unchecking removes one
            // matching entry; the box's checked state is not set here from ItemId.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        ItemId.add(obj.hasmap.get("Id"));
                    }else {ItemId.remove(obj.hasmap.get("Id"));  }
                }
            });
            // Like the today grid, this opens ItemDelivery for this item's own "Id"; the listener
            // is replaced on every bind so recycling never points it at another item.
            holder.txt_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemDelivery(obj.hasmap.get("Id"));
                }
            });
            return view;
        }
        class ViewHolder{
            private CheckBox checkbox;
            TextView txt_product_id,txt_deliver,txt_start_date;
            ImageView iv_product_img;
            TextView txt_product_details, txt_order_status, txt_total_qty;
        }
    }
}
