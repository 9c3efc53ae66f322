/*
 * Shows the products of one category in a list and opens a detail screen when a row is tapped.
 * onCreate reads the category id and name from the launching intent, titles the screen with the
 * name, and calls prorductList, which sends the id to config.PRODUCT_LIST through
 * MasterFunction.request. The response string is parsed into RequestList rows by
 * masterFunction.jsontoList, and only a non-empty result is installed as the list's adapter. The
 * inner adapter binds each row's hasmap fields to a recycled row view and, on click, forwards
 * those fields plus the category id to AddProductDetails.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AddProduct extends AppCompatActivity {
    /**
     * The activity itself, shared with MasterFunction, the request and the adapter; the adapter's
     * click handler depends on this being an AddProduct to read categoryId.
     */
    private Context mContext = AddProduct.this;
    /**
     * Public so the adapter's click handler can read it through its context; replaced in onCreate
     * by the intent extra, which is null when the extra is absent.
     */
    public  String categoryId = "";
    public  String categoryName = "";
    private ImageView iv_backarrow;
    private TextView txt_activityname;

    private ListView list_view;
    private MasterFunction masterFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        // Extras must be read before prorductList runs, because the request sends categoryId.
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");

        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText(categoryName);
        list_view = (ListView) findViewById(R.id.list_view);

        // Created before prorductList because the response listener parses the reply with it.
        masterFunction = new MasterFunction(mContext);


        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last so every view, including list_view, is bound before the response can arrive.
        prorductList();
    }

    private void prorductList() {
        try{
            HashMap<String, String> dataParam = new HashMap<String, String>();
            // The request carries this single parameter.
            dataParam.put("categoryId", categoryId);
            MasterFunction.request(mContext, config.PRODUCT_LIST, dataParam, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Runs only once the reply arrives, after onCreate has returned.
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // An empty result leaves the list without an adapter on first load, so no rows
                    // are shown.
                    if(requestLists.size() > 0){
                        gridViewListAdapter adapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(adapter);
                    }
                }
            }, false);
        }catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * Adapter over the parsed rows; positions map one to one onto requestLists, and getItemId
     * returns the position itself.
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
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are inflated and looked up only when no recycled row is offered; a
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.layout_product_list_item, null);

                viewHolder = new ViewHolder();

                viewHolder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
                viewHolder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);
                viewHolder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);
                viewHolder.txt_product_rate = (TextView) convertView.findViewById(R.id.txt_product_rate);
                viewHolder.txt_product_qty = (TextView) convertView.findViewById(R.id.txt_product_qty);
                viewHolder.txt_product_mrp = (TextView) convertView.findViewById(R.id.txt_product_mrp);
                viewHolder.txt_discount_off = (TextView) convertView.findViewById(R.id.txt_discount_off);
                viewHolder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();


            final RequestList obj = requestLists.get(i);
            // Concatenating with "" turns a missing productId into the text "null" instead of
            // passing null to setText.
            viewHolder.txt_product_id.setText(""+obj.hasmap.get("productId"));
            viewHolder.txt_product_details.setText(obj.hasmap.get("product_name"));
            // The MRP is shown after the rs string resource, e.g. "120" becomes that prefix
            // followed by 120.
            viewHolder.txt_product_mrp.setText(context.getString(R.string.rs)+obj.hasmap.get("MRP"));
            // The strike-through flag is OR-ed into the existing paint flags, keeping any others
            // already set.
            viewHolder.txt_product_mrp.setPaintFlags(viewHolder.txt_product_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.txt_product_rate.setText(obj.hasmap.get("price"));
            // Quantity and unit are joined with no separator, e.g. "500" and "g" give "500g".
            viewHolder.txt_product_qty.setText(obj.hasmap.get("qty")+obj.hasmap.get("unitId"));
            // A Discount of "10" is shown as "10 % off".
            viewHolder.txt_discount_off.setText(obj.hasmap.get("Discount")+" % off");

            final String product_Hname = obj.hasmap.get("product_Hname");
            // The secondary name is hidden when it is empty or the literal text null or NULL; both
            // branches set text and visibility because a recycled row may carry the previous row's
            // state.
            if(!product_Hname.equals("") && !product_Hname.equals("null") && !product_Hname.equals("NULL")){
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }else{
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);
            }


            // set the data in inflated views
           String productImage = obj.hasmap.get("productImage");

            // Picasso loads the image asynchronously and shows the launcher icon until it arrives.
            Picasso.with(context).load(productImage)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(viewHolder.iv_product_img);


            // A new listener is set on every bind so a recycled row opens the product now at this
            // position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String catid = "";
                    // catid stays "" if the adapter was built with a context other than
                    // AddProduct.
                    if(context instanceof AddProduct) {
                        catid = ((com.pellavio.app.naturalagrofarm.AddProduct) context).categoryId;
                    }
                    String productId = obj.hasmap.get("productId");
                    String product_name = obj.hasmap.get("product_name");
                    String product_price = obj.hasmap.get("price");
                    String productImage = obj.hasmap.get("productImage");
                    String product_qty = obj.hasmap.get("qty");
                    String unit = obj.hasmap.get("unitId");

                    // The detail screen receives price under product_price and unitId under
                    // unitname, so its reads must use these keys.
                    Intent intent = new Intent(context, AddProductDetails.class);
                    intent.putExtra("categoryId", catid);
                    intent.putExtra("productId", productId);
                    intent.putExtra("product_name", product_name);
                    intent.putExtra("product_price", product_price);
                    intent.putExtra("productImage", productImage);
                    intent.putExtra("product_qty", product_qty);
                    intent.putExtra("unitname", unit);
                    intent.putExtra("product_Hname", product_Hname);
                    startActivity(intent);
                }
            });

            // return the view to render on screen
            return convertView;
        }

        // view holder pattern, caches the child views so findViewById is not called on every getView()
        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_product_id;
            TextView txt_product_details;
            TextView txt_product_rate;
            TextView txt_product_qty;
            TextView txt_product_mrp;
            TextView txt_discount_off;
            TextView txt_product_name_hn;
        }
    }
}
