/*
 * Shows a user's cart orders for delivery and lets the user mark them delivered. On start it posts
 * the user id from preferences to today's delivery list, and each order row then sends its own
 * request to fill a nested grid with that order's items. A search with two picked dates loads
 * order history for that range into the same row adapter. The shared isTodayListed flag, set
 * before each list request and read when each row is bound, decides whether rows can offer
 * Deliver. Deliver opens a dialog that collects the delivery and cash details, asks the user to
 * confirm the amount, posts the update and recreates the activity when the reply is exactly
 * "success".
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CartOrder extends AppCompatActivity {
    /**
     * The activity itself is the Context for every request, dialog, inflater and adapter below, so
     * none of them may outlive the activity.
     */
    private Context mContext = this;
    private MasterFunction masterFunction;
    private ListView list_view;
    /**
     * Read once in onCreate from the "user_details" preferences. It stays an empty string when no
     * "userid" is stored, and that empty value is still sent with every request.
     */
    private String userId = "";
    private ImageView iv_backarrow,iv_search;
    private TextView txt_activityname, tv_total;
    /**
     * Static, so it belongs to the class rather than to one activity instance. onCreate replaces
     * it with a new list, and it is cleared when today's list comes back empty.
     */
    private static ArrayList<String> ItemId;
    // Date Functionality
    int day, month, year;

    /**
     * Both fields hold text in dd-MM-yyyy form and start with the same value. The search handler
     * reads them back as plain text.
     */
    private EditText edt_start_date, edt_enddate;
    /**
     * Starts true, so rows bound before any search are treated as today's orders.
     */
    private boolean isTodayListed = true;
    /**
     * These are the yyyyMMdd forms of the last searched range. They are kept as fields because the
     * history item request reads them long after the search handler returns. Until a search runs,
     * both stay empty strings.
     */
    private String startIdate = "", endIdate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the font library's default font file and the view attribute it reads. This runs on
        // every creation, including the one triggered by recreate(), and happens before the layout
        // is inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/mandali_regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );
        setContentView(R.layout.activity_cart_order);

        masterFunction = new MasterFunction(mContext);

        // Private preferences file. A missing key gives "", which is then used as the user id.
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "");

        list_view = (ListView) findViewById(R.id.list_view);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        // The heading is set only here, so it keeps this text after a history search replaces the
        // list.
        txt_activityname.setText("TODAY CART DELIVERY");

        ItemId = new ArrayList<>();

        // Today's day, month and year are captured once. The month is zero-based, as
        // Calendar.MONTH returns it. Both date dialogs receive these same values, whatever date
        // their field already shows.
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);

        edt_start_date = (EditText)findViewById(R.id.edt_start_date);
        edt_enddate = (EditText)findViewById(R.id.edt_enddate);
        // Both fields are filled from masterFunction.date with the same pattern. A search made
        // without picking dates therefore queries a range that starts and ends on one day.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        // Checks the start field first, then the end field. The first empty one raises an alert
        // and stops the search. Only when both have text are they converted and the history
        // request sent.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startdate = edt_start_date.getText().toString();
                String enddate = edt_enddate.getText().toString();
                if (startdate.isEmpty()) {
                    masterFunction.alert(mContext, "please select start date");
                } else {
                    if (enddate.isEmpty()) {
                        masterFunction.alert(mContext, "please select end date");
                    } else {
                        // Reorders the dd-MM-yyyy text into yyyyMMdd: year first, no separators.
                        // The results are stored in the fields before transactionHistory runs,
                        // because the history item requests read those fields.
                        startIdate = masterFunction.todate(startdate, "dd-MM-yyyy", "yyyyMMdd");
                        endIdate = masterFunction.todate(enddate, "dd-MM-yyyy", "yyyyMMdd");
                        transactionHistory(startIdate, endIdate);
                    }
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog bound to the field it should write into. The start
                // and end dialogs pass the same dialog id.
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext, year, month, day, edt_start_date);
                selectDateDialog.onCreateDialog(111).show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateDialog selectDateDialog = new SelectDateDialog(mContext, year, month, day, edt_enddate);
                selectDateDialog.onCreateDialog(111).show();
            }
        });

        // Called only after every view is looked up, because the response callback writes to
        // list_view and ItemId.
        userList();

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts only the user id to today's delivery endpoint and parses the reply into RequestList
     * rows. An empty result clears ItemId and hides the list. Any other result builds a new
     * ListAdapterGroup. tv_total is not touched here; only a history search sets it.
     */
    private void userList(){
        // Resets the flag so rows bound from this response offer the Deliver action.
        isTodayListed = true;
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            masterFunction.request(mContext, config.TODAY_CART_DELIVER_USER_LIST, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // Hiding the list leaves any earlier adapter attached to it. A later non-empty
                    // reply makes the list visible again with a fresh adapter.
                    if(requestLists.size()==0){
                        ItemId.clear();
                        list_view.setVisibility(View.GONE);
                    }else{
                        if (requestLists.size() > 0) {
                            list_view.setVisibility(View.VISIBLE);
                            // A new adapter is built for every reply. Every row it binds then
                            // starts its own item request, so one list load leads to one extra
                            // request per bound row.
                            ListAdapterGroup listAdapterGroup = new ListAdapterGroup(mContext, requestLists);
                            list_view.setAdapter(listAdapterGroup);
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            // Any exception thrown while issuing the request ends here with no message to the
            // user, and the current list stays as it was.
            e.getMessage();
        }
    }

    // transaction history
    private void transactionHistory(String startDate, String endDate) {
        // Rows bound from this response are past orders: they show their status without Deliver.
        isTodayListed = false;
        // Sends the user id plus both yyyyMMdd dates to the history endpoint. The flag is cleared
        // before the request, so rows already on screen also lose Deliver when they are next
        // rebound.
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            hashMap.put("startIdate", startDate);
            hashMap.put("endIdate", endDate);
            masterFunction.request(mContext, config.MANAGER_CART_HISTORY, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // The count is written before the empty check, so an empty range reads "0
                    // transaction found." and the list is hidden. Three rows read "3 transaction
                    // found.".
                    tv_total.setText(requestLists.size() + " transaction found.");
                    if(requestLists.size()==0){
                        list_view.setVisibility(View.GONE);
                    }else{
                        if (requestLists.size() > 0) {
                            list_view.setVisibility(View.VISIBLE);
                            // History rows use the same adapter as today's rows, so their items
                            // also come from the today item endpoint, keyed by each row's orderId.
                            // Only the flag makes the rows differ.
                            ListAdapterGroup listAdapterGroup = new ListAdapterGroup(mContext, requestLists);
                            list_view.setAdapter(listAdapterGroup);
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            // A failure to issue the request is only printed to the log. The previous list and
            // count stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * One row per order. Each bind fills the order text, maps the status code to a coloured label,
     * sets whether Deliver shows, points Deliver at this row's order, and starts the request that
     * fills the row's item grid.
     */
    private class ListAdapterGroup extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        /**
         * Keeps a reference to the parsed list it is given. Rows are read from it by position at
         * bind time.
         */
        public ListAdapterGroup(Context context, ArrayList<RequestList> requestLists) {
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
            // The position doubles as the id, so ids are not tied to an order and change whenever
            // a new list is loaded.
            return i;
        }

        // This function is called when each item in listview
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A view is inflated only when ListView has none to recycle. Its child views are
            // looked up once, cached in a ViewHolder and stored as the tag. A recycled view brings
            // that holder back, and every field is then rebound for the new position.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the layout's root layout parameters are not taken from the
                // list when inflating.
                view = layoutInflater.inflate(R.layout.layout_group, null);
                holder = new ViewHolder();

                holder.txt_orderid = (TextView) view.findViewById(R.id.txt_orderid);
                holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
                holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                holder.txt_mobile_no = (TextView) view.findViewById(R.id.txt_mobile_no);
                holder.txt_address = (TextView) view.findViewById(R.id.txt_address);
                holder.txt_deliver_status = (TextView) view.findViewById(R.id.txt_deliver_status);
                holder.txt_deliver = (TextView) view.findViewById(R.id.txt_deliver);
                holder.txt_Amount = (TextView) view.findViewById(R.id.txt_Amount);
                holder.expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.expendablegridview);
                // Set once when the row is created. Recycled rows keep the grid with this setting
                // already applied.
                holder.expandableHeightGridView.setExpanded(true);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RequestList requestList = requestLists.get(i);
            final String  status = requestList.hasmap.get("status");

            final String orderId = requestList.hasmap.get("orderId");
            // The customer's id comes from the row's "userId" key. It differs from the activity's
            // userId field and is later sent as custId.
            final String custId = requestList.hasmap.get("userId");
            final String mobile_no = requestList.hasmap.get("mobile_no");
            String CustName = requestList.hasmap.get("name");
            holder.txt_name.setText(CustName);
            // Concatenating with "" turns a missing value into the text "null" instead of passing
            // null to setText.
            holder.txt_mobile_no.setText(""+requestList.hasmap.get("mobile_no"));
            holder.txt_address.setText(requestList.hasmap.get("deliverylocation"));
            holder.txt_orderid.setText("#Order Id : "+orderId);
            holder.txt_date.setText(requestList.hasmap.get("processdate"));

            final String total_price = requestList.hasmap.get("total_price");
            // Shows the currency string, a space, then total_price exactly as the server sent it.
            // The same raw text later prefills the received amount in the Deliver dialog.
            holder.txt_Amount.setText(getString(R.string.rs)+" "+total_price);

            // The flag is read each time a row is bound, not when the adapter is built, so its
            // value at draw time decides whether the Deliver action can appear. In today's list
            // status 0 and 3 leave Deliver visible; 1 and 2 hide it; any other code shows as
            // Pending with Deliver hidden. History rows show their status with Deliver hidden.
            holder.txt_deliver.setVisibility(isTodayListed ? View.VISIBLE : View.GONE);
            if(status.equals("0")){
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(status.equals("1")){
                holder.txt_deliver_status.setText("Delivered");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.green));
                holder.txt_deliver.setVisibility(View.GONE);
            }else if(status.equals("2")){
                holder.txt_deliver_status.setText("cancel");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.txt_deliver.setVisibility(View.GONE);
            }else if(status.equals("3")){
                holder.txt_deliver_status.setText("Assign");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.yellow));
                holder.txt_deliver.setVisibility(isTodayListed ? View.VISIBLE : View.GONE);
            }else{
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.txt_deliver.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled row's Deliver acts on the
            // order now shown in that row, using the values captured above.
            holder.txt_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDelivery(orderId,custId,mobile_no,total_price);
                }
            });
            // This runs on every bind, including when ListView rebinds a recycled row during
            // scrolling, so each rebind issues a new item request. The response is applied to the
            // holder captured here while its grid still belongs to the same order.
            getExapadableData(holder, requestList);

            return view;
        }

        /**
         * Fetches the items of one order for one row's grid. It sends the row's customer id, the
         * order id and the activity's user id.
         */
        private void getExapadableData(final ViewHolder holder, RequestList requestList) {
            String customerId = requestList.hasmap.get("userId");
            final String orderId = requestList.hasmap.get("orderId");
            // The tag is set before the request leaves. If a recycled row is rebound to order B
            // while order A's reply is still pending, the tag reads B and A's reply fails the
            // check below.
            holder.expandableHeightGridView.setTag(orderId);

            try {
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("customerId", customerId);
                hashMap.put("orderId", orderId);
                hashMap.put("userId", userId);
                // This call passes false where the list requests pass true. The rest of the call
                // has the same shape.
                masterFunction.request(mContext, config.TODAY_CART_DELIVER_USER_BY_ITEM_LIST, hashMap, false, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                        // A late answer for an order the recycled row no longer shows is dropped;
                        // an empty item list replaces the grid's items with none.
                        if (orderId.equals(holder.expandableHeightGridView.getTag())) {
                            gridViewListAdapter gridViewListAdapter = new gridViewListAdapter(context, requestLists);
                            holder.expandableHeightGridView.setAdapter(gridViewListAdapter);
                        }
                    }
                }, false);
            } catch (Exception e) {
                // Exceptions thrown while issuing the request are dropped, so the grid keeps
                // whatever adapter it had before.
                e.getMessage();
            }
        }

        private class ViewHolder {
            TextView txt_orderid,txt_date,txt_name,txt_mobile_no,txt_address,txt_deliver_status,txt_deliver,txt_Amount;
            ExpandableHeightGridView expandableHeightGridView;
        }
    }

    /**
     * Binds one item row inside an order's grid: product id, name, unit quantity times count,
     * image, an optional second name and a coloured item status. The Deliver view in this layout
     * is hidden on every bind.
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
        public RequestList getItem(int i) {
            return requestLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // This function is called when each item in listview
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // This item layout is also used by the history item adapter.
                view = layoutInflater.inflate(R.layout.layout_today_delivery_list_item, null);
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
            RequestList requestList = requestLists.get(i);

            // As with the phone number, a missing productId is shown as the text "null".
            holder.txt_product_id.setText(""+requestList.hasmap.get("productId"));
            holder.txt_product_details.setText(requestList.hasmap.get("product_name"));

            // Joins three server fields into one line. For example, unitQty "500", unitId "gm" and
            // qty "2" give "500 (gm) * 2".
            holder.txt_total_qty.setText(requestList.hasmap.get("unitQty")+" ("+requestList.hasmap.get("unitId")+")"+" * "+requestList.hasmap.get("qty"));
            String productimage = requestList.hasmap.get("productImage");
            // Loads the image from the URL text into the row's ImageView and shows the launcher
            // icon until it arrives. Picasso drops an earlier pending load for the same recycled
            // ImageView.
            Picasso.with(context)
                    .load(productimage)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.iv_product_img);

            String product_Hname = requestList.hasmap.get("product_Hname");
            // The second name is hidden when it is empty or the literal text "null" or "NULL". The
            // text is still set first, so a recycled row carries no stale name.
            if(product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")){
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }else{
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            String orderStatus = requestList.hasmap.get("orderStatus");
            // Hidden before the status branches run, and no branch shows it again, so item rows
            // never offer Deliver.
            holder.txt_deliver.setVisibility(View.GONE);
            if(orderStatus.equals("0")){
                holder.txt_order_status.setText("Pending");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(orderStatus.equals("1")){
                holder.txt_order_status.setText("Delivered");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.green));
            }else if(orderStatus.equals("2")){
                holder.txt_order_status.setText("Cancel");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(orderStatus.equals("3")){
                holder.txt_order_status.setText("Assign");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.yellow));
            }else{
                // Any code other than 0 to 3 gets an empty label on the red background.
                holder.txt_order_status.setText("");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }

            return view;
        }

        private class ViewHolder {
            private CheckBox checkbox;
            ImageView iv_product_img;
            TextView txt_product_id,txt_product_details,txt_total_qty,txt_order_status,txt_product_name_hn,txt_deliver;
        }
    }

    // Item Deliver
    private void ItemDelivery(final String orderId, final String custId, final String mobile_no, String totalPrice) {
        // The dialog is built from its own layout and shown before its views are wired. All views
        // are found through dialogView, which belongs to that dialog. Submit validates the input,
        // maps the spinner labels to codes, closes this dialog, then opens a confirmation whose
        // Collect button sends the update.
        final View dialogView = getLayoutInflater().inflate(R.layout.layout_item_deliver_dialog, null);
        AlertDialog.Builder deliver = new AlertDialog.Builder(mContext);
        deliver.setView(dialogView);
        final AlertDialog alertDialog = deliver.create();
        alertDialog.show();

        // The selected label is compared as text further down. "Deliver" maps to order status "1",
        // and any other label maps to "2".
        String[] delivery_item = new String[]{
                "Deliver"
        };

        // "Yes" maps to cash received "1"; any other label maps to "0" and clears the amount that
        // is sent.
        String[] Cash_item = new String[]{
                "Yes",
                "No"
        };
        final Spinner spnr_delivery = (Spinner) dialogView.findViewById(R.id.spnr_delivery);
        final Spinner spnr_cash = (Spinner) dialogView.findViewById(R.id.spnr_cash);
        SpinnerBind(spnr_delivery,delivery_item);
        SpinnerBind(spnr_cash,Cash_item);

        final EditText edt_reason = (EditText)dialogView.findViewById(R.id.edt_reason);
        final EditText edt_receive_amount = (EditText)dialogView.findViewById(R.id.edt_receive_amount);
        TextView txt_cancel = (TextView) dialogView.findViewById(R.id.txt_cancel);
        // Prefilled with the order's total_price text, which the user can edit before submitting.
        edt_receive_amount.setText(totalPrice);
        TextView txt_submit = (TextView) dialogView.findViewById(R.id.txt_submit);
        final LinearLayout line_delivery_status = (LinearLayout)dialogView.findViewById(R.id.line_delivery_status);
        final LinearLayout line_cash_recived = (LinearLayout)dialogView.findViewById(R.id.line_is_cash);
        final LinearLayout line_cash_recived_amount = (LinearLayout)dialogView.findViewById(R.id.line_cash_recived_amount);
        // The cash question starts visible. The amount row's visibility then follows the cash
        // spinner's listener.
        line_cash_recived.setVisibility(View.VISIBLE);
        // A Spinner also reports its first selection after layout, so this listener sets the
        // starting visibility of the reason row. "Deliver" hides it; any other choice shows it.
        spnr_delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String type = spnr_delivery.getSelectedItem().toString();
                if(type.equals("Deliver")){
                    line_delivery_status.setVisibility(View.GONE);
                }else{
                    line_delivery_status.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // "No" hides the amount row; "Yes" shows it. The spinner's first report sets the starting
        // state, so the row is visible at first.
        spnr_cash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String type = spnr_cash.getSelectedItem().toString();
                if(type.equals("No")){
                    line_cash_recived_amount.setVisibility(View.GONE);
                }else{
                    line_cash_recived_amount.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw field text, read before the checks. It is still read even when its row is
                // hidden.
                final String reason = edt_reason.getText().toString();
                final String receive_amount = edt_receive_amount.getText().toString();
                final String order_status;
                if(spnr_delivery.getSelectedItem().toString().equals("Deliver")){
                    order_status = "1";
                }else{
                    order_status = "2";
                }
                final String cash_received;
                if(spnr_cash.getSelectedItem().toString().equals("Yes")){
                    cash_received = "1";
                }else{
                    cash_received = "0";
                }
                // Reason is required only for status "2", and amount only when cash is "1". The
                // first failing check alerts and returns, leaving the input dialog open with its
                // values.
                if(order_status.equals("2")){
                    if(reason.isEmpty()){
                        masterFunction.alert(mContext, "please write cancelled reason");
                        return;
                    }
                }
                if(cash_received.equals("1")){
                    if(receive_amount.isEmpty()){
                        masterFunction.alert(mContext, "please write receive amount");
                        return;
                    }
                }
                // For "Deliver", any reason the user typed is dropped and an empty string is sent.
                final String str_reason;
                if (spnr_delivery.getSelectedItem().toString().equals("Deliver")) {
                    str_reason = "";
                } else {
                    str_reason = edt_reason.getText().toString();
                }
                // With cash "No", the amount is sent empty even if the field still holds text. For
                // example, a field showing "250" sends "".
                final String receive_amount_total;
                if(cash_received.equals("0")){
                    receive_amount_total = "";
                }else{
                    receive_amount_total = edt_receive_amount.getText().toString();
                }

                // The input dialog closes before the confirmation appears. If the user cancels the
                // confirmation, the entered values are lost and Deliver must be tapped again.
                alertDialog.dismiss();

                // The request body holds the row's customer, phone and order values together with
                // the mapped codes. It is sent only if Collect is chosen.
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("userId", userId);
                hashMap.put("custId",custId);
                hashMap.put("mobile_no",mobile_no);
                hashMap.put("orderId", orderId);
                hashMap.put("orderStatusId", order_status);
                hashMap.put("reason", str_reason);
                hashMap.put("IsCashReceived", cash_received);
                hashMap.put("receiveamount", receive_amount_total);

                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
                // Both title and message are built from the amount that will be sent. When cash is
                // "No" that amount is empty, so the message reads "Are you sure Rs.  cash
                // receive?.".
                alertDialogBuilder.setTitle(getString(R.string.rs)+" "+receive_amount_total+" Cash Receive");
                alertDialogBuilder.setMessage("Are you sure Rs. " + receive_amount_total + " cash receive?.");
                alertDialogBuilder.setPositiveButton("Collect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The confirmation closes before the request starts. The result is
                        // reported later by toasts or an alert.
                        dialogInterface.dismiss();
                        updateOrder(hashMap);

                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Fills a spinner from a fixed string array using the platform's dropdown item layout. Each
     * spinner starts on its first entry.
     */
    private void SpinnerBind(Spinner spinner, String[] arrayList) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_dropdown_item, arrayList);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * Posts the update and always toasts the raw reply first. Only the exact text "success" counts
     * as success. On success, recreate() rebuilds the activity: onCreate runs again, the flag
     * returns to true, both dates reset, and today's list is reloaded.
     */
    private void updateOrder(HashMap<String, String> order) {
        try {
            masterFunction.request(mContext, config.CART_ITEM_ORDER_UPDATE, order, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(mContext,response,Toast.LENGTH_SHORT).show();
                    if (response.equals("success")) {
                        Toast.makeText(mContext, "item update successfully", Toast.LENGTH_LONG).show();
                        // Recreating drops any history search on screen and shows today's list
                        // again.
                        recreate();
                    } else {
                        masterFunction.alert(mContext, "Error Occured while item deliver. please contact to admin.");
                    }
                }
            }, false);
        } catch (Exception e) {
            // A failure to issue the request is only printed to the log; the list on screen stays
            // unchanged.
            e.printStackTrace();
        }
    }

    //----------------Start History Adapter------------------------------//
    private class HistoryListAdapterGroup extends BaseAdapter {
        /**
         * Binds rows the same way as ListAdapterGroup, except that it sets no date text, ignores
         * isTodayListed, and fills each grid from the history item endpoint.
         */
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
            return i;
        }

        // This function is called when each item in listview
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.layout_group, null);
                holder = new ViewHolder();

                holder.txt_orderid = (TextView) view.findViewById(R.id.txt_orderid);
                holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
                holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                holder.txt_mobile_no = (TextView) view.findViewById(R.id.txt_mobile_no);
                holder.txt_address = (TextView) view.findViewById(R.id.txt_address);
                holder.txt_deliver_status = (TextView) view.findViewById(R.id.txt_deliver_status);
                holder.txt_deliver = (TextView) view.findViewById(R.id.txt_deliver);
                holder.txt_Amount = (TextView) view.findViewById(R.id.txt_Amount);
                holder.expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.expendablegridview);
                holder.expandableHeightGridView.setExpanded(true);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RequestList requestList = requestLists.get(i);
            final String  status = requestList.hasmap.get("status");

            final String orderId = requestList.hasmap.get("orderId");
            final String custId = requestList.hasmap.get("userId");
            final String mobile_no = requestList.hasmap.get("mobile_no");
            String CustName = requestList.hasmap.get("name");
            holder.txt_name.setText(CustName);
            holder.txt_mobile_no.setText(""+requestList.hasmap.get("mobile_no"));
            holder.txt_address.setText(requestList.hasmap.get("deliverylocation"));
            holder.txt_orderid.setText("#Order Id : "+orderId);

            final String total_price = requestList.hasmap.get("total_price");
            holder.txt_Amount.setText(getString(R.string.rs)+" "+total_price);

            // Deliver visibility here depends only on the status: 1, 2 and unknown codes hide it,
            // and 3 shows it.
            if(status.equals("0")){
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(status.equals("1")){
                holder.txt_deliver_status.setText("Delivered");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.green));
                holder.txt_deliver.setVisibility(View.GONE);
            }else if(status.equals("2")){
                holder.txt_deliver_status.setText("cancel");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.txt_deliver.setVisibility(View.GONE);
            }else if(status.equals("3")){
                holder.txt_deliver_status.setText("Assign");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.yellow));
                holder.txt_deliver.setVisibility(View.VISIBLE);
            }else{
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
                holder.txt_deliver.setVisibility(View.GONE);
            }

            // Replaced on every bind, so Deliver on a recycled row acts on the order now shown in
            // that row.
            holder.txt_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDelivery(orderId,custId,mobile_no,total_price);
                }
            });
            HistorygetExapadableData(holder, requestList);

            return view;
        }

        /**
         * The customer id is read from the "user_id" key, not "userId", and is sent with the row's
         * subscriptionId. The range comes from the startIdate and endIdate fields, so a search
         * must have set them first; otherwise both are sent as empty strings.
         */
        private void HistorygetExapadableData(final ViewHolder holder, RequestList requestList) {
            String customerId = requestList.hasmap.get("user_id");
            String subscriptionId = requestList.hasmap.get("subscriptionId");

            try {
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("customerId", customerId);
                hashMap.put("subscriptionId", subscriptionId);
                hashMap.put("userId", userId);
                hashMap.put("startIdate", startIdate);
                hashMap.put("endIdate", endIdate);
                masterFunction.request(mContext, config.MANAGER_HISTORY_DELIVERY_LIST_ITEM, hashMap, false, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                        // Only a non-empty reply replaces the grid's adapter. An empty one leaves
                        // whatever the grid already shows. No tag is checked before the adapter is
                        // set.
                        if (requestLists.size() > 0) {
                            HistorygridViewListAdapter historygridViewListAdapter = new HistorygridViewListAdapter(context, requestLists);
                            holder.expandableHeightGridView.setAdapter(historygridViewListAdapter);
                        }
                    }
                }, false);
            } catch (Exception e) {
                // Exceptions thrown while issuing the request are dropped, and the grid keeps its
                // current adapter.
                e.getMessage();
            }
        }

        private class ViewHolder {
            TextView txt_orderid,txt_date,txt_name,txt_mobile_no,txt_address,txt_deliver_status,txt_deliver,txt_Amount;
            ExpandableHeightGridView expandableHeightGridView;
        }
    }

    /**
     * Binds history item rows with the same layout and rules as gridViewListAdapter: the same
     * quantity text, second-name rule and status colours, with Deliver hidden on every row.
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

        // This function is called when each item in listview
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.layout_today_delivery_list_item, null);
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
            RequestList requestList = requestLists.get(i);

            holder.txt_product_id.setText(""+requestList.hasmap.get("productId"));
            holder.txt_product_details.setText(requestList.hasmap.get("product_name"));

            // Builds the same quantity line as the today grid, in the form unitQty (unitId) * qty.
            holder.txt_total_qty.setText(requestList.hasmap.get("unitQty")+" ("+requestList.hasmap.get("unitId")+")"+" * "+requestList.hasmap.get("qty"));
            String productimage = requestList.hasmap.get("productImage");
            Picasso.with(context)
                    .load(productimage)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.iv_product_img);

            String product_Hname = requestList.hasmap.get("product_Hname");
            // Hidden for empty, "null" or "NULL" text. The text is still set, so recycled rows
            // show no stale value.
            if(product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")){
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }else{
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            String orderStatus = requestList.hasmap.get("orderStatus");
            // Hidden before the status branches run, and none of them shows it again.
            holder.txt_deliver.setVisibility(View.GONE);
            if(orderStatus.equals("0")){
                holder.txt_order_status.setText("Pending");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(orderStatus.equals("1")){
                holder.txt_order_status.setText("Delivered");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.green));
            }else if(orderStatus.equals("2")){
                holder.txt_order_status.setText("Cancel");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if(orderStatus.equals("3")){
                holder.txt_order_status.setText("Assign");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.yellow));
            }else{
                // Unknown status codes get an empty red label.
                holder.txt_order_status.setText("");
                holder.txt_order_status.setBackgroundColor(getResources().getColor(R.color.red));
            }

            return view;
        }

        private class ViewHolder {
            private CheckBox checkbox;
            ImageView iv_product_img;
            TextView txt_product_id,txt_product_details,txt_total_qty,txt_order_status,txt_product_name_hn,txt_deliver;
        }
    }
}
