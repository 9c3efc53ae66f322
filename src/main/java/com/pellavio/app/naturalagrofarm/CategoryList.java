/*
 * Shows the server's category list and sends a tap on one category to the next screen. onCreate
 * binds the header and back arrow, then requests the category list through MasterFunction.
 * jsontoList turns the response string into RequestList items, and a non-empty list is handed to
 * the inner adapter. The adapter reads each item's hasmap for the image, id and name. On a tap it
 * uses the IsType value to open either CartProductList or AddProduct, passing the category's id
 * and name as extras.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.content.Intent;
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
import com.pellavio.app.naturalagrofarm.user.CartProductList;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryList extends AppCompatActivity {
    /**
     * The field initializer stores the activity itself, so mContext is ready in onCreate and
     * inside the response callback.
     */
    private Context mContext = this;
    private ImageView iv_backarrow;
    private TextView txt_activityname;
    private ListView list_view;
    private MasterFunction masterFunction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("CATEGORY");
        list_view = (ListView) findViewById(R.id.list_view);
        masterFunction = new MasterFunction(mContext);


        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to whichever activity started it.
                finish();
            }
        });

        // The request runs in every onCreate, so a recreated activity fetches the list again.
        prorductList();
    }

    private void prorductList() {
        try {
            final HashMap<String, String> params = new HashMap<>();
            // The map is empty, so the request carries no parameters.
            MasterFunction.request(mContext, config.CATEGORY_LIST, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // An empty result sets no adapter at all, so the list stays blank.
                    if (requestLists.size() > 0) {

                        gridViewListAdapter gridViewAdapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(gridViewAdapter);

                    }
                }
            }, false);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Keeps the parsed list by reference and never changes it, so getCount and getItem show
     * exactly what the response produced.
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
            // The position serves as the id, so an id matches an item only while the list keeps
            // its order.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a new row is inflated and searched for its child views; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_category_list_item, null);

                holder = new ViewHolder();

                holder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);

                holder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);

                holder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList obj = requestLists.get(position);

            // Picasso loads the categoryImage URL in the background and shows the launcher icon
            // until it arrives; loading into the holder's ImageView lets Picasso cancel an older
            // load when the row is recycled.
            Picasso.with(context)
                    .load(obj.hasmap.get("categoryImage"))
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.iv_product_img);

            // Joining with an empty string turns a missing id into the text null instead of
            // passing a null value.
            holder.txt_product_id.setText("" + obj.hasmap.get("categoryId"));
            holder.txt_product_details.setText(obj.hasmap.get("categoryName"));

            // A new listener is set on every bind, so a recycled row opens the category it now
            // shows, captured through the final obj.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String categoryId = obj.hasmap.get("categoryId");
                    String categoryName = obj.hasmap.get("categoryName");

                    // When IsType equals "1" the tap opens CartProductList, and any other value
                    // opens AddProduct; both get the same categoryId and categoryName extras.
                    if (obj.hasmap.get("IsType").equals("1")) {
                        Intent intent = new Intent(gridViewListAdapter.this.context, CartProductList.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryName", categoryName);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(gridViewListAdapter.this.context, AddProduct.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryName", categoryName);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_product_details, txt_product_id;
        }
    }
}
