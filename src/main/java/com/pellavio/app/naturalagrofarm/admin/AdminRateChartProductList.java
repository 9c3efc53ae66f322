/*
 * An admin screen for editing the prices of one product category and saving the edits to a local
 * rate chart. It fetches the category list into a spinner and the category's products into a list
 * through masterFunction.request, turning each response into RequestList rows whose hasmap holds
 * the fields. Each product row has plus and minus buttons that change its sale rate or MRP by 1.
 * Each press then recomputes the discount and upserts the row into the rate_chart table, keyed by
 * product, today's day stamp and IsSync '0'. Choosing a category in the spinner and calling search
 * reloads the list. Tapping the footer opens the update screen, but only when today's chart has at
 * least one unsynced row.
 */
package com.pellavio.app.naturalagrofarm.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Shared state is the current category (categoryId/categoryName), the pending spinner choice and
 * the views found in onCreate. Both adapters and the rate-chart helpers work through the
 * activity's masterFunction and sqliteDb.
 */
public class AdminRateChartProductList extends AppCompatActivity {

    private Spinner ddl_categroy_name;
    private ListView list_view;
    /**
     * The activity itself, used as the context for network requests, database helpers, adapters
     * and dialogs.
     */
    private Context mContext = this;
    /**
     * Starts as the "categoryId" intent extra and is replaced by search(). It is the filter sent
     * with every product list request.
     */
    private String categoryId = "";
    private String categoryName = "";
    private TextView txt_activityname;
    private ImageView iv_backarrow;
    /**
     * Filled only by the spinner listener and applied only when search() runs. Until the listener
     * fires it stays "", so a search before then requests with an empty category id.
     */
    private String SelectedCategoryId = "";
    private String SelectedCategoryName = "";
    private String userId = "", mobileno = "";
    private TextView tv_total;
    private MasterFunction masterFunction;
    private SqliteDb sqliteDb;
    private String itemss = "";
    private RelativeLayout rel_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_admin_rate_chart_product_list);

        masterFunction = new MasterFunction(mContext);
        // getStringExtra returns null when the extra is absent, so the first product request would
        // then carry a null categoryId.
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");

        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText(categoryName);

        // The "user_details" preferences hold the logged-in user's id and mobile number,
        // defaulting to "" when not stored.
        SharedPreferences preferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = preferences.getString("userid", "");
        mobileno = preferences.getString("mobile_no", "");

        list_view = (ListView) findViewById(R.id.list_view);
        ddl_categroy_name = (Spinner) findViewById(R.id.ddl_categroy_name);
        tv_total = (TextView) findViewById(R.id.tv_total);
        rel_lay = (RelativeLayout) findViewById(R.id.rel_lay);

        sqliteDb = new SqliteDb(mContext);

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminRateChartProductList.this.finish();
            }
        });

        // The product list is requested before the category list. Each response is handled by its
        // own listener, so neither depends on the other finishing first.
        prorductList();

        rel_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendToCartDetails();
            }

        });


        categoryList();

        // The selected id and name are read back from the hidden TextViews of the chosen row view,
        // which productCategoryViewListAdapter filled. Any exception, such as a null row view, is
        // swallowed and the previous selection is kept.
        ddl_categroy_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    TextView txt_Category_name = (TextView) view.findViewById(R.id.txt_Category_name);
                    TextView txt_Category_id = (TextView) view.findViewById(R.id.txt_Category_id);

                    SelectedCategoryId = txt_Category_id.getText().toString();
                    SelectedCategoryName = txt_Category_name.getText().toString();

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    // ----------------- List of Category -----------------------
    private void categoryList() {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            masterFunction.request(mContext, config.ADMIN_PRODUCT_CATEGORY_LIST, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // jsontoList turns the response text into RequestList objects. The adapters
                    // and the save step read each object's fields from its hasmap by key.
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);

                    // When no categories come back the spinner gets no adapter, so no selection
                    // can be made and SelectedCategoryId stays empty.
                    if (requestLists.size() > 0) {
                        productCategoryViewListAdapter adapter = new productCategoryViewListAdapter(mContext, requestLists);
                        ddl_categroy_name.setAdapter(adapter);
                        // Passes the "categoryId" key and the category this screen was opened
                        // with, so the spinner can start on the current category instead of the
                        // first entry.
                        masterFunction.setSpinnerPosition(ddl_categroy_name, "categoryId", categoryId);
                    }

                }
            }, false);

        } catch (Exception e) {
            // getMessage's result is discarded, so a failure while building or sending the request
            // leaves the screen without any error shown.
            e.getMessage();
        }
    }

    // ------------- List of Product --------------
    private void prorductList() {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("categoryId", categoryId);
            masterFunction.request(mContext, config.PRODUCT_LIST, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The count text is set even for an empty result ("0 items found"), and an
                    // empty result clears the previous category's list.
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // The count is set from the parsed size before the branch. For example, three
                    // products give "3 items found".
                    tv_total.setText(requestLists.size() + " items found");

                    if (requestLists.size() > 0) {
                        gridViewListAdapter adapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(adapter);
                    } else {
                        list_view.setAdapter(null);
                    }

                }
            }, false);

        } catch (Exception e) {
            e.getMessage();
        }
    }


    // ----------------- productCategoryViewListAdapter -----------------------

    private class productCategoryViewListAdapter extends BaseAdapter {

        /**
         * Keeps a reference to the list it was given. Every position maps straight to that list.
         */
        Context context;
        ArrayList<RequestList> requestLists;

        public productCategoryViewListAdapter(Context context, ArrayList<RequestList> requestLists) {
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
            // Row ids are plain positions, not category ids. The real id is read from the row's
            // hidden TextView instead.
            return position;
        }


        class ViewHolder {
            TextView txt_Category_id, txt_Category_name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when the spinner has none to recycle. Its TextViews are
            // cached in a ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.layout_product_catagory_list_item, null);
                holder = new ViewHolder();
                holder.txt_Category_name = (TextView) convertView.findViewById(R.id.txt_Category_name);
                holder.txt_Category_id = (TextView) convertView.findViewById(R.id.txt_Category_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList requestList = requestLists.get(position);
            // The id is written into a TextView so that onItemSelected can recover it from the
            // view alone.
            holder.txt_Category_id.setText(requestList.hasmap.get("categoryId"));
            holder.txt_Category_name.setText(requestList.hasmap.get("categoryName"));


            return convertView;
        }


    }

    /**
     * Moves the pending spinner choice into the current category, updates the title and reloads
     * products. The title and list therefore change only here, not when the spinner itself
     * changes.
     */
    public void search(View v) {


        categoryId = SelectedCategoryId;
        categoryName = SelectedCategoryName;
        txt_activityname.setText(categoryName);
        prorductList();

    }


    // ----------------- gridViewListAdapter -----------------------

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
            return position;
        }

        class ViewHolder {
            TextView txt_product_id, txt_product_details, txt_product_mrp, txt_product_rate, txt_product_qty, txt_discount_off, txt_product_name_hn;
            ImageView iv_product_img;

            LinearLayout line_product_mrp_price, line_product_sale_price, line_plus_sale_price, line_plus_mrp_price, line_minus_sale_price, line_minus_mrp_price;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the root's layout params from the row layout
                // are not applied.
                convertView = inflater.inflate(R.layout.layout_admin_rate_chart_product_list, null);

                holder = new ViewHolder();

                holder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
                holder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);
                holder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);
                holder.txt_product_mrp = (TextView) convertView.findViewById(R.id.txt_product_mrp);
                holder.txt_product_rate = (TextView) convertView.findViewById(R.id.txt_product_rate);
                holder.txt_product_qty = (TextView) convertView.findViewById(R.id.txt_product_qty);

                holder.line_product_sale_price = (LinearLayout) convertView.findViewById(R.id.line_product_sale_price);
                holder.line_minus_sale_price = (LinearLayout) convertView.findViewById(R.id.line_minus_sale_price);
                holder.line_plus_sale_price = (LinearLayout) convertView.findViewById(R.id.line_plus_sale_price);
                holder.txt_discount_off = (TextView) convertView.findViewById(R.id.txt_discount_off);
                holder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);

                holder.line_product_mrp_price = (LinearLayout) convertView.findViewById(R.id.line_product_mrp_price);
                holder.line_minus_mrp_price = (LinearLayout) convertView.findViewById(R.id.line_minus_mrp_price);
                holder.line_plus_mrp_price = (LinearLayout) convertView.findViewById(R.id.line_plus_mrp_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList requestList = requestLists.get(position);

            // Appending "" makes a missing productId show as the text "null" rather than failing.
            holder.txt_product_id.setText(requestList.hasmap.get("productId") + "");
            holder.txt_product_details.setText(requestList.hasmap.get("product_name"));
            holder.txt_product_mrp.setText(requestList.hasmap.get("MRP"));
            // The strike-through flag is OR'ed onto the existing flags. Setting it again on a
            // recycled row leaves it unchanged.
            holder.txt_product_mrp.setPaintFlags(holder.txt_product_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txt_product_rate.setText(requestList.hasmap.get("price"));

            // Quantity and unitId are joined with no separator. For example, "500" and "2" display
            // as "5002", and a missing value shows as "null".
            holder.txt_product_qty.setText(requestList.hasmap.get("qty") + "" + requestList.hasmap.get("unitId"));
            holder.txt_discount_off.setText(requestList.hasmap.get("Discount"));

            // Picasso loads the image URL into the row, showing the launcher icon until the load
            // completes.
            String productImage = requestList.hasmap.get("productImage");
            Picasso.with(context)
                    .load(productImage)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.iv_product_img);


            String product_Hname = requestList.hasmap.get("product_Hname");
            // When the secondary name is empty or the text "null"/"NULL", its view is set to GONE
            // so it takes no space. Because rows are recycled, the other branch must set it back
            // to VISIBLE.
            if (product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")) {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }


            // The listeners below are re-attached on every getView. Each one therefore captures
            // the holder and RequestList of the position currently bound to this row.
            final ViewHolder finalHolder = holder;

            holder.line_plus_sale_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The step starts from the displayed text, so repeated presses build on each
                    // other. Float formatting adds a decimal: "40" becomes 41.0 and shows "41.0".
                    // The text must parse as a number.
                    Float price = Float.parseFloat(finalHolder.txt_product_rate.getText().toString());
                    price = price + 1;
                    finalHolder.txt_product_rate.setText("" + price);

                    // The discount text must be refreshed before addTorateChart, because the save
                    // reads the discount from that TextView.
                    updateDiscountValue(finalHolder);
                    addTorateChart(requestList, finalHolder);

                }
            });

            holder.line_minus_sale_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with the MRP minus button, a step that reaches exactly 0 is set back to
                    // 1, so the rate does not drop to zero.
                    Float price = Float.parseFloat(finalHolder.txt_product_rate.getText().toString());
                    price = price - 1;

                    // Traced: a rate of 1 minus 1 gives 0, which is set back to 1, so it shows
                    // "1.0". A rate of 5 steps to "4.0".
                    if (price == 0) {
                        price = price + 1;
                        finalHolder.txt_product_rate.setText(price + "");
                    } else {

                        finalHolder.txt_product_rate.setText("" + price);
                    }

                    updateDiscountValue(finalHolder);
                    addTorateChart(requestList, finalHolder);
                }
            });

            holder.line_plus_mrp_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View views) {

                    // Works like the sale-rate plus button, but on the struck-through MRP text.
                    // For example, "50" becomes "51.0".
                    Float mrpPrice = Float.parseFloat(finalHolder.txt_product_mrp.getText().toString());
                    mrpPrice = mrpPrice + 1;
                    finalHolder.txt_product_mrp.setText(mrpPrice + "");

                    updateDiscountValue(finalHolder);
                    addTorateChart(requestList, finalHolder);
                }
            });

            holder.line_minus_mrp_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The parsed MRP is also the divisor in DiscountPercentage. A step that lands
                    // exactly on 0 is set back to 1 below.
                    Float mrpPrice = Float.parseFloat(finalHolder.txt_product_mrp.getText().toString());
                    mrpPrice = mrpPrice - 1;

                    // MRP is not allowed to drop to zero
                    if (mrpPrice == 0) {
                        mrpPrice = mrpPrice + 1;
                        finalHolder.txt_product_mrp.setText(mrpPrice + "");
                    } else {
                        finalHolder.txt_product_mrp.setText(mrpPrice + "");
                    }
                    updateDiscountValue(finalHolder);
                    addTorateChart(requestList, finalHolder);

                }
            });


            return convertView;
        }

    }


    /**
     * Parses both displayed prices as doubles and writes the result of DiscountPercentage back
     * into the discount TextView. The value is concatenated as a Double, so 20 shows as "20.0".
     */
    private void updateDiscountValue(gridViewListAdapter.ViewHolder finalHolder) {
        String rate_s = finalHolder.txt_product_rate.getText().toString();
        Double rate_d = Double.parseDouble(rate_s);

        String mrp_s = finalHolder.txt_product_mrp.getText().toString();
        Double mrp_d = Double.parseDouble(mrp_s);

        Double discountValue = DiscountPercentage(mrp_d, rate_d);
        String discountString = discountValue + "";
        finalHolder.txt_discount_off.setText(discountString);
    }


    /**
     * Computes the percentage off MRP. For example, MRP 50 and rate 40 give 100 - (40 / 50 * 100)
     * = 20. The result passes through masterFunction.DecimalFormat with pattern "#" and comes back
     * as a double. Any exception makes it return 0.0.
     */
    private Double DiscountPercentage(Double mrp_d, double rate_d) {

        try {
            double discount_percentage = 100 - ((rate_d / mrp_d) * 100);
            return masterFunction.DecimalFormat(discount_percentage, "#").doubleValue();
        } catch (Exception e) {
            return 0.0;
        }
    }


    private void addTorateChart(RequestList requestList, gridViewListAdapter.ViewHolder finalHolder) {

        try {

            // Static product fields come from the row's server map. Only the editable prices come
            // from the views.
            String categoryId = requestList.hasmap.get("categoryId");
            String productId = requestList.hasmap.get("productId");
            String product_name = requestList.hasmap.get("product_name");
            String unitId = requestList.hasmap.get("unitId");
            String qty = requestList.hasmap.get("qty");
            String productImage = requestList.hasmap.get("productImage");
            String product_Hname = requestList.hasmap.get("product_Hname");


            // MRP, rate and discount come from the visible TextViews, not the server map. Callers
            // must update the discount text first, or the stored discount lags one step behind.
            // They are written back into the row's map, so a recycled row shows the edit again.
            String mrp = finalHolder.txt_product_mrp.getText().toString();
            String rate = finalHolder.txt_product_rate.getText().toString();
            String discount = finalHolder.txt_discount_off.getText().toString();
            requestList.hasmap.put("MRP", mrp);
            requestList.hasmap.put("price", rate);
            requestList.hasmap.put("Discount", discount);

            // A writable database is opened here for the insert path and closed after the upsert.
            // The lookup and update go through sqliteDb's own methods.
            SQLiteDatabase sqLiteDatabase = new Local_data(mContext).getWritableDatabase();
            // Rows are grouped by a yyyyMMdd day stamp, so edits made on a new day start a new set
            // of rows.
            String date = masterFunction.date("yyyyMMdd");

            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
            // String.valueOf turns a missing productId into "null".
            String productIdSql = DatabaseUtils.sqlEscapeString(String.valueOf(productId));
            // At most one pending row per product per day is kept. If an unsynced row with today's
            // stamp exists its prices are updated, otherwise a new row is inserted. Repeated
            // presses on the same product therefore rewrite one row instead of adding more.
            String ch_query = "select * from  rate_chart where  productid=" + productIdSql + " and reg_idate='" + date + "' and IsSync='" + 0 + "'";
            ArrayList<RequestList> checkval = sqliteDb.raw_list(mContext, ch_query);
            if (checkval.size() > 0) {
                // Only the three price columns change. The MRP goes into price and the sale rate
                // into sellprice, each escaped the same way as the product id.
                String update_query = "update rate_chart set price=" + DatabaseUtils.sqlEscapeString(mrp) + ",sellprice=" + DatabaseUtils.sqlEscapeString(rate) + ",discount=" + DatabaseUtils.sqlEscapeString(discount) + " where productid=" + productIdSql + " and reg_idate='" + date + "' and IsSync='" + 0 + "'";
                sqliteDb.execSQL(update_query);
            } else {
                // The insert uses the handle opened above and copies the product's static fields
                // along with the current prices.
                sqliteDb.addratechart(sqLiteDatabase, categoryId, productId, product_name, product_Hname, unitId, qty, mrp, rate, discount, productImage);
            }
            sqLiteDatabase.close();

        } catch (Exception e) {

        }

    }

    /**
     * Gates the move to the update screen on today's unsynced rate-chart rows.
     */
    private void SendToCartDetails() {

        String date = masterFunction.date("yyyyMMdd");
        // Uses the same day stamp and IsSync '0' filter as addTorateChart, so rows from earlier
        // days or rows already marked synced do not count.
        ArrayList<RequestList> mrequestList = sqliteDb.raw_list(mContext, "select * from  rate_chart where reg_idate='" + date + "' and IsSync='" + 0 + "'");
        // With nothing saved today, an information dialog is shown instead. Both of its buttons
        // only dismiss it.
        if (mrequestList.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setCancelable(true);
            alert.setTitle("Information");
            alert.setMessage("no any item added in Rate Chart.");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else if (mrequestList.size() > 0) {
            // The update screen is opened without extras, so it must find today's rows on its own.
            startActivity(new Intent(mContext, AdminRateChartUpdateProductList.class));
        }
    }


}
