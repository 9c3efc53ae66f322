/*
 * Runs a point-of-sale screen where a manager picks a category in a spinner, sees the products
 * synced today for it, and builds a cart in the local SQLite table pos_cart_details. Every cart
 * row is keyed by the manager id from shared preferences and by a bill number taken from the clock
 * in onCreate, so each creation of the screen starts its own bill. The quantity controls in each
 * product row write through addTocart, which inserts, updates or deletes the row and then
 * recomputes the total and the item count. The item count decides whether the cart icon gets a
 * drawn badge. Leaving with items asks before deleting this bill's rows, and the cart icon hands
 * the bill number to the cart detail screen.
 */
package com.pellavio.app.naturalagrofarm.manager;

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

import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PosNewBill extends AppCompatActivity {

    private Context mContext = this;
    private ImageView iv_backarrow;
    private TextView txt_activityname;
    private TextView tv_total;
    private Spinner ddl_categroy_name;
    private ListView list_view;

    /**
     * categoryId and categoryName are what the product query uses; the Selected pair below holds
     * the spinner's latest choice, and search() copies it across.
     */
    private String categoryId = "";
    private String categoryName = "";
    private String SelectedCategoryId = "";
    private String SelectedCategoryName = "";
    private MasterFunction masterFunction;
    private SqliteDb sqliteDb;
    private ImageView iv_cart;
    private String userId = "";
    private String mobileno = "";

    /**
     * Empty when this bill has no cart rows, otherwise the row count as text; setActionIcon tests
     * it for emptiness to choose between the plain and the badged icon.
     */
    private String itemss = "";

    /**
     * Set once per onCreate from System.currentTimeMillis(), and every cart query, insert, update
     * and delete in this class filters on it together with userId.
     */
    private String BillNo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the app-wide default font each time the screen is created, before the layout is
        // inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_pos_new_bill);

        this.iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        this.txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        this.txt_activityname.setText("POS SELL");

        BillNo=""+System.currentTimeMillis();

        // Both values fall back to an empty string when the preference is missing, and the cart
        // queries then match rows stored with an empty managerId.
        SharedPreferences pref = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = pref.getString("userid", "");
        mobileno = pref.getString("mobile_no", "");

        this.list_view = (ListView) findViewById(R.id.list_view);
        this.ddl_categroy_name = (Spinner) findViewById(R.id.ddl_categroy_name);
        this.tv_total = (TextView) findViewById(R.id.tv_total);
        this.iv_cart = (ImageView) findViewById(R.id.iv_cart);

        masterFunction = new MasterFunction(mContext);
        sqliteDb = new SqliteDb(mContext);

        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendToCategoryList();
            }
        });

        // The ids are read back from the hidden text views of the chosen spinner row, which the
        // category adapter fills from its data; if the row view lacks them the exception is
        // swallowed and the product list is not reloaded.
        ddl_categroy_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
                try {

                    TextView txt_Category_name = (TextView) v.findViewById(R.id.txt_Category_name);
                    TextView txt_Category_id = (TextView) v.findViewById(R.id.txt_Category_id);

                    SelectedCategoryId = txt_Category_id.getText().toString();
                    SelectedCategoryName = txt_Category_name.getText().toString();

                    // Choosing a category applies it at once; unlike search(), this path leaves
                    // the title text unchanged.
                    categoryId = SelectedCategoryId;
                    categoryName = SelectedCategoryName;

                    prorductList();

                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // find_totall ends in setActionIcon, which uses iv_cart, so these calls must stay after
        // iv_cart is bound above.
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
     * Fills the category spinner from a JSON string cached in the mcategorydetails preferences; an
     * empty list or a parse failure returns early and leaves the spinner without an adapter.
     */
    private void categoryList() {
        try {

            SharedPreferences categorydate = getSharedPreferences("mcategorydetails", Context.MODE_PRIVATE);
            String category = categorydate.getString("category", "");


            ArrayList<RequestList> requestLists = MasterFunction.jsontoList(category);
            if (requestLists.size() <= 0) {
                return;
            }

            productCategoryViewListAdapter adapter = new productCategoryViewListAdapter(mContext, requestLists);
            ddl_categroy_name.setAdapter(adapter);

        } catch (Exception e) {
            e.getMessage();
            return;
        }


        try {
            // Asks MasterFunction to select the entry whose categoryId matches the given value;
            // any failure is ignored and the current selection stays.
            MasterFunction.setSpinnerPosition(ddl_categroy_name, "categoryId", "25");
        } catch (Exception e) {

        }
    }

    /**
     * With no cart rows for this bill the manager dashboard is opened; with rows, a dialog asks
     * first, and only Ok deletes this bill's rows and finishes the activity, while Cancel leaves
     * everything as it was.
     */
    private void SendToCategoryList() {

        ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from  pos_cart_details where managerId='" + userId + "' and billno='"+BillNo+"'");

        if (requestLists.size()==0){
            masterFunction.managerDashboard(mContext);
        }else if (requestLists.size()>0){
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setCancelable(true);
            alert.setTitle("Warning");
            alert.setMessage("do you want to discard your selected items?.");


            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    sqliteDb.execSQL("delete from pos_cart_details where managerId='" + userId + "' and billno='"+BillNo+"'");

                    finish();

                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Spinner adapter for categories; each row shows the name and also carries the id in a text
     * view so the selection listener can read both from the view.
     */
    private class productCategoryViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> data;


        public productCategoryViewListAdapter(Context context, ArrayList<RequestList> data) {
            this.context = context;
            this.data = data;


        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public RequestList getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            productCategoryViewListAdapter.ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_product_catagory_list_item, null);
                holder = new productCategoryViewListAdapter.ViewHolder();
                holder.txt_Category_name = (TextView) convertView.findViewById(R.id.txt_Category_name);
                holder.txt_Category_id = (TextView) convertView.findViewById(R.id.txt_Category_id);
                convertView.setTag(holder);
            } else {
                holder = (productCategoryViewListAdapter.ViewHolder) convertView.getTag();
            }


            // Each item is a RequestList whose hasmap supplies the categoryId and categoryName
            // strings.
            final RequestList obj = data.get(position);


            holder.txt_Category_id.setText(obj.hasmap.get("categoryId"));
            holder.txt_Category_name.setText(obj.hasmap.get("categoryName"));


            return convertView;
        }

        class ViewHolder {
            TextView txt_Category_name;
            TextView txt_Category_id;

        }
    }

    /**
     * Lists only products whose syncidate equals today's date as yyyyMMdd and whose category is
     * categoryId, and shows the count in tv_total. An empty result sets a null adapter so rows of
     * a previous category disappear. It runs on category selection, on search() and on every
     * onResume.
     */
    private void prorductList() {
        try {

            String newdatetime = MasterFunction.date("yyyyMMdd");

            ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from  product_details where syncidate='" + newdatetime + "' and categoryId='" + categoryId + "'");
            tv_total.setText(requestLists.size() + " items found");

            if (requestLists.size() > 0) {
                gridViewListAdapter adapter = new gridViewListAdapter(mContext, requestLists);
                list_view.setAdapter(adapter);
            } else {
                list_view.setAdapter(null);
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Product row adapter; each row shows prices, discount and image and offers either an Add
     * button or minus and plus controls around a quantity counter tied to the cart.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> data;

        public gridViewListAdapter(Context context, ArrayList<RequestList> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public RequestList getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            final RequestList obj = data.get(position);


            holder.txt_product_id.setText("" + obj.hasmap.get("productId"));
            holder.txt_product_details.setText(obj.hasmap.get("product_name"));
            holder.txt_product_mrp.setText(context.getString(R.string.rs) + obj.hasmap.get("MRP"));
            // The strike-through flag is OR'd into the existing flags, so applying it again to a
            // recycled row has no extra effect.
            holder.txt_product_mrp.setPaintFlags(holder.txt_product_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txt_product_rate.setText(obj.hasmap.get("price"));
            // Quantity and unit are joined with no space, so qty "1" and unitId "kg" show as
            // "1kg".
            holder.txt_product_qty.setText(obj.hasmap.get("qty") + obj.hasmap.get("unitId"));
            holder.txt_discount_off.setText(obj.hasmap.get("Discount") + " % off");
            String productImg = obj.hasmap.get("productImage");
            String producthindi = obj.hasmap.get("product_Hname");

            // Picasso shows the launcher icon until the image URL has loaded into this row.
            Picasso.with(context).load(productImg).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);

            // The secondary name is hidden when it is empty or the literal text null or NULL, and
            // shown otherwise.
            if (producthindi.equals("") || producthindi.equals("null") || producthindi.equals("NULL")) {
                holder.txt_product_name_hn.setText(producthindi);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                holder.txt_product_name_hn.setText(producthindi);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            holder.txt_add.setVisibility(View.GONE);
            holder.line_qty.setVisibility(View.GONE);

            // Row views are recycled, so the Add button or the quantity controls must be chosen
            // again for every position from what this bill's cart holds, and the counter must show
            // this product's quantity in the cart (0 when it has none).
            if (itemcheck(obj)) {
                // Opens its own readable database for each bound row in the cart and closes it
                // with the cursor.
                holder.txt_add.setVisibility(View.GONE);
                holder.line_qty.setVisibility(View.VISIBLE);
                SQLiteDatabase cartDb = new Local_data(mContext).getReadableDatabase();
                Cursor inCart = cartDb.rawQuery("select qty from pos_cart_details where productid=? and managerId=? and billno=?",
                        new String[]{String.valueOf(obj.hasmap.get("productId")), userId, BillNo});
                holder.txt_ltr.setText(inCart.moveToFirst() ? inCart.getString(0) : "0");
                inCart.close();
                cartDb.close();
            } else {
                holder.txt_add.setVisibility(View.VISIBLE);
                holder.line_qty.setVisibility(View.GONE);
                holder.txt_ltr.setText("0");
            }

            // Listeners are attached again on every getView, so on a recycled row they refer to
            // the current product and holder.
            final ViewHolder finalHolder = holder;
            // Add shows the quantity controls, turns a counter of 0 into 1, and then calls
            // addTocart, which reads the count from the counter text, so the text must be set
            // first.
            holder.txt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.txt_add.setVisibility(View.GONE);
                    finalHolder.line_qty.setVisibility(View.VISIBLE);
                    int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());

                    if (quantity == 0) {
                        quantity++;
                        finalHolder.txt_ltr.setText("" + quantity);
                    }


                    addTocart(obj, finalHolder);

                }
            });
            // The plus control stops at 50: for example 49 becomes 50 and is saved, while a tap at
            // 50 does nothing. A counter at 0 only shows 1 here, with no addTocart call.
            holder.line_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());

                    if (quantity == 0) {
                        quantity++;
                        finalHolder.txt_ltr.setText("" + quantity);
                    } else {
                        if (quantity != 50) {
                            quantity++;
                            finalHolder.txt_ltr.setText("" + quantity);
                            addTocart(obj, finalHolder);
                        }
                    }
                }
            });
            // Minus lowers the count and saves it; reaching 0 (for example from 1) brings back the
            // Add button, and addTocart then deletes the product's cart row.
            holder.line_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantity = Integer.parseInt(finalHolder.txt_ltr.getText().toString());
                    quantity -= 1;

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
            return convertView;
        }

        class ViewHolder {
            ImageView iv_product_img;

            TextView txt_product_id;
            TextView txt_product_details;
            TextView txt_product_mrp;
            TextView txt_product_rate;
            TextView txt_product_qty;
            TextView txt_add;

            LinearLayout line_qty;
            LinearLayout line_minus;
            LinearLayout line_plus;
            TextView txt_ltr;
            TextView txt_discount_off;
            TextView txt_product_name_hn;
        }
    }

    /**
     * Has the single View parameter shape that layout onClick attributes use, and does the same as
     * tapping the cart icon.
     */
    public void cart_detail(View view) {
        SendToCartDetails();
    }

    /**
     * With an empty cart for this bill a dialog whose two buttons both just dismiss it is shown;
     * otherwise the cart detail screen opens with the bill number as the BillNo extra.
     */
    private void SendToCartDetails() {

        ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from  pos_cart_details where managerId='" + userId + "' and billno='"+BillNo+"'");

        if (requestLists.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setCancelable(true);
            alert.setTitle("Information");
            alert.setMessage("no any item added in cart. add new item");


            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else if (requestLists.size() > 0) {
            Intent intent = new Intent(mContext, PosNewBillProductlist.class);
            intent.putExtra("BillNo",BillNo);
            startActivity(intent);
        }
    }

    /**
     * Applies the spinner's current category, puts its name in the title and reloads the products.
     */
    public void search(View view) {
        categoryId = SelectedCategoryId;
        categoryName = SelectedCategoryName;
        txt_activityname.setText(categoryName);
        prorductList();
    }

    /**
     * True when this bill already holds any cart row for the product, matched by productId,
     * managerId and billno.
     */
    private boolean itemcheck(RequestList obj) {
        boolean inCart = false;
        String query = "select *  from pos_cart_details where productid='" + obj.hasmap.get("productId") + "' and managerId='" + userId + "' and billno='"+BillNo+"'";
        ArrayList<RequestList> data = sqliteDb.raw_list(mContext, query);

        if (data.size() > 0) {
            inCart = true;
        } else {
            inCart = false;
        }

        return inCart;
    }

    /**
     * Saves the row's counter value to the cart: 0 deletes the product's row, a positive count
     * updates an existing row or inserts a new one, and the totals and icon are refreshed
     * afterwards. A number that fails to parse, such as a price that is not numeric, is swallowed,
     * and nothing is written or refreshed.
     */
    private void addTocart(RequestList obj, gridViewListAdapter.ViewHolder finalHolder) {

        try {
            int qty = Integer.parseInt(finalHolder.txt_ltr.getText().toString());

            String categoryId = obj.hasmap.get("categoryId");
            String productId = obj.hasmap.get("productId");

            String price = obj.hasmap.get("price");

            String product_name = obj.hasmap.get("product_name");
            String unitId = obj.hasmap.get("unitId");
            String productImage = obj.hasmap.get("productImage");

            String product_Hname = obj.hasmap.get("product_Hname");

            Double finalPrice = Double.parseDouble(price);

            double total = finalPrice * qty;

            // US symbols keep the decimal separator a dot, so the text parses back. "#.##" keeps
            // at most two decimals: price "19.999" times 2 gives 39.998, which formats as "40" and
            // is stored as 40.0.
            String formattedTotal = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(total);
            double roundedTotal = Double.parseDouble(formattedTotal);

            Local_data myDB = new Local_data(mContext);
            SQLiteDatabase db = myDB.getWritableDatabase();
            // This local SqliteDb hides the field of the same name within this method.
            SqliteDb sqliteDb = new SqliteDb(mContext);

            if (qty == 0) {
                sqliteDb.execSQL("delete from pos_cart_details where productid='" + productId + "' and managerId='" + userId + "' and billno='"+BillNo+"'");

            } else if (qty > 0) {
                // The loop leaves cartQty holding the qty of the last row returned; a positive
                // value means a row exists and is updated, otherwise addToPosBill inserts one.
                ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select qty from  pos_cart_details where  productid='" + productId + "'  and managerId='" + userId + "' and billno='"+BillNo+"'");
                int cartQty = 0;
                for (int t = 0; t < requestLists.size(); t++) {
                    cartQty = Integer.parseInt(requestLists.get(t).hasmap.get("qty"));
                }

                if (cartQty > 0) {
                    sqliteDb.execSQL("update pos_cart_details set qty='" + qty + "',totalprice='" + roundedTotal + "' where productid='" + productId + "' and managerId='" + userId + "' and billno='"+BillNo+"'");
                } else {
                    sqliteDb.addToPosBill(db, userId, categoryId, productId, product_name,unitId, "" + qty, price, "" + roundedTotal, productImage, product_Hname,BillNo);
                }
            }
            // The writable handle is only handed to addToPosBill; the other statements go through
            // SqliteDb.
            db.close();


            find_total(userId);
            find_totall(userId);
        } catch (Exception e) {

        }


    }

    /**
     * Adds up the line totals of this bill's cart rows and shows the sum rounded to whole rupees.
     * Math.round gives a long that is stored in a double, so 31.5 plus 40.0, which is 71.5, shows
     * as "Total Rs. 72.0".
     */
    private void find_total(String userId) {
        double howuchtotal = 0;
        Local_data database = new Local_data(mContext);
        SQLiteDatabase dbs = database.getReadableDatabase();

        String totalAmt = "select * from pos_cart_details where  managerId='" + userId + "' and billno='"+BillNo+"' ";
        Cursor cursor = dbs.rawQuery(totalAmt, null);
        while (cursor.moveToNext()) {
            // column 8 holds the line total price
            double totalPrice = Double.parseDouble(cursor.getString(8));
            howuchtotal = howuchtotal + totalPrice;
        }
        cursor.close();
        dbs.close();
        double howmucRs = Math.round(howuchtotal);
        TextView txt_total = (TextView) findViewById(R.id.txt_total);
        txt_total.setText("Total Rs. " + howmucRs);
    }

    /**
     * Counts this bill's cart rows, which is distinct products rather than units, so three
     * products show as "Items 3" and an empty cart as "Items ". It then updates the cart icon from
     * that count.
     */
    private void find_totall(String userId) {

        Local_data myHelper = new Local_data(this);
        SQLiteDatabase dbs = myHelper.getReadableDatabase();

        String total = "select * from pos_cart_details where managerId='" + userId + "' and billno='"+BillNo+"'";
        Cursor cursor = dbs.rawQuery(total, null);

        int itemCount = cursor.getCount();
        cursor.close();
        dbs.close();
        if (itemCount == 0) {
            itemss = "";
        } else {
            itemss = "" + itemCount;
        }

        TextView txt_addItems = (TextView) findViewById(R.id.txt_addItems);
        txt_addItems.setText("Items " + itemss);


        setActionIcon();

    }

    /**
     * Back goes through the same check as the back arrow rather than the default handling, so a
     * bill with items is only left after confirming its deletion.
     */
    @Override
    public void onBackPressed() {

        SendToCategoryList();

    }

    /**
     * An empty count shows the plain bag image; any count shows the bag with the number drawn on
     * it.
     */
    private void setActionIcon() {
        if (itemss.equals("")) {
            iv_cart.setImageResource(R.drawable.bagg);
        } else {
            iv_cart.setImageBitmap(find_bitmap());
        }

    }

    /**
     * Wraps the same badged bag bitmap as a Drawable.
     */
    private Drawable find_drawable() {
        Bitmap bitmap = mark(BitmapFactory.decodeResource(getResources(), R.drawable.bagg), itemss);
        return new BitmapDrawable(bitmap);
    }

    private Bitmap find_bitmap() {
        return mark(BitmapFactory.decodeResource(getResources(), R.drawable.bagg), itemss);
    }

    /**
     * Returns a new bitmap of the source's size and config with the source drawn at the origin, a
     * filled circle of radius 45 centred 45 px from the right edge and 60 px from the bottom, and
     * the text in white at size 50, centred on the circle. For a 100 by 100 image the circle
     * centre is at (55, 40) and the text baseline is at y 60.
     */
    public Bitmap mark(Bitmap src, String watermark) {
        int w = src.getWidth();
        int h = src.getHeight();


        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#FF9A01"));

        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);
        paint.setTextAlign(Paint.Align.CENTER);

        float x = w - 45;
        float y = h - 60;


        canvas.drawCircle(x, y, 45, circlePaint);

        canvas.drawText(watermark, x, y + 20, paint);

        return result;
    }

    /**
     * Recomputes the total, the item count and the product rows each time the screen returns to
     * the front, so the counters reflect cart rows changed while another screen was showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        find_total(userId);
        find_totall(userId);
        prorductList();
    }


}
