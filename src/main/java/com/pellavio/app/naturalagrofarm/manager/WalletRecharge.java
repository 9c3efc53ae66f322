/*
 * Looks up a registered user by mobile number, sends a wallet recharge for that number, and lists
 * recent recharge transactions for the signed-in manager. onCreate reads the stored user id, wires
 * the search and recharge clicks, and starts the history request; each click passes validated text
 * fields to a private request method whose listener then updates the views. The three request
 * methods share the stored id and the MasterFunction helper, and the history results are handed to
 * an inner BaseAdapter that fills one row per record.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class WalletRecharge extends AppCompatActivity {

    private Context mContext=this;
    private MasterFunction masterFunction;

    private TextView txt_activityname,txt_name,txt_recharge;
    private ImageView iv_backarrow,iv_search;
    private EditText edt_mobile_no,edt_recharge_amount;
    private LinearLayout line_user_info;
    private ListView list_view;

    /**
     * Filled from shared preferences in onCreate; stays empty when no id is stored, and is then
     * sent as-is to both the recharge and history requests.
     */
    private String userId="";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy font settings take effect on the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the default font path is already configured when the layout
        // is inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/mandali_regular.ttf").setFontAttrId(R.attr.fontPath).build());
        setContentView(R.layout.activity_wallet_recharge);

        masterFunction =new MasterFunction(mContext);

        SharedPreferences sp=getSharedPreferences("user_details",MODE_PRIVATE);
        // Falls back to an empty string when the "user_details" file has no "userid" entry.
        userId=sp.getString("userid","");

        txt_activityname =(TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("Wallet Recharge");

        iv_backarrow =(ImageView)findViewById(R.id.iv_backarrow);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edt_mobile_no = (EditText)findViewById(R.id.edt_mobile_no);
        iv_search = (ImageView)findViewById(R.id.iv_search);
        line_user_info = (LinearLayout)findViewById(R.id.line_user_info);
        txt_name = (TextView)findViewById(R.id.txt_name);
        edt_recharge_amount = (EditText)findViewById(R.id.edt_recharge_amount);
        txt_recharge = (TextView)findViewById(R.id.txt_recharge);
        list_view = (ListView)findViewById(R.id.list_view);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile_no=edt_mobile_no.getText().toString();


                // Only emptiness and a minimum length are checked. For example, "98765" has length
                // 5 and is rejected, while an 11-character entry passes and is sent unchanged.
                if(mobile_no.isEmpty()){
                    masterFunction.alert(mContext,"please enter registered user mobile no.");
                }else if(mobile_no.length()<10){
                    masterFunction.alert(mContext,"please enter correct 10 digits registered user mobile no.");
                }else {
                    profileInfo(mobile_no);
                }
            }
        });

        txt_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured as final so the dialog's button listener can still use these exact
                // values after the fields change.
                final String mobile_no=edt_mobile_no.getText().toString();
                final String recharge_amount=edt_recharge_amount.getText().toString();

                if(mobile_no.isEmpty()){
                    masterFunction.alert(mContext,"please enter registered user mobile no.");
                }else  if(mobile_no.length()<10){
                    masterFunction.alert(mContext,"please enter correct 10 digits registered user mobile no.");
                }else if(recharge_amount.isEmpty()){
                    masterFunction.alert(mContext,"please enter recharge amount.");
                }else {

                    // The recharge is sent only after the user confirms in this dialog. Cancel
                    // just dismisses it without any request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Wallet Recharge");
                    builder.setMessage("are you sure to recharge Rs. "+recharge_amount);

                    builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The amount goes to the server as the raw typed string. Apart from
                            // rejecting an empty field, nothing checks its format here.
                            walletRecharge(mobile_no,recharge_amount);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });

        // Runs once per activity creation, so the list shows the history as of that moment.
        top10transctionHistory();
    }


    /**
     * Sends the number as "mobile_no". An empty result hides the user-info block and shows an
     * alert; otherwise the block is shown with the name of the first record only.
     */
    private void profileInfo(final String mobile_no){
        try {
            String url= config.USER_PROFILE_INFO;
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("mobile_no",mobile_no);

            masterFunction.request(mContext, url, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response is parsed into records whose hasmap holds the field values.
                    // Because a size is never negative, the two branches below cover every
                    // outcome.
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    if(requestLists.size()==0){
                        line_user_info.setVisibility(View.GONE);
                        masterFunction.alert(mContext,"Invalid Mobile No., please enter registered mobile no.");
                    }else  if(requestLists.size()>0){
                        line_user_info.setVisibility(View.VISIBLE);
                        // Any records after the first are ignored, so a number matching several
                        // users shows just one name.
                        String name = requestLists.get(0).hasmap.get("name");
                        txt_name.setText(name);
                    }


                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }


    /**
     * Posts the number, the amount and the manager's stored id. The reply is compared as plain
     * text, not parsed as JSON.
     */
    private void walletRecharge(final String mobile_no,final String recharge_amount){
        try {
            String url= config.MANAGER_WALLET_REACHARGE;
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("mobile_no",mobile_no);
            hashMap.put("recharge_amount",recharge_amount);
            hashMap.put("userId",userId);

            masterFunction.request(mContext, url, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Trimming first lets a reply such as "success\n" still match. Any text other
                    // than "invalid" or "success" falls through to the generic error alert.
                    if(response.trim().equals("invalid")){
                        masterFunction.alert(mContext,"Invalid Mobile No., please enter registered mobile no.");
                    }else if(response.trim().equals("success")){
                        // The alert for a successful recharge is given an Intent that targets this
                        // same activity.
                        Intent intent=new Intent(mContext,WalletRecharge.class);
                        masterFunction.alert(mContext,"Recharge successfully.",intent);
                    }else{
                        masterFunction.alert(mContext,"Error occured while of recharge amount. contact to admin.");
                    }


                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }




    /**
     * Requests the recent transactions for the stored id, sent under the key "managerId". An empty
     * result hides the list; otherwise a new adapter replaces the old one.
     */
    private void top10transctionHistory(){
        try {
            String url= config.MANAGER_TOP_TRANSACTION;
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("managerId",userId);

            masterFunction.request(mContext, url, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    if(requestLists.size()==0){
                        list_view.setVisibility(View.GONE);
                    }else  if(requestLists.size()>0){
                        list_view.setVisibility(View.VISIBLE);
                        // A fresh adapter is built from each response, so the list always reflects
                        // only the latest reply.
                        gridViewListAdapter adapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(adapter);
                    }

                }
            },false);
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Row adapter over the parsed transaction records. Positions map directly to indexes in
     * requestLists, which is why getItemId returns the position itself.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public gridViewListAdapter(Context con, ArrayList<RequestList> requestLists){
            this.context=con;
            this.requestLists=requestLists;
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

            ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder in its tag, so the layout is inflated
            // and its children looked up only for new rows.
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.layout_manager_transaction_history_list_item, null);

                viewHolder = new ViewHolder();

                viewHolder.txt_date = (TextView) view.findViewById(R.id.txt_date);

                viewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                viewHolder.txt_mobile_no = (TextView) view.findViewById(R.id.txt_mobile_no);
                viewHolder.txt_recharge_amount = (TextView) view.findViewById(R.id.txt_recharge_amount);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            RequestList requestList = requestLists.get(i);

            // The row shows the "date" value, a space, and then the "time" value passed to
            // masterFunction.todate with the pattern hh:mm:ss a followed by hh:mm a.
            viewHolder.txt_date.setText(requestList.hasmap.get("date")+" "+masterFunction.todate(requestList.hasmap.get("time"),"hh:mm:ss a","hh:mm a"));
            viewHolder.txt_name.setText(requestList.hasmap.get("name"));
            // Concatenating with the empty string turns a missing "mobile_no" into the text "null"
            // instead of passing null to setText.
            viewHolder.txt_mobile_no.setText(""+requestList.hasmap.get("mobile_no"));
            viewHolder.txt_recharge_amount.setText(requestList.hasmap.get("credit"));



            return view;
        }


        /**
         * Caches the four TextViews of a row so that rebinding a recycled row skips the
         * findViewById calls.
         */
        class ViewHolder{
            TextView txt_date,txt_name,txt_mobile_no,txt_recharge_amount;
        }
    }

}
