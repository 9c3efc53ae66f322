/*
 * Lists the rate chart rows saved today in the local SQLite table rate_chart that are not yet
 * synced, lets the admin delete single rows, and uploads the rest to the server. onCreate wires
 * the back and update buttons, then calls fetch_cart_Details. That method queries rows whose
 * reg_idate matches the activity's yyyyMMdd date and whose IsSync is '0', and binds them through
 * CartDetailsAdapter. A delete in the adapter removes the row from the table and calls
 * fetch_cart_Details again. orderSent sends the same query result to the server; when the reply
 * contains "success", it marks that day's rows as synced and shows an alert that leads to
 * AdminDashboard.
 */
package com.pellavio.app.naturalagrofarm.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AdminRateChartUpdateProductList extends AppCompatActivity {
    private Context mContext = this;
    private MasterFunction masterFunction;
    /**
     * Formatted once, when the activity object is built. Every query, update and delete here
     * filters on this value, so they all work on the same day even if the activity stays open past
     * midnight.
     */
    private String reg_idate = MasterFunction.date("yyyyMMdd");
    private SqliteDb sqliteDb;
    private TextView txt_activityname, txt_update;
    private ImageView iv_backarrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the app-wide default font before the layout is inflated below.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_admin_rate_chart_update_product_list);

        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("Update Rate Chart");

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        masterFunction = new MasterFunction(mContext);
        sqliteDb = new SqliteDb(mContext);
        txt_update = (TextView) findViewById(R.id.txt_update);
        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderSent();
            }
        });

        // Fills the list as soon as the views and listeners are ready.
        fetch_cart_Details();
    }

    private void fetch_cart_Details() {
        try {

            ListView list_view = (ListView) findViewById(R.id.list_view);
            // Same filter as orderSent, so the rows shown are the rows that get uploaded.
            ArrayList<RequestList> requestLists = SqliteDb.raw_list(mContext, "select * from  rate_chart where reg_idate='" + reg_idate + "' and IsSync='0'");

            TextView txt_addItems = (TextView) findViewById(R.id.txt_addItems);
            // The count comes from the rows just queried, so it stays correct after each reload.
            txt_addItems.setText("Items : " + requestLists.size());
            // A new adapter is built on every call, so a reload after a delete replaces the whole
            // list instead of patching it.
            CartDetailsAdapter myAdapter = new CartDetailsAdapter(AdminRateChartUpdateProductList.this, requestLists);
            list_view.setAdapter(myAdapter);


        } catch (Exception e) {
            // On failure the stack trace is printed and the list keeps whatever it showed before.
            e.printStackTrace();
        }
    }


    private void orderSent() {

        SQLiteDatabase sqLiteDatabase = new Local_data(AdminRateChartUpdateProductList.this).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from  rate_chart where reg_idate='" + reg_idate + "' and IsSync='0'", null);
        try {

            HashMap<String, String> params = new HashMap<>();
            // The cursor is turned into one string parameter, then it and the database are closed
            // before the network call starts, so neither is held open while the reply is pending.
            params.put("rate_chart", SqliteDb.cursorToString(cursor));
            cursor.close();
            sqLiteDatabase.close();

            MasterFunction.request(mContext, config.ADMIN_UPDATE_PRODUCT_RATE_CHART, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Success is a substring test on the raw reply text, not a parsed status
                    // field.
                    if (response.contains("success")) {


                        // Sets IsSync to '1' and stamps lastSyncDate on every row for reg_idate,
                        // using a 12-hour time with an am/pm marker. These rows then no longer
                        // match the fetch query.
                        SqliteDb.execSQL("update rate_chart set IsSync='1' " + ",lastSyncDate='" + MasterFunction.date("yyyyMMdd hh:mm:ss a") + "' where  reg_idate='" + reg_idate + "'");
                        Intent intent = new Intent(mContext, AdminDashboard.class);
                        // The intent is handed to the alert helper, so the admin can be taken to
                        // AdminDashboard after the success message.
                        masterFunction.alert(mContext, "your rate chart update successfully.", intent, 1);

                    } else {
                        masterFunction.alert(mContext, "Ooops, Sorry for Error occured while update rate chart. request resolve as soon possible. ");

                    }

                }
            }, false);
        } catch (Exception e) {
            String message = e.getMessage();
        }


    }

    /**
     * Adapter over RequestList rows. Each row's hasmap holds the table's column values keyed by
     * column name.
     */
    private class CartDetailsAdapter extends BaseAdapter {
        ArrayList<RequestList> requestLists;
        Context context;

        public CartDetailsAdapter(Context context, ArrayList<RequestList> requestLists) {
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
            // The position doubles as the id, because rows carry no separate numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when the ListView has none to recycle. The ViewHolder
            // stored as its tag saves repeated findViewById lookups.
            if (v == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.layout_admin_update_rate_chart_list_item, null);


                viewHolder.txt_qty = (TextView) v.findViewById(R.id.txt_qty);
                viewHolder.txt_item = (TextView) v.findViewById(R.id.txt_item);
                viewHolder.txt_rate = (TextView) v.findViewById(R.id.txt_rate);
                viewHolder.img_image = (CircleImageView) v.findViewById(R.id.img_image);
                viewHolder.img_del = (ImageView) v.findViewById(R.id.img_del);
                viewHolder.txt_total_amount = (TextView) v.findViewById(R.id.txt_total_amount);
                viewHolder.txt_product_name_hn = (TextView) v.findViewById(R.id.txt_product_name_hn);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }


            final RequestList obj = requestLists.get(position);

            // Quantity and unit are joined with no separator; for example, qty "5" and unit "kg"
            // show as "5kg".
            viewHolder.txt_qty.setText(obj.hasmap.get("qty") + obj.hasmap.get("productunitname"));
            viewHolder.txt_item.setText(obj.hasmap.get("product_name"));
            viewHolder.txt_rate.setText(getString(R.string.rs) + " " + obj.hasmap.get("price"));
            // The base price is struck through and shown next to the shop price line below. The
            // flag is ORed in on every bind, so recycled views keep it.
            viewHolder.txt_rate.setPaintFlags(viewHolder.txt_rate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.txt_total_amount.setText("Shop price : " + obj.hasmap.get("sellprice"));


            String product_Hname = obj.hasmap.get("product_Hname");
            // The Hindi name line is hidden when the value is empty or holds the literal text
            // "null" or "NULL", and shown otherwise.
            if (product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")) {
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);


            } else {
                viewHolder.txt_product_name_hn.setText(product_Hname);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }


            String productimage = obj.hasmap.get("productimage");
            // Picasso loads the image from the stored value into the circular view and shows the
            // launcher icon until it arrives.
            Picasso.with(context)
                    .load(productimage)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(viewHolder.img_image);


            // The listener is set again on every bind and captures this position's obj, so a
            // recycled view deletes the row it now shows.
            viewHolder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    final String productid = obj.hasmap.get("productid");

                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setCancelable(true);
                    alert.setMessage("are you sure item delete");
                    alert.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    SQLiteDatabase db = new Local_data(AdminRateChartUpdateProductList.this).getWritableDatabase();
                                    // The delete matches on product id and reg_idate, so it
                                    // removes every row for that product on this day, not just
                                    // this list entry.
                                    db.delete("rate_chart", "productid=? and reg_idate=?", new String[]{productid, reg_idate});
                                    db.close();
                                    // The list is rebuilt from the database rather than by editing
                                    // the adapter's list, which keeps it and the item count in
                                    // step with the table.
                                    fetch_cart_Details();
                                }
                            });
                    alert.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            });

                    alert.show();


                }
            });


            return v;

        }

        /**
         * Holds the view references looked up once in getView, for reuse when a row view is
         * recycled.
         */
        class ViewHolder {
            CircleImageView img_image;
            TextView txt_qty, txt_item, txt_rate, txt_total_amount, txt_product_name_hn;
            ImageView img_del;

        }

    }
}
