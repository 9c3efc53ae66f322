/*
 * Fetches and lists users for the manager id saved in shared preferences. onCreate wires the back
 * arrow to close the screen, reads the stored id and calls userList once, which posts that id to
 * the manager user list endpoint. The response is parsed into RequestList rows. A nested adapter
 * fills each row's date, name, phone and address from its hasmap.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MUserlist extends AppCompatActivity {

    private Context mContext = this;
    private TextView txt_activityname;
    private ImageView iv_backarrow;
    private ListView list_view;
    private String userId = "";

    private MasterFunction masterFunction;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/mandali_regular.ttf").setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_muserlist);
        masterFunction =  new MasterFunction(mContext);
        txt_activityname = (TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("User List");
        iv_backarrow = (ImageView)findViewById(R.id.iv_backarrow);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Empty string when no id was saved; it is still sent as userId.
        userId = mContext.getSharedPreferences("user_details", Context.MODE_PRIVATE).getString("userid","");
        list_view = (ListView)findViewById(R.id.list_view);
        // Called after list_view is found, because the response listener sets the adapter on it.
        userList();
    }
    private void userList(){
        try {
            HashMap<String,String > inputmap = new HashMap<>();
            inputmap.put("userId",userId);

            masterFunction.request(mContext, config.MANAGER_USER_LIST, inputmap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(result);

                    // An empty result sets no adapter, so the list simply stays blank and no count
                    // or message is shown.
                    if (requestLists.size() > 0){
                        gridViewListAdapter adaptergv = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(adaptergv);
                    }
                }
            }, false);
        }catch (Exception e){
            e.getMessage();
        }

    }
    /**
     * Uses the same recycling pattern as the delivery history adapter, but with a user-row layout
     * and no status badge; the keys read are assignedDate, name, mobile_no and delivery_location.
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
            // Position serves as the id.
            return i;
        }



        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Child views are looked up only when inflating; recycled views reuse the ViewHolder
            // from their tag.
            if (view==null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_manager_user_list_item,null);
                holder = new ViewHolder();

                holder.txt_date = (TextView)view.findViewById(R.id.txt_date);
                holder.txt_name = (TextView)view.findViewById(R.id.txt_name);
                holder.txt_mobile_no = (TextView)view.findViewById(R.id.txt_mobile_no);
                holder.txt_address = (TextView)view.findViewById(R.id.txt_address);

                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            RequestList list = requestLists.get(i);
            holder.txt_date.setText(list.hasmap.get("assignedDate"));
            holder.txt_name.setText(list.hasmap.get("name"));
            // The empty-string concatenation yields a String even when the key is absent, in which
            // case the text shows null.
            holder.txt_mobile_no.setText(list.hasmap.get("mobile_no")+"");
            holder.txt_address.setText(list.hasmap.get("delivery_location"));
            return view;
        }
        /**
         * Caches the four TextViews of one row so that rebinding a recycled view avoids repeated
         * lookups.
         */
        class ViewHolder {
            TextView txt_date;
            TextView txt_name;
            TextView txt_mobile_no;
            TextView txt_address;
        }
    }
}
