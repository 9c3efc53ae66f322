/*
 * Shows a manager's delivery transactions between two chosen dates. The start and end fields open
 * date pickers seeded with today's date. Tapping the search icon checks that both fields are
 * filled, converts them from dd-MM-yyyy to yyyyMMdd ids and posts them with the stored user id to
 * the delivery history endpoint. The response is parsed into RequestList rows and the count is
 * shown in the total label. A nested adapter then renders each row with its assigned date, name,
 * phone, address and a colored status badge.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.content.Context;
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
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MDeliverHistory extends AppCompatActivity {

    private Context mContext =  this;
    private String userId = "";

    private TextView txt_activityname;
    private ImageView iv_backarrow;
    private EditText edt_start_date;
    private EditText edt_enddate;
    private TextView tv_total;
    private ImageView iv_search;
    private ListView list_view;

    /**
     * Today's date is captured in onCreate and used only as the starting selection for both date
     * pickers; month holds Calendar's zero-based value, so January is 0.
     */
    int  day = 0;
    int  month = 0;
    int  year = 0;


    private MasterFunction masterFunction;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/mandali_regular.ttf").setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_mdeliver_history);
        masterFunction = new MasterFunction(mContext);
        // Stored user id, or an empty string if none was saved; it is sent as userId with each
        // history request.
        userId = mContext.getSharedPreferences("user_details", Context.MODE_PRIVATE).getString("userid","");
        list_view = (ListView) findViewById(R.id.list_view);
        iv_backarrow = (ImageView)findViewById(R.id.iv_backarrow);
        txt_activityname  =  (TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("HISTORY");

        Calendar calendar = Calendar.getInstance();

        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        edt_start_date = (EditText)findViewById(R.id.edt_start_date);
        edt_enddate = (EditText)findViewById(R.id.edt_enddate);
        tv_total = (TextView)findViewById(R.id.tv_total);
        iv_search = (ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String startDate = edt_start_date.getText().toString();
                String endDate = edt_enddate.getText().toString();
                // Start is checked before end, so with both fields empty only the start-date alert
                // appears and no request is sent.
                if (startDate.isEmpty()){
                    masterFunction.alert(mContext,"please select start date");
                }else if (endDate.isEmpty()){
                    masterFunction.alert(mContext,"please select end date");
                }else{
                    // Both dates are reordered into yyyyMMdd, so a day-month-year entry becomes an
                    // eight-digit year-first id, which is the form sent as startIdate and
                    // endIdate.
                    String startDateId = masterFunction.todate(startDate,"dd-MM-yyyy","yyyyMMdd");
                    String endDateId = masterFunction.todate(endDate,"dd-MM-yyyy","yyyyMMdd");
                    transactionHistory(startDateId,endDateId);
                }
            }
        });

        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker gets its own EditText as its target. The same today values are
                // passed on every tap rather than the last chosen date, and both fields pass the
                // same 111 argument.
                new SelectDateDialog(mContext  , year, month, day,edt_start_date).onCreateDialog(111).show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectDateDialog(mContext  , year, month, day,edt_enddate).onCreateDialog(111).show();
            }
        });

    }
    /**
     * Builds the request body from the user id and the two date ids and hands it to
     * MasterFunction.request. The listener receives the raw response string, and each search sets
     * a new adapter instead of adding to the old one.
     */
    private void transactionHistory(String startDate,String endDate){
        try {
            HashMap<String,String> inputmap = new HashMap<>();
            inputmap.put("userId", userId);
            inputmap.put("startIdate",startDate);
            inputmap.put("endIdate",endDate);
            masterFunction.request(mContext, config.MANAGER_DELIVERY_TRANSACTION_HISTORY, inputmap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(result);
                    // The count label is updated before the visibility check, so an empty result
                    // still reports a count of 0 while the list is hidden.
                    tv_total.setText(requestLists.size() + " transaction found.");
                    // Hiding the list on an empty result keeps the previous search's rows out of
                    // sight, since their adapter is not cleared.
                    if (requestLists.size()==0){
                        list_view.setVisibility(View.GONE);
                    }else if (requestLists.size() > 0){
                        list_view.setVisibility(View.VISIBLE);
                        gridViewListAdapter adapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(adapter);
                    }

                }
            }, false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds the hasmap values of each RequestList row to the delivery-row layout, reusing recycled
     * views through the ViewHolder stored as the view's tag.
     */
    private class gridViewListAdapter extends BaseAdapter{

        Context context;
        ArrayList<RequestList> requestLists;

        public gridViewListAdapter(Context context, ArrayList<RequestList> requestLists){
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
            // Position doubles as the id, because the rows carry no stable key used here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // Only a freshly inflated view looks up its child views; a recycled view already
            // carries them in its tag, which avoids repeating the findViewById calls while
            // scrolling.
            if (view==null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_manager_today_deliver_user_list,null);
                holder = new ViewHolder();

                holder.txt_date = (TextView)view.findViewById(R.id.txt_date);
                holder.txt_name = (TextView)view.findViewById(R.id.txt_name);
                holder.txt_mobile_no = (TextView)view.findViewById(R.id.txt_mobile_no);
                holder.txt_address = (TextView)view.findViewById(R.id.txt_address);
                holder.txt_deliver_status = (TextView)view.findViewById(R.id.txt_deliver_status);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            RequestList list = requestLists.get(i);
            holder.txt_date.setText(list.hasmap.get("assignedDate"));
            holder.txt_name.setText(list.hasmap.get("name"));
            // Concatenating with an empty string makes the argument a String; if the key is
            // absent, the text shows null.
            holder.txt_mobile_no.setText(list.hasmap.get("mobile_no")+"");
            holder.txt_address.setText(list.hasmap.get("delivery_location"));

             // orderStatusId 1 shows Pending in red, 2 shows Delivered in green and 3 shows
             // Cancelled in red, and any other value also shows Pending in red. Every branch sets
             // both text and color because a recycled view would otherwise keep the previous row's
             // badge.
             String badgeValue = list.hasmap.get("orderStatusId");
            if (badgeValue.equals("1")){
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else if (badgeValue.equals("2")){
                holder.txt_deliver_status.setText("Delivered");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.green));
            }else if (badgeValue.equals("3")){
                holder.txt_deliver_status.setText("Cancelled");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }else{
                holder.txt_deliver_status.setText("Pending");
                holder.txt_deliver_status.setBackgroundColor(getResources().getColor(R.color.red));
            }
            // A new listener is attached on each bind, and its body is empty, so tapping a row has
            // no effect.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return view;
        }
        class ViewHolder {
            TextView txt_date;
            TextView txt_name;
            TextView txt_mobile_no;
            TextView txt_address;
            TextView txt_deliver_status;
        }
    }
}
