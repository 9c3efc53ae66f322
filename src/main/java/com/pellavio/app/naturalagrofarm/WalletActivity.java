/*
 * Shows the signed-in user's wallet: its balance and a list of its transactions. walletDetails
 * fetches the rows for the stored user id, sums credit minus debit into the balance text and hands
 * the rows to the list adapter. Each row shows either its credit or its debit panel. Tapping a row
 * whose description contains ": " passes the text after it to subsriptionCheck. That method opens
 * SubscriptionList when the server returns at least one matching row.
 */
package com.pellavio.app.naturalagrofarm;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.user.SubscriptionList;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletActivity extends AppCompatActivity {

    private Context mContext = this;
    private ImageView iv_backarrow;
    private TextView txt_activityname,txt_wallet_amount;
    private ListView listView;
    private MasterFunction masterFunction;
    private String userId = "";
    /**
     * Running totals that start at zero. walletDetails adds each row to them and is called once,
     * from onCreate.
     */
    double cr_amount = 0.00,dr_amount = 0.00,wallet_amount = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        masterFunction = new MasterFunction(mContext);

        SharedPreferences getPreferences = getSharedPreferences("user_details",MODE_PRIVATE);
        // Empty when no user id has been saved.
        userId = getPreferences.getString("userid","");

        masterFunction = new MasterFunction(mContext);

        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("Wallet");

        listView = (ListView) findViewById(R.id.listview);
        txt_wallet_amount = (TextView) findViewById(R.id.txt_wallet_amount);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);

        walletDetails();

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void walletDetails(){
        try{
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            masterFunction.request(mContext, config.WALLET_LIST, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> walletList = masterFunction.jsontoList(result);
                    // An empty reply leaves both the balance text and the list untouched.
                    if(walletList.size()>0){
                        for(int i=0;i<walletList.size();i++) {
                            RequestList requestList = walletList.get(i);
                            cr_amount += checkDouble(requestList.hasmap.get("credit"));
                            dr_amount += checkDouble(requestList.hasmap.get("debit"));
                        }
                        // For example, credits "100" and "50.5" with debits "0" and "20" give
                        // 150.5 - 20 = 130.5, which is shown as "130.50".
                        wallet_amount = cr_amount - dr_amount;
                        txt_wallet_amount.setText(""+decimalFormat(wallet_amount));
                        gridViewListAdapter viewListAdapter = new gridViewListAdapter(mContext, walletList);
                        listView.setAdapter(viewListAdapter);
                    }
                }
            },false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String decimalFormat(double number){
        // Rounds to two decimal places in the default locale, so the decimal separator follows the
        // device settings.
        return String.format("%.2f", number);
    }

    /**
     * Treats "", "null" and "NULL" as zero. Other text goes to Double.parseDouble, which throws
     * NumberFormatException if the text is not a number.
     */
    private double checkDouble(String str){
        if(str.equals("") || str.equals("null") || str.equals("NULL")){
            return Double.parseDouble("0");
        }else {
            return Double.parseDouble(str);
        }
    }

    /**
     * Posts the user id and the extracted id to USER_SUBSCRIPTION_LIST. Only the row count is
     * checked; the id passed to SubscriptionList is the extracted one, not a value from the reply.
     */
    private void subsriptionCheck(final String SubsciptionId){
        try{
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            hashMap.put("SubsciptionId",SubsciptionId);

            masterFunction.request(mContext, config.USER_SUBSCRIPTION_LIST, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ArrayList<RequestList> subsciptionList = masterFunction.jsontoList(result);
                    if(subsciptionList.size()>0){
                        RequestList requestList = subsciptionList.get(0);
                        Intent intent = new Intent(mContext, SubscriptionList.class);
                        intent.putExtra("subscriptionId",SubsciptionId);
                        startActivity(intent);
                    }
                }
            },false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the wallet list. It holds the same list that walletDetails parsed and shows one
     * layout per transaction.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public gridViewListAdapter(Context mcontext, ArrayList<RequestList> walletList) {
            this.context = mcontext;
            this.requestLists = walletList;
        }

        @Override
        public int getCount() {
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int index) {
            return requestLists.get(index);
        }

        @Override
        public long getItemId(int id) {
            // The position doubles as the row id.
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated only when no recycled view is given. Their lookups are cached in
            // a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_wallet_list_item, null);
                holder = new ViewHolder();
                holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
                holder.cr_amount = (TextView) view.findViewById(R.id.cr_amount);
                holder.dr_amount = (TextView) view.findViewById(R.id.dr_amount);
                holder.txt_cr_description = (TextView) view.findViewById(R.id.txt_cr_description);
                holder.txt_dr_description = (TextView) view.findViewById(R.id.txt_dr_description);
                holder.rel_credit = (RelativeLayout) view.findViewById(R.id.rel_credit);
                holder.rel_debit = (RelativeLayout) view.findViewById(R.id.rel_debit);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final RequestList obj = requestLists.get(position);

            // The time goes to todate with an input pattern that has seconds and an output pattern
            // without them, and is appended to the date.
            holder.txt_date.setText(obj.hasmap.get("date")+" "+masterFunction.todate(obj.hasmap.get("time"),"hh:mm:ss a","hh:mm a"));
            holder.cr_amount.setText(""+obj.hasmap.get("credit"));
            holder.dr_amount.setText(""+obj.hasmap.get("debit"));
            holder.txt_cr_description.setText(obj.hasmap.get("description"));
            holder.txt_dr_description.setText(obj.hasmap.get("description"));

            // Only the exact text "0" counts as no debit and shows the credit panel. Any other
            // debit text, such as "0.00", shows the debit panel.
            if(obj.hasmap.get("debit").equals("0")){
                holder.rel_debit.setVisibility(View.GONE);
                holder.rel_credit.setVisibility(View.VISIBLE);
            }else{
                holder.rel_debit.setVisibility(View.VISIBLE);
                holder.rel_credit.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String subscriptionId =  obj.hasmap.get("description");
                    // Takes the text after the last ": ". For example, "Renewal: 15" gives
                    // lastIndexOf 7, and substring from 8 is " 15", trimmed to "15". A description
                    // without ": " gives an empty id, and the tap does nothing.
                    subscriptionId = subscriptionId.contains(": ") ? subscriptionId.substring(subscriptionId.lastIndexOf(": ")+1).trim() : "";
                    if(!subscriptionId.isEmpty()) {
                        subsriptionCheck(subscriptionId);
                    }
                }
            });
            return view;
        }

        /**
         * Cached child views of one recycled row.
         */
        class ViewHolder {
            TextView txt_date, cr_amount, dr_amount,txt_cr_description, txt_dr_description;
            RelativeLayout rel_credit,rel_debit;
        }
    }
}
