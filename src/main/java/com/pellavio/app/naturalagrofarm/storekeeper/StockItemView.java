/*
 * Lists a storekeeper's purchased stock items fetched from the server, read-only. On open it
 * requests today's items through userList; the search icon instead sends a start and end date
 * through transactionHistory. Both calls post the user id from shared preferences, parse the JSON
 * reply with jsontoList and give the rows to the same adapter. That adapter reuses the cart row
 * layout with its delete icon hidden. Dates are shown as dd-MM-yyyy and sent to the server as
 * yyyyMMdd strings.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class StockItemView extends AppCompatActivity {
    private Context mContext=this;
    private ImageView iv_backarrow;
    private TextView txt_activityname;
    private SqliteDb sqliteDb;
    private String userId="";
    private ListView list_view;
    private TextView tv_total;
    private EditText edt_start_date,edt_enddate;
    private ImageView iv_search;
    /**
     * Today's date, captured once in onCreate and used as the initial selection of both date
     * pickers. month is Calendar's zero-based value.
     */
    int day,month,year;
    private String startIdate="";
    private String endIdate="";
    private MasterFunction masterFunction;
    /**
     * Today as yyyyMMdd, the only parameter of the first load.
     */
    private String reg_idate = "";
    private Button btn_data_sync;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_stock_item_view);
        SharedPreferences sp = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = sp.getString("userid", "");
        list_view=(ListView)findViewById(R.id.list_view);
        sqliteDb=new SqliteDb(mContext);
        masterFunction=new MasterFunction(mContext);
        iv_backarrow=(ImageView)findViewById(R.id.iv_backarrow);
        txt_activityname=(TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("PURCHASE STOCK VIEW");
        final Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DATE);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        edt_start_date=(EditText)findViewById(R.id.edt_start_date);
        edt_enddate=(EditText)findViewById(R.id.edt_enddate);
        tv_total=(TextView)findViewById(R.id.tv_total);
        iv_search=(ImageView)findViewById(R.id.iv_search);
        reg_idate = masterFunction.date("yyyyMMdd");
        // Both fields start at today, so an untouched search sends today as both start and end.
        edt_start_date.setText(masterFunction.date("dd-MM-yyyy"));
        edt_enddate.setText(masterFunction.date("dd-MM-yyyy"));
        btn_data_sync=(Button)findViewById(R.id.btn_data_sync);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start_date=edt_start_date.getText().toString();
                String end_date=edt_enddate.getText().toString();
                // Only the start field is checked for emptiness; the end field is converted as it
                // stands.
                if(start_date.isEmpty()){
                    masterFunction.alert(mContext,"please select start date");
                }else{
                    // Reformats the dd-MM-yyyy text of each field into the yyyyMMdd form the
                    // search endpoint receives.
                    startIdate=masterFunction.todate(start_date, "dd-MM-yyyy", "yyyyMMdd");
                    endIdate=masterFunction.todate(end_date, "dd-MM-yyyy", "yyyyMMdd");
                    transactionHistory(startIdate,endIdate);
                }
            }
        });
        edt_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field opens its own picker, seeded with today and given the field it
                // belongs to.
                Dialog dialog = new SelectDateDialog(mContext, year, month, day, edt_start_date).onCreateDialog(111);
                dialog.show();
            }
        });
        edt_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new SelectDateDialog(mContext, year, month, day, edt_enddate).onCreateDialog(111);
                dialog.show();
            }
        });
        // Initial load for today, made before any search.
        userList(reg_idate);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void transactionHistory(String startIdate,String endIdate){
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("startIdate", startIdate);
            map.put("endIdate", endIdate);
            // Posts userId and the two yyyyMMdd bounds, and the reply arrives in the listener. An
            // exception thrown while building or sending the request is printed and otherwise
            // ignored.
            masterFunction.request(mContext, config.STOREKEEPER_STOCK_ITEM_VIEW_SEARCH, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestList = masterFunction.jsontoList(response);
                    // An empty reply only hides the list. The previous adapter stays attached,
                    // hidden, until a later non-empty reply sets a new one and shows the list.
                    if (requestList.size() == 0) {
                        list_view.setVisibility(View.GONE);
                    } else if (requestList.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        CartDetailsAdapter adapter = new CartDetailsAdapter(mContext, requestList);
                        list_view.setAdapter(adapter);
                    }
                }
            }, false);
        }catch(Exception err){
            err.printStackTrace();
        }
    }
    /**
     * Same reply handling as transactionHistory, but against the single-day endpoint with one
     * reg_idate.
     */
    private void userList(final String reg_idate) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("reg_idate", reg_idate);
            masterFunction.request(mContext, config.STOREKEEPER_STOCK_ITEM_VIEW, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestList = masterFunction.jsontoList(response);
                    if (requestList.size() == 0) {
                        list_view.setVisibility(View.GONE);
                    } else if (requestList.size() > 0) {
                        list_view.setVisibility(View.VISIBLE);
                        CartDetailsAdapter adapter = new CartDetailsAdapter(mContext, requestList);
                        list_view.setAdapter(adapter);
                    }
                }
            }, false);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Read-only counterpart of the cart adapter in AddNewStockItemView, over server rows instead
     * of local table rows.
     */
    private class CartDetailsAdapter extends BaseAdapter{
        Context context;
        ArrayList<RequestList> list;
        public CartDetailsAdapter(Context context, ArrayList<RequestList> list){
            this.context=context;
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public RequestList getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_add_new_stock_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.txt_qty = (TextView) convertView.findViewById(R.id.txt_qty);
                viewHolder.txt_item = (TextView) convertView.findViewById(R.id.txt_item);
                viewHolder.txt_rate = (TextView) convertView.findViewById(R.id.txt_rate);
                viewHolder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
                viewHolder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);
                viewHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
                // Hidden once at inflation. Recycled rows come back from this adapter still
                // hidden, and no click handler is set, so rows cannot be deleted here.
                viewHolder.img_del.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // Reads the same keys as the cart screen, so each reply object must carry
            // purchase_date, qty, unit_name, productName, rate and productHname.
            final RequestList requestList = list.get(position);
            viewHolder.txt_date.setText(requestList.hasmap.get("purchase_date"));
            // Quantity and unit are joined with no space, as on the cart screen.
            viewHolder.txt_qty.setText("Qty : " + requestList.hasmap.get("qty") + requestList.hasmap.get("unit_name"));
            viewHolder.txt_item.setText(requestList.hasmap.get("productName"));
            viewHolder.txt_rate.setText("Rate : " + requestList.hasmap.get("rate"));
            String productNameHn = requestList.hasmap.get("productHname");
            // Same rule as the cart screen: blank, null or NULL text hides the secondary name.
            // Both branches set visibility so that recycled rows are reset.
            if (productNameHn.equals("") || productNameHn.equals("null") || productNameHn.equals("NULL")) {
                viewHolder.txt_product_name_hn.setText(productNameHn);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                viewHolder.txt_product_name_hn.setText(productNameHn);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
        class ViewHolder {
            TextView txt_qty, txt_item, txt_rate, txt_product_name_hn,txt_date;
            ImageView img_del;
        }
    }
}
