/*
 * Lists the products of one category fetched from the server and keeps a per-user cart in the
 * local SQLite table cart_details, with one row per product and user. onCreate takes the category
 * from the intent and the user id from shared preferences, then loads the product list, the
 * category spinner and the current cart totals. Choosing a spinner entry replaces categoryId and
 * reloads the products. The row buttons write the chosen quantity into the row's txt_ltr, and
 * addTocart reads it back, inserts, updates or deletes the cart row, then refreshes the total, the
 * item count and the cart badge. Leaving while the cart holds rows asks before discarding them.
 */
package com.pellavio.app.naturalagrofarm.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.AddProduct;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CartProductList extends AppCompatActivity {

    private Context mContext = this;
    private ImageView iv_backarrow;
    private ListView list_view;
    private MasterFunction masterFunction;
    /**
     * Sent as the categoryId request parameter by prorductList; starts from the intent extra and
     * is overwritten by each spinner selection or search.
     */
    private String categoryId = "";
    private TextView txt_activityname;
    private Spinner ddl_categroy_name;
    private String categoryName = "";
    /**
     * Last spinner choice, read back from the selected row's hidden id TextView; search copies it
     * into categoryId.
     */
    private String SelectedCategoryId = "";
    private String SelectedCategoryName = "";
    private String userId = "", mobileno = "";
    private SqliteDb sqliteDb;
    private TextView tv_total;
    private ImageView iv_cart;
    /**
     * Number of this user's cart rows as text, or empty when there are none; setActionIcon and the
     * badge drawing both read it, so find_totall must set it first.
     */
    private String itemss = "";
    public CartProductList() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_product_list);
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that value is passed on as the
        // request parameter and the title.
        categoryId = intent.getStringExtra("categoryId");
        categoryName = intent.getStringExtra("categoryName");
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText(categoryName);
        // Every cart query and write filters on this id, read from the "user_details" preferences
        // with an empty default.
        SharedPreferences user_details = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = user_details.getString("userid", "");
        mobileno = user_details.getString("mobile_no", "");
        list_view = (ListView) findViewById(R.id.list_view);
        ddl_categroy_name = (Spinner) findViewById(R.id.ddl_categroy_name);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        masterFunction = new MasterFunction(mContext);
        sqliteDb = new SqliteDb(mContext);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendToCategoryList();
            }
        });

        // The selection is read from the row view's TextViews filled by
        // productCategoryViewListAdapter, not from the adapter item. Android also reports the
        // initial selection once the adapter is attached, so this can reload products right after
        // categoryList fills the spinner.
        ddl_categroy_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView txt_Category_name = (TextView) view.findViewById(R.id.txt_Category_name);
                    TextView txt_Category_id = (TextView) view.findViewById(R.id.txt_Category_id);
                    SelectedCategoryId = txt_Category_id.getText().toString();
                    SelectedCategoryName = txt_Category_name.getText().toString();
                        /*
                        Spinner Value
                         */
                    categoryId = SelectedCategoryId;
                    categoryName = SelectedCategoryName;
                    txt_activityname.setText(categoryName);
                    prorductList();
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Products load for the intent's category first; the two find_ calls show cart rows that
        // were stored before this screen opened.
        prorductList();
        categoryList();
        find_total(userId);
        find_totall(userId);
        iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendToCartDetails();
            }
        });
    }

    /**
     * Sends an empty parameter map. The adapter is only installed when the response has entries,
     * so an empty list leaves the spinner as it was. After installing it, the current categoryName
     * and the "categoryName" key are passed to setSpinnerPosition.
     */
    private void categoryList() {
        //Get all spinner list
        try {
            HashMap<String, String> data = new HashMap<String, String>();
            masterFunction.request(mContext, config.PRODUCT_CATEGORY_LIST, data, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(s);
                    if (requestLists.size() > 0) {
                        productCategoryViewListAdapter productcategoryviewlistadapter = new productCategoryViewListAdapter(mContext, requestLists);
                        ddl_categroy_name.setAdapter(productcategoryviewlistadapter);
                        masterFunction.setSpinnerPosition(ddl_categroy_name, "categoryName", categoryName);
                    }
                }
            }, false);
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * Counts rows, not summed quantities: a product with quantity 5 counts once, because addTocart
     * updates an existing row instead of adding another.
     */
    private int cartItemCount() {
        Local_data smhelper = new Local_data(mContext);
        SQLiteDatabase db = smhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from  cart_details where userid=?", new String[]{String.valueOf(userId)});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Both the back arrow and the system back button end here. With no rows the screen just
     * finishes; otherwise Ok deletes all of this user's cart rows and then finishes, while Cancel
     * only closes the dialog and stays.
     */
    private void SendToCategoryList() {
        int cartCount = cartItemCount();
        if (cartCount == 0) {
            finish();
        } else if (cartCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setTitle("Warning");
            builder.setMessage("do you want to discard your selected items?.");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Local_data smhelper = new Local_data(mContext);
                            SQLiteDatabase db = smhelper.getWritableDatabase();
                            db.execSQL("delete from cart_details where userid=?", new Object[]{String.valueOf(userId)});
                            finish();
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

    /**
     * The "items found" label is set even for an empty result, but the list adapter is only
     * replaced when there is at least one product, so the rows shown before stay in place on an
     * empty response.
     */
    private void prorductList() {
        try {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("categoryId", categoryId);
            masterFunction.request(mContext, config.PRODUCT_LIST, data, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(s);
                    tv_total.setText(requestLists.size() + " items found");
                    if (requestLists.size() > 0) {
                        gridViewListAdapter gridviewlistadapter = new gridViewListAdapter(mContext, requestLists);
                        list_view.setAdapter(gridviewlistadapter);
                    }
                }
            }, false);
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    public void cart_detail(View view) {
        SendToCartDetails();
    }

    /**
     * With an empty cart both dialog buttons only dismiss it; otherwise UCartProductlist opens and
     * this screen stays on the back stack.
     */
    private void SendToCartDetails() {
        int cartCount = cartItemCount();
        if (cartCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setTitle("Information");
            builder.setMessage("no any item added in cart. add new item");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (cartCount > 0) {
            startActivity(new Intent(mContext, UCartProductlist.class));
        }
    }

    /**
     * Applies the spinner choice the same way onItemSelected does, for a caller that passes a
     * View.
     */
    public void search(View view) {
        categoryId = SelectedCategoryId;
        categoryName = SelectedCategoryName;
        txt_activityname.setText(categoryName);
        prorductList();
    }

    /**
     * Rows hold no quantity of their own: each bind reads the cart table to decide between the Add
     * button and the quantity controls.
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder kept in the tag, so every field and listener
            // below is set again on each bind to match the row's current product.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_car_product_list_item, null);
                holder = new ViewHolder();
                holder.iv_product_img = (ImageView) convertView.findViewById(R.id.iv_product_img);
                holder.txt_product_id = (TextView) convertView.findViewById(R.id.txt_product_id);
                holder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);
                holder.txt_product_mrp = (TextView) convertView.findViewById(R.id.txt_product_mrp);
                holder.txt_product_rate = (TextView) convertView.findViewById(R.id.txt_product_rate);
                holder.txt_product_qty = (TextView) convertView.findViewById(R.id.txt_product_qty);
                holder.txt_add = (TextView) convertView.findViewById(R.id.txt_add);
                holder.line_qty = (LinearLayout) convertView.findViewById(R.id.line_qty);
                holder.line_minus = (LinearLayout) convertView.findViewById(R.id.line_minus);
                holder.line_plus = (LinearLayout) convertView.findViewById(R.id.line_plus);
                holder.txt_ltr = (TextView) convertView.findViewById(R.id.txt_ltr);
                holder.txt_discount_off = (TextView) convertView.findViewById(R.id.txt_discount_off);
                holder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RequestList obj = requestLists.get(position);
            holder.txt_product_id.setText("" + obj.hasmap.get("productId"));
            holder.txt_product_details.setText(obj.hasmap.get("product_name"));
            holder.txt_product_mrp.setText(context.getString(R.string.rs)+obj.hasmap.get("MRP"));
            // The strike-through flag is OR-ed into the existing paint flags, so the other flags
            // are kept and a recycled row keeps the flag.
            holder.txt_product_mrp.setPaintFlags(holder.txt_product_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txt_product_rate.setText(obj.hasmap.get("price"));
            // Pack quantity and unitId are joined with no separator between them.
            holder.txt_product_qty.setText(obj.hasmap.get("qty") + obj.hasmap.get("unitId"));
            holder.txt_discount_off.setText(obj.hasmap.get("Discount") + " % off");
            String productImage = obj.hasmap.get("productImage");
            Picasso.with(context).load(productImage).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);
            String product_hname = obj.hasmap.get("product_Hname");
            // Blank, "null" or "NULL" text hides the second name line; any other value is shown.
            if (product_hname.equals("") || product_hname.equals("null") || product_hname.equals("NULL")) {
                holder.txt_product_name_hn.setText(product_hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                holder.txt_product_name_hn.setText(product_hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }
            // Visibility and the shown quantity are reset on every bind and then decided by the
            // database. Whether the product has a cart row for this user picks between the Add
            // button and the quantity controls, which show the stored quantity.
            holder.txt_add.setVisibility(View.GONE);
            holder.line_qty.setVisibility(View.GONE);
            if (itemcheck(obj)) {
                holder.txt_add.setVisibility(View.GONE);
                holder.line_qty.setVisibility(View.VISIBLE);
                // Shows the stored quantity; moveToLast takes the last matching row, and "0" is
                // shown if the row vanished after itemcheck.
                SQLiteDatabase db = new Local_data(mContext).getReadableDatabase();
                Cursor cursor = db.rawQuery("select qty from cart_details where productid=? and userid=?",
                        new String[]{String.valueOf(obj.hasmap.get("productId")), String.valueOf(userId)});
                holder.txt_ltr.setText(cursor.moveToLast() ? cursor.getString(0) : "0");
                cursor.close();
                db.close();
            } else {
                holder.txt_add.setVisibility(View.VISIBLE);
                holder.line_qty.setVisibility(View.GONE);
                holder.txt_ltr.setText("0");
            }

            // The click handlers need an effectively final reference to this bind's holder and
            // read and write its txt_ltr, which addTocart then reads as the quantity.
            final ViewHolder finalHolder = holder;
            // A first tap turns 0 into 1 before saving, so the new row is stored with quantity 1
            // and its line total is one unit price.
            holder.txt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.txt_add.setVisibility(View.GONE);
                    finalHolder.line_qty.setVisibility(View.VISIBLE);
                    int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());
                    if (quantity == 0) {
                        ++quantity;
                        finalHolder.txt_ltr.setText("" + quantity);
                    }
                    addTocart(obj, finalHolder);
                }
            });

            // The upper limit is 50: at 50 a tap does nothing. For example 3 becomes 4, and
            // addTocart updates the row to qty 4 with totalprice of price times 4.
            holder.line_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());
                    if (quantity == 50) {

                    } else {

                        ++quantity;
                        finalHolder.txt_ltr.setText("" + quantity);
                        addTocart(obj, finalHolder);
                    }
                }
            });
            // Minus is only reachable while the quantity controls are visible, that is at 1 or
            // more. Going from 1 to 0 swaps back to the Add button and addTocart deletes the row;
            // higher values just update it.
            holder.line_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());
                    --quantity;
                    if (quantity == 0) {
                        finalHolder.txt_ltr.setText("" + quantity);
                        finalHolder.txt_add.setVisibility(View.VISIBLE);
                        finalHolder.line_qty.setVisibility(View.GONE);
                        addTocart(obj, finalHolder);
                    } else {
                        finalHolder.txt_ltr.setText("" + quantity);
                        addTocart(obj, finalHolder);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String categoryId = "";
                    if (context instanceof AddProduct) {
                        categoryId = ((AddProduct) context).categoryId;
                    }
                    final String productId = obj.hasmap.get("productId");
                    final String productName = obj.hasmap.get("product_name");
                    String price = obj.hasmap.get("price");
                    String image = obj.hasmap.get("productImage");
                    String productQty = obj.hasmap.get("qty");
                    String unitId = obj.hasmap.get("unitId");
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iv_product_img;
            TextView txt_product_id;
            TextView txt_product_details;
            TextView txt_product_mrp;
            TextView txt_product_rate;
            TextView txt_product_qty;
            TextView txt_discount_off;
            TextView txt_add;
            LinearLayout line_qty, line_minus, line_plus;
            TextView txt_ltr;
            TextView txt_product_name_hn;
        }
    }

    /**
     * True when a row exists for this product and user, whatever quantity it stores.
     */
    private boolean itemcheck(RequestList request) {

        String select_query = "select * from  cart_details where  productid=?  and userid=?";
        Local_data smhelper = new Local_data(mContext);
        SQLiteDatabase db = smhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(select_query, new String[]{String.valueOf(request.hasmap.get("productId")), String.valueOf(userId)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return found;
    }
    /**
     * Requires the caller to have written the new quantity into finalHolder.txt_ltr first, because
     * that text is the quantity saved.
     */
    private void addTocart(RequestList obj, gridViewListAdapter.ViewHolder finalHolder) {
    try {
        int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());
        final String categoryId1 = obj.hasmap.get("categoryId");
        final String product_id = obj.hasmap.get("productId");
        final String price = obj.hasmap.get("price");
        String product_name = obj.hasmap.get("product_name");
        String qty = obj.hasmap.get("qty");
        String image = obj.hasmap.get("productImage");
        String product_hname = obj.hasmap.get("product_Hname");
        // The line total is price times quantity, formatted with pattern "#.##" and parsed back to
        // keep two decimals. US symbols force a dot separator so parseDouble can read the result.
        // Price "12.5" at 3 gives 37.5; price "3.333" at 3 gives 9.999, formatted "10", stored as
        // 10.0.
        double price_val = Double.parseDouble(price);
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        double final_count = price_val * quantity;
        final_count = Double.parseDouble(df.format(final_count));
        Local_data smhelper = new Local_data(mContext);
        SQLiteDatabase db = smhelper.getWritableDatabase();
        // A local SqliteDb, separate from the field, supplies addcart for the insert on the
        // already open writable database.
        SqliteDb sqliteDb = new SqliteDb(mContext);
        // Quantity 0 removes the product's row for this user, which takes it out of the total and
        // the count.
        if (quantity == 0) {
            //delete cart
            String delete = "delete from cart_details where productid=? and userid=?";
            db.execSQL(delete, new Object[]{String.valueOf(product_id), String.valueOf(userId)});
        } else if (quantity > 0) {

            // Reads the stored quantity; when more than one row matches, the last one decides. A
            // positive stored quantity means the row is updated in place, otherwise a new row is
            // inserted with the pack qty, the chosen quantity, the unit price and the line total.
            String select_query = "select qty from  cart_details where  productid=?  and userid=?";
            Cursor cursor = db.rawQuery(select_query, new String[]{String.valueOf(product_id), String.valueOf(userId)});

            int count = 0;
            try {
                while (cursor.moveToNext()) {
                    count = Integer.parseInt(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }

            if (count > 0) {

                String sql = "update cart_details set" + " qty=?,totalprice=? where productid=? and userid=?";
                db.execSQL(sql, new Object[]{quantity + "", final_count + "", String.valueOf(product_id), String.valueOf(userId)});
            } else {
                sqliteDb.addcart(db, userId, categoryId1, product_id, product_name, qty, quantity + "", price, final_count + "", image, product_hname);
            }

        }
        db.close();

        // The totals are recomputed from the table after every write instead of being adjusted by
        // the change, so they always match the stored rows.
        find_total(userId);
        find_totall(userId);
    } catch (Exception e) {
        String message = e.getMessage();
    }
    }
    /*
    find total price
     */

    private void find_total(String userId) {

        // Sums column 8 of each of this user's rows, the position this code reads as the stored
        // line total, then rounds to the nearest whole rupee. Rows of 37.5 and 10.0 give 47.5,
        // which is shown as "Total Rs. 48.0".
        Local_data smhelper = new Local_data(mContext);
        SQLiteDatabase db = smhelper.getReadableDatabase();
        String select_query = "select * from cart_details where  userid=? ";
        Cursor cursor = db.rawQuery(select_query, new String[]{userId});
        double total = 0;
        while (cursor.moveToNext()) {
            String total_price = cursor.getString(8);
            double total_amt = Double.parseDouble(total_price);
            total = total + total_amt;
        }
        cursor.close();
        db.close();
        double round = Math.round(total);
        TextView txt_total = (TextView) findViewById(R.id.txt_total);
        txt_total.setText("Total Rs. " + round);
    }

    /**
     * Sets itemss from the row count and then updates the cart icon, so the count and the badge
     * change together: 3 rows show "Items 3" and a badge of 3, while 0 rows show "Items " and the
     * plain icon.
     */
    private void find_totall(String userId) {
        Local_data smhelper = new Local_data(CartProductList.this);
        SQLiteDatabase db = smhelper.getReadableDatabase();
        String select_query = "select * from cart_details where userid=?";
        Cursor cursor = db.rawQuery(select_query, new String[]{userId});
        int count = cursor.getCount();
        cursor.close();
        db.close();

        if (count == 0) {
            itemss = "";
        } else {
            itemss = count + "";
        }
        TextView txt_addItems = (TextView) findViewById(R.id.txt_addItems);
        txt_addItems.setText("Items " + itemss);
        setActionIcon();
    }

    /**
     * Sends system back through the discard confirmation instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        SendToCategoryList();
    }

    private void setActionIcon() {
        // The plain icon is shown only when the cart is empty; otherwise the icon is redrawn with
        // the count on top.
        if (itemss.equals("")) {
            iv_cart.setImageResource(R.drawable.bagg);
        } else {
            iv_cart.setImageBitmap(find_bitmap());
        }
    }

    /**
     * Produces the same badged image as find_bitmap, wrapped in a BitmapDrawable.
     */
    private Drawable find_drawable() {
       Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.bagg);
       Bitmap mutableBitmap = mark(original, itemss);
       Drawable drawable = new BitmapDrawable(mutableBitmap);
       return drawable;
    }

    /**
     * Fills the category spinner; each row carries its categoryId in a TextView, which
     * onItemSelected reads back as the selected id.
     */
    private class productCategoryViewListAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_product_catagory_list_item, null);
                holder = new ViewHolder();
                holder.txt_Category_name = (TextView) convertView.findViewById(R.id.txt_Category_name);
                holder.txt_Category_id = (TextView) convertView.findViewById(R.id.txt_Category_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RequestList obj = requestLists.get(position);
            holder.txt_Category_id.setText(obj.hasmap.get("categoryId"));
            holder.txt_Category_name.setText(obj.hasmap.get("categoryName"));
            return convertView;
        }

        class ViewHolder {
            TextView txt_Category_name;
            TextView txt_Category_id;
        }
    }

    private Bitmap find_bitmap() {

        // The icon is decoded again on each call, so the badge is always drawn over a fresh image
        // with the current itemss.
        Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.bagg);
        Bitmap mutableBitmap = mark(original, itemss);
        return mutableBitmap;
    }

    /**
     * Draws the source onto a new bitmap, because a Canvas needs a mutable bitmap and a bitmap
     * decoded from a resource is immutable by default. An orange circle of radius 45 sits 45 px
     * from the right edge and 60 px from the bottom, and the 50 px white text is centered
     * horizontally with its baseline 20 px below the circle's center. On a 200 by 200 icon the
     * circle is centered at (155, 140) and the text baseline is at (155, 160).
     */
    public Bitmap mark(Bitmap src, String watermark) {
        int w = src.getWidth();
        int h = src.getHeight();
        Paint paint_circle = new Paint();
        paint_circle.setColor(Color.parseColor("#FF9A01"));

        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawCircle(w - 45, h - 60, 45, paint_circle);
        canvas.drawText(watermark, w - 45, h - 40, paint);

        return result;
    }

}
